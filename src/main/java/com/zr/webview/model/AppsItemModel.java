/*
 * Plain holder for one launchable app; AppsAdapter reads its icon and name. The package name has a
 * setter but no getter.
 */
package com.zr.webview.model;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * 已安装的可启动应用：图标、名称、启动Intent和包名
 */
public class AppsItemModel {
    private Drawable icon;
    private String appName;
    private Intent intent;
    private String appPackageName;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }
}
