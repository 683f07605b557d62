package com.elraro.system.listener;

import com.elraro.system.callback.SerializableBinder;

/**
 * @ingroup net_group
 * @defgroup system_listener_group system listener
 */

/**
 * @brief system listener header file.
 * @ingroup system_listener_group
 */
public abstract class BaseListener<T> extends SerializableBinder {
    protected T mListener;

    /**
     * Synchronized on this instance; each call replaces any earlier listener, null included.
     */
    synchronized public void setListener(T listener) {
        mListener = listener;
    }
}
