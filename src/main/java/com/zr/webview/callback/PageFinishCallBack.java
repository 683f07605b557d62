/*
 * Callback with one finish method that receives an untyped array of values.
 */
package com.zr.webview.callback;

/**
 * 页面加载结束回调接口
 */
public interface PageFinishCallBack {

    void finish(Object[] objects);
}
