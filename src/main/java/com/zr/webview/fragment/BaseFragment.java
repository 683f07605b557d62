/*
 * Base fragment that stores its host activity as mContext in onCreate. Subclasses supply their
 * whole view through initView, which onCreateView returns directly. onCreate runs before
 * onCreateView, so mContext is already set when initView runs.
 */
package com.zr.webview.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 页面基类：子类在initView中用mContext生成自己的界面
 */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView();
    }

    public abstract View initView();
}
