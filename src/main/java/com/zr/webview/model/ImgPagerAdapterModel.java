/*
 * Item for an image pager that holds an image path plus either a ready View or a media id and
 * title. It is built through one of three constructors and read through getters.
 */
package com.zr.webview.model;

import android.view.View;

public class ImgPagerAdapterModel {
    private String imgPath;
    private View showView;
    private String mediaId;
    private String title;


    public String getImgPath() {
        return imgPath;
    }

    public View getShowView() {
        return showView;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * showView stays null here, so callers of getShowView must handle null.
     */
    public ImgPagerAdapterModel(String imgPath, String mediaId, String title) {
        this.imgPath = imgPath;
        this.mediaId = mediaId;
        this.title = title;
    }

    /**
     * With no media id given, mediaId defaults to "0" and title stays null.
     */
    public ImgPagerAdapterModel(String imgPath, View showView) {
        this.imgPath = imgPath;
        this.showView = showView;
        mediaId = "0";
    }

    /**
     * title is not set here and stays null.
     */
    public ImgPagerAdapterModel(String imgPath, View showView, String mediaId) {
        this.imgPath = imgPath;
        this.showView = showView;
        this.mediaId = mediaId;
    }
}
