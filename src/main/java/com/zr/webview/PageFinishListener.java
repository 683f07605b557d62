/*
 * Holds arguments and a URL stored by setData, and when told a page has finished, passes those
 * arguments to the callback. The URL match is required only if the current URL contains the FTP
 * server's domain suffix.
 */
package com.zr.webview;

import com.zr.webview.callback.PageFinishCallBack;
import com.zr.webview.util.CommUtils;

/**
 * 页面加载完成监听
 */
public class PageFinishListener {

	
	/**
	 * Null until setData is called, and onFinish never invokes the callback while it is null.
	 */
	private Object[] objects=null;
	private String globalUrl=null;
	public PageFinishListener() {
		super();
		objects=null;
		globalUrl=null;
	}
    public void setData(Object[] objects,String url)
    {
    	this.objects=objects;
    	globalUrl=url;
    }
	public void onFinish(boolean isPageFinish, PageFinishCallBack callBack, String nowUrl) throws Exception
	{

        if (nowUrl != null) {

            // 当前地址属于FTP服务器所在域时，需与保存的地址比对
            if (nowUrl.contains(CommUtils.currentFtpServer.substring(CommUtils.currentFtpServer.indexOf(".")))) {
                //解析前面部分,判断url的名字格式是否相等
                if (globalUrl != null && globalUrl.contains(CommUtils.currentFtpServer.substring(CommUtils.currentFtpServer.indexOf(".")))
                        && nowUrl.contains(globalUrl.substring(globalUrl.indexOf("//") + 2, globalUrl.indexOf(CommUtils.currentFtpServer.substring(CommUtils.currentFtpServer.indexOf("."))))) && isPageFinish == true
                        && objects != null) {
                    callBack.finish(objects);
                }

            }else  if (isPageFinish == true && objects != null) {
                callBack.finish(objects);
            }
        }

	}

}
