/*
 * Declares the operations on stored AppFileBean rows: single and batch insert, three kinds of
 * column update, delete by id or all, and queries by name, id, count or whole table. The meaning
 * of each operation is fixed by its implementation.
 */
package com.zr.webview.sql.impl;

import com.zr.webview.sql.bean.AppFileBean;

import java.util.ArrayList;

public interface AppFileImpl {
    void insert(AppFileBean myBean);
    void insert(ArrayList<AppFileBean> beanArrayList);
    void update(String name, String price);
    void update2(String columnName, String columnValue);
    void update3(String queryColumnName, String queryColumnValue, String setColumnName, String setColumnValue);
    void delete(String id);
    int deleteAll();
    ArrayList<String> queryPrice(String name);
    String queryAuthor(String name, String price);
    long queryCount();
    ArrayList<AppFileBean> queryId(int id);
    ArrayList<AppFileBean> queryAll();
    ArrayList<AppFileBean> queryAllByIndex();
}
