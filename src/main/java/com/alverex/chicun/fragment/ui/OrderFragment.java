/*
 * Fragment that only inflates the order layout; every other hook it overrides is empty, and
 * onKeyDown reports keys as not handled.
 */
package com.alverex.chicun.fragment.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.mvpbase.BaseFragment;
import com.alverex.chicun.R;

public class OrderFragment extends BaseFragment {

    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout_* attributes are not applied by the
        // inflater.
        view = inflater.inflate(R.layout.fragment_order, null);
        return view;
    }


    @Override
    protected void lazyload() {

    }

    @Override
    public void initPresenter() {

    }



    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void errorMsg(String code) {

    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
