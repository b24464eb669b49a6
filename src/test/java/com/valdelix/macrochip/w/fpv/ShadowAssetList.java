/*
 * Replaces the asset listing in tests: each entry is cut to its first path segment and repeats
 * collapse in order. For example, the entries a/x, a/y and b list as a and b. A null listing
 * passes through as null.
 */
package com.valdelix.macrochip.w.fpv;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Robolectric 4.18 lists an asset folder's nested files by their sub-path ("en-ptm/command.dic");
 * Android lists the first level only ("en-ptm"), as VoiceUtils expects.
 */
@Implements(AssetManager.class)
public class ShadowAssetList extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] names = ShadowArscAssetManager14.nativeList(ptr, path);
        if (names == null) {
            return null;
        }
        // LinkedHashSet keeps first-seen order while dropping repeated folder names.
        Set<String> firstLevel = new LinkedHashSet<>();
        for (String name : names) {
            int slash = name.indexOf('/');
            firstLevel.add(slash < 0 ? name : name.substring(0, slash));
        }
        return firstLevel.toArray(new String[0]);
    }
}
