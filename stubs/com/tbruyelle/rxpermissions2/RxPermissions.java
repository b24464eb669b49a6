// Stand-in for the RxPermissions library's RxPermissions (not served by any registry here).
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

/** Asks Android for runtime permissions and reports the answer as an Observable. */
public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private static final int REQUEST_CODE = 42;

    private final FragmentActivity activity;

    /** Makes a requester bound to the given activity. */
    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Requests the permissions not yet granted. Emits true if all are granted, else false, then
     * completes; emits an error if the request cannot be made (e.g. after the state is saved).
     */
    public Observable<Boolean> request(String... permissions) {
        // An empty permission list leaves toAsk empty, so this stub emits true; the library
        // instead rejects an empty list with IllegalArgumentException.
        List<String> toAsk = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                toAsk.add(permission);
            }
        }
        if (toAsk.isEmpty()) {
            return Observable.just(true);
        }
        try {
            FragmentManager manager = activity.getSupportFragmentManager();
            PermissionsFragment fragment = (PermissionsFragment) manager.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new PermissionsFragment();
                manager.beginTransaction().add(fragment, TAG).commitNow();
            }
            PublishSubject<Boolean> result = PublishSubject.create();
            fragment.result = result;
            // The system request is made as soon as request is called, whereas the library makes
            // it only when the returned Observable is subscribed.
            fragment.requestPermissions(toAsk.toArray(new String[0]), REQUEST_CODE);
            return result;
        } catch (IllegalStateException e) {
            return Observable.error(e);
        }
    }

    /** Headless fragment that makes the request and receives the answer. */
    public static class PermissionsFragment extends Fragment {
        private PublishSubject<Boolean> result;

        /** Needed by the fragment manager. */
        public PermissionsFragment() {
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || result == null) {
                return;
            }
            boolean granted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                granted &= grantResult == PackageManager.PERMISSION_GRANTED;
            }
            PublishSubject<Boolean> subject = result;
            result = null;
            subject.onNext(granted);
            subject.onComplete();
        }
    }
}
