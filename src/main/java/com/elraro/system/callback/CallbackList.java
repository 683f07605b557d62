/*
 * Holds a lazily created, lock-guarded list of callbacks and returns its size after each register
 * or unregister.
 */
package com.elraro.system.callback;

import java.util.ArrayList;
import java.util.List;

public abstract class CallbackList<T> extends SerializableBinder {
    protected List<T> mCallbackList;

    public synchronized int register(T callback) {
        if (mCallbackList == null) {
            mCallbackList = new ArrayList<T>(1);
        }

        // Duplicates are found by identity, so registering the same object twice leaves one entry
        // and returns the unchanged size.
        for (T i : mCallbackList) {
            if (i == callback) {
                return mCallbackList.size();
            }
        }

        mCallbackList.add(callback);

        return mCallbackList.size();
    }

    public synchronized int unregister(T callback) {
        if (mCallbackList == null || callback == null) {
            return -1;
        }

        mCallbackList.remove(callback);

        return mCallbackList.size();
    }
}
