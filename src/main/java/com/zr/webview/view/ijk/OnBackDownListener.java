/*
 * Declares one callback for a back press that returns a boolean.
 */
package com.zr.webview.view.ijk;

public interface OnBackDownListener {
    boolean OnBackDown();
}
