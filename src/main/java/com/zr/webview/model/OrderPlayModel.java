/*
 * Wraps an ArrayList of OrderPlayListModel entries; getList returns the stored list itself rather
 * than a copy.
 */
package com.zr.webview.model;

import java.util.ArrayList;

public class OrderPlayModel {
    private ArrayList<OrderPlayListModel> list;

    public ArrayList<OrderPlayListModel> getList() {
        return list;
    }
}
