/*
 * Base fragment that inflates the getLayoutId layout without attaching it to the container. It
 * then calls initView, setListener and getData in that order, so subclasses can find views in the
 * view field before wiring listeners and loading data.
 */
package com.jalterel.yanguang.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 基类Fragment: inflates getLayoutId(), then runs initView, setListener and getData, as BaseActivity does.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected View view;
    protected Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context is set before the hooks run, so each hook can use it.
        context = getActivity();
        view = inflater.inflate(getLayoutId(), container, false);
        initView();
        setListener();
        getData();
        return view;
    }

    public abstract void initView();

    public abstract void setListener();

    public abstract void getData();

    public abstract int getLayoutId();
}
