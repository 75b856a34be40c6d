/*
 * Base for fragments that keep the context they attach to and build their view in a fixed order.
 * onCreateView calls initPresenter, then initView, then lazyload, and returns what initView built.
 * Subclasses also supply hooks for progress, errors and key presses.
 */
package com.common.mvpbase;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A tab's base: mContext is the activity it is attached to, and view the one that initView
 * inflates.
 */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    protected View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set only here, so mContext is null until the fragment is attached; nothing in this class
        // clears it again.
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs first, so the presenter already exists when initView and lazyload run.
        initPresenter();
        view = initView(inflater, container, savedInstanceState);
        // lazyload runs inside onCreateView before it returns, so view is already assigned but the
        // framework has not yet called onViewCreated.
        lazyload();
        return view;
    }

    public abstract View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    protected abstract void lazyload();

    public abstract void initPresenter();

    public abstract void showProgress();

    public abstract void hideProgress();

    public abstract void errorMsg(String code);

    public abstract boolean onKeyDown(int keyCode, KeyEvent event);
}
