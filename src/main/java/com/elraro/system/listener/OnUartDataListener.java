package com.elraro.system.listener;

/**
 * @class OnUartDataListener.
 * @ingroup system_listener_group.
 * @brief uart received data listener base class.
 */

public abstract class OnUartDataListener {

    /**
     * @brief Is called when received uart data.
     * @param data received bytes.
     */
    public void onUartDataReceived(final byte[] data) {}
}
