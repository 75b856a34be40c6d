/*
 * Menu screen that puts each feature behind a stored login token and the app's permissions. hb
 * switches MainActivity to tab "1", and the ID-photo item opens KeyActivity. The cutout and
 * change-background items open a picture picker and record in the static current (7 or 8) which
 * one asked. onActivityResult reads current to open KoutuPhotoActivity or ChangeBgPhotoActivity
 * with the picked image's path and URI. switchFragment is a separate helper that swaps fragments
 * inside R.id.frame.
 */
package com.alverex.chicun.view.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import butterknife.OnClick;

import com.common.util.SPUtils;
import com.common.util.StartActivityUtil;
import com.common.util.ToastUtil;
import com.alverex.chicun.MainActivity;
import com.alverex.chicun.R;
import com.alverex.chicun.base.BaseActivity;
import com.alverex.chicun.fragment.ui.OrderFragment;
import com.alverex.chicun.util.PermissUtil;
import com.alverex.chicun.util.SelectPicUtil;
import com.zhihu.matisse.Matisse;

public class MoreAcitivity extends BaseActivity {

    /**
     * Selector shared between a click and the later picker result: 7 means cutout, 8 means change
     * background, 0 means nothing chosen yet. Being static, it keeps its value across instances of
     * this activity.
     */
    public static int current = 0;

    @OnClick({R.id.hb, R.id.zjz, R.id.koutu, R.id.txt_ghbj, R.id.img_layout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.hb:
                // An empty "token" means LoginNewActivity has not stored a server login yet. Each
                // feature sends the user there instead of running.
                if ("".equals(SPUtils.get(mContext, "token", "").toString())) {
                    ToastUtil.getInstance().showErrorMsg("请先登录");
                    StartActivityUtil.startActivity(mContext, LoginNewActivity.class);
                    return;
                }
                // The feature runs only when checkPermissions returns true; otherwise the click
                // ends after the repeated check.
                if (PermissUtil.checkPermissions(this, PermissUtil.appNeedPermissions)) {
                    Intent intent = new Intent(this, MainActivity.class);
                    // MainActivity receives the tab as the string "1", not an int.
                    intent.putExtra("tabs", "1");
                    startActivity(intent);
                    finish();
                } else {
                    PermissUtil.checkPermissions(this, PermissUtil.appNeedPermissions);
                }
                break;
            case R.id.koutu:
                // 抠图
                if ("".equals(SPUtils.get(mContext, "token", "").toString())) {
                    ToastUtil.getInstance().showErrorMsg("请先登录");
                    StartActivityUtil.startActivity(mContext, LoginNewActivity.class);
                    return;
                }
                if (PermissUtil.checkPermissions(this, PermissUtil.appNeedPermissions)) {
                    // Must be set before the picker opens, because onActivityResult uses it to
                    // choose the editor.
                    current = 7;
                    SelectPicUtil.selectPic(MoreAcitivity.this, 1, 1);
                } else {
                    PermissUtil.checkPermissions(this, PermissUtil.appNeedPermissions);
                }
                break;
            case R.id.txt_ghbj:
                // 改背景
                if ("".equals(SPUtils.get(mContext, "token", "").toString())) {
                    ToastUtil.getInstance().showErrorMsg("请先登录");
                    StartActivityUtil.startActivity(mContext, LoginNewActivity.class);
                    return;
                }
                if (PermissUtil.checkPermissions(this, PermissUtil.appNeedPermissions)) {
                    // 8 routes the picked image to ChangeBgPhotoActivity.
                    current = 8;
                    SelectPicUtil.selectPic(MoreAcitivity.this, 1, 1);

                } else {
                    PermissUtil.checkPermissions(this, PermissUtil.appNeedPermissions);
                }
                break;
            case R.id.zjz:
                // 制作证件照
                if ("".equals(SPUtils.get(mContext, "token", "").toString())) {
                    ToastUtil.getInstance().showErrorMsg("请先登录");
                    StartActivityUtil.startActivity(mContext, LoginNewActivity.class);
                    return;
                }
                if (PermissUtil.checkPermissions(this, PermissUtil.appNeedPermissions)) {
                    StartActivityUtil.startActivity(mContext, KeyActivity.class);
                } else {
                    PermissUtil.checkPermissions(this, PermissUtil.appNeedPermissions);
                }

                break;
        }
    }


    /**
     * 切换显示的 Fragment，返回待提交的事务
     */
    public FragmentTransaction switchFragment(Fragment targetFragment) {
        // On a first call for a fragment, it hides the current one and adds the target, tagged
        // with its class name. On later calls it hides the current fragment and shows the target.
        // Example: switching to billFragment twice adds it once and then only toggles visibility.
        // The transaction is returned uncommitted, so the caller must commit it.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!targetFragment.isAdded()) {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.frame, targetFragment, targetFragment.getClass().getName());
        } else {
            transaction.hide(currentFragment).show(targetFragment);
        }
        currentFragment = targetFragment;
        return transaction;
    }

    @Override
    protected void createPresenter() {

    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_index_more;
    }

    private Fragment firstFragment;
    private Fragment billFragment;
    private Fragment thirdFragment;
    private Fragment fourthFragment;
    /**
     * Starts as an empty Fragment so the first switchFragment has a non-null fragment to hide.
     */
    private Fragment currentFragment = new Fragment();

    @Override
    protected void initEventAndData() {
        setStatusBar(getResources().getColor(R.color.colorPrimary));
        // Only billFragment is created; the other fragment fields stay null.
        billFragment = new OrderFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled. A cancelled pick changes nothing, and
        // current keeps its value.
        if (resultCode == RESULT_OK && requestCode == 1) {

            // Only the first selected item is used.
            Uri uri = Matisse.obtainResult(data).get(0);
            String picturePath = getRealFilePath(mContext, uri);
            Bundle bundle = new Bundle();
            // The editor gets both the resolved file path under "path" and the content URI string
            // under "uri".
            bundle.putString("path", picturePath);
            bundle.putString("uri", uri.toString());
            // Any other value of current, such as 0, opens no editor.
            if (current == 7) {
                StartActivityUtil.startActivity(mContext, KoutuPhotoActivity.class, bundle);
            } else if (current == 8) {

                StartActivityUtil.startActivity(mContext, ChangeBgPhotoActivity.class, bundle);
            }
        }
    }
}
