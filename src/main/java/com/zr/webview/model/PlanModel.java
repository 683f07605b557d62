/*
 * Plain bean with getters and setters for an instruction number and its argument, both kept as
 * strings.
 */
package com.zr.webview.model;

/**
 * 计划控制指令：urlType为指令号(十进制数字串)，url为指令参数
 */
public class PlanModel {
    private String urlType;
    private String url;

    public String getUrlType() {
        return urlType;
    }

    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
