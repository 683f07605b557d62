/*
 * Two-outcome callback for Alibaba OSS SDK operations. onSuccess gets the request and its result.
 * onFailure gets the request with a client exception and a service exception.
 */
package com.zr.webview.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

public interface Callback<Request, Result> {
    void onSuccess(Request request, Result result);
    void onFailure(Request request, ClientException clientException, ServiceException serviceException);
}
