/*
 * setEdit calls each listener in registration order, on the caller's thread, before it returns.
 * Each listener checks the type itself to decide whether the change applies to it.
 */
package com.photoalbum.utils;

import com.photoalbum.listener.EditListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes edit mode changes to every registered listener. The list is static, so each listener
 * must be removed when its view is destroyed.
 */
public class EditListenerUtils {
    private static final List<EditListener> LISTENERS = new ArrayList<>();

    public static void addListener(EditListener listener) {
        // Null and repeated adds are ignored, so each listener is told once per setEdit.
        if (listener != null && !LISTENERS.contains(listener)) LISTENERS.add(listener);
    }

    public static void removeListener(EditListener listener) {
        LISTENERS.remove(listener);
    }

    public static void setEdit(int type, boolean status) {
        // A copy, so a listener may add or remove listeners while being told.
        for (EditListener listener : new ArrayList<>(LISTENERS)) {
            listener.onEdit(type, status);
        }
    }
}
