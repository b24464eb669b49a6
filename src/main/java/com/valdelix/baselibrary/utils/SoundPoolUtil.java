/*
 * Lazily builds one shared SoundPool and remembers, for each raw resource, the sample id it was
 * loaded under. The first call for a resource loads it and the load-complete callback plays it;
 * later calls play the stored sample directly. The class lock serializes calls.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays short sounds from res/raw; each is loaded once and played as soon as it is loaded.
 */
public class SoundPoolUtil {

    private static SoundPool soundPool;
    private static final SparseIntArray SOUND_IDS = new SparseIntArray();

    public static synchronized void play(Context context, int rawId) {
        if (soundPool == null) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(4)
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
                    .build();
            soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> {
                if (status == 0) {
                    pool.play(sampleId, 1, 1, 1, 0, 1);
                }
            });
        }
        // SparseIntArray returns 0 for a missing key, so 0 here means not loaded yet.
        int soundId = SOUND_IDS.get(rawId);
        if (soundId == 0) {
            SOUND_IDS.put(rawId, soundPool.load(context.getApplicationContext(), rawId, 1));
        } else {
            soundPool.play(soundId, 1, 1, 1, 0, 1);
        }
    }
}
