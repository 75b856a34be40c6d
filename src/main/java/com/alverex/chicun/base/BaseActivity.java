/*
 * Base for the app's activities, run through a fixed order in onCreate so subclasses can rely on
 * views being bound before their own setup. Subclasses supply the layout, build their presenter
 * and then wire events and load data; the context and loading dialog are ready before either hook
 * runs. The token is refreshed from shared preferences on each resume, so a login finished on
 * another screen is seen when the user comes back.
 */
package com.alverex.chicun.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import butterknife.ButterKnife;

import com.alverex.chicun.fragment.ui.IndexFragment;
import com.common.net.mywidget.LoadingDialog;
import com.common.util.SPUtils;
import com.common.util.ToastUtil;

/**
 * A screen's base: shows getLayout, binds its views, creates its presenter, then runs
 * initEventAndData. token holds the stored login token, read on every resume.
 */
public abstract class BaseActivity<P> extends FragmentActivity {
    protected Context mContext;
    protected P mPresenter;
    protected String token = "";
    protected LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayout());
        // Binding has to follow setContentView, since the views only exist once the layout is
        // inflated.
        ButterKnife.bind(this);
        loadingDialog = new LoadingDialog(this);
        // The presenter is created before initEventAndData, so that setup can already use
        // mPresenter.
        createPresenter();
        initEventAndData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read in onResume rather than onCreate so a token stored while this screen was in the
        // background is picked up; it falls back to an empty string when none is stored.
        token = SPUtils.get(this, "token", "").toString();
    }

    protected abstract int getLayout();

    protected abstract void createPresenter();

    protected abstract void initEventAndData();

    protected void setStatusBar(int color) {
        // setStatusBarColor exists only from Lollipop on; on older systems the call is skipped and
        // the bar keeps its color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    protected boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permission; name tells the user which one when the system wants a reason.
     */
    protected void requestPermission(String permission, String name) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            ToastUtil.getInstance().showErrorMsg("请允许" + name);
        }
        // The request is made whether or not the toast was shown; the result arrives in
        // onRequestPermissionsResult with request code 100.
        ActivityCompat.requestPermissions(this, new String[]{permission}, 100);
    }

    public String getRealFilePath(Context context, Uri uri) {
        return IndexFragment.getRealFilePath(context, uri);
    }
}
