package com.zr.webview.oss;

/**
 * What MainActivity.initOSS returns (it returns null); the client it builds stays in mOss.
 */
public class OssService {
}
