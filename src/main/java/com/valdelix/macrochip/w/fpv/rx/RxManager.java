/*
 * One shared helper that builds RxJava observables which run their work on the io scheduler and
 * deliver results on the Android main thread. It also offers a dispose guard.
 */
package com.valdelix.macrochip.w.fpv.rx;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class RxManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static RxManager instance = new RxManager();


    public <T> Observable<T> createObservable(ObservableOnSubscribe<T> task) {
        return Observable.create(task)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The first delay and the period are in milliseconds.
     */
    public Observable<Long> getObservable(long initialDelay, long period) {
        return Observable.interval(initialDelay, period, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits count consecutive values starting at start, the first after initialDelay and then
     * every period milliseconds. For example, start 1 with count 3 emits 1, 2, 3 and then
     * completes.
     */
    public Observable<Long> getObservable(long start, long count, long initialDelay, long period) {
        return Observable.intervalRange(start, count, initialDelay, period, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Accepts null and already-disposed handles, so callers can call it on teardown without
     * checks.
     */
    public void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public static RxManager getInstance() {
        return instance;
    }
}
