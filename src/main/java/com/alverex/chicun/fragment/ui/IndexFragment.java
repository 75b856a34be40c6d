/*
 * Home-screen fragment whose buttons, mostly gated on a stored login token and on the app's
 * permission check, open a feature screen or a single-image picker. Before starting the picker,
 * each picker button writes its own number into the static current field, since all of them share
 * one request code and one count. When the picker returns, onActivityResult takes the first chosen
 * URI, turns it into a file path with getRealFilePath and shows that path in a toast. The login
 * prompt is shown on creation and again on every resume while the token is empty.
 */
package com.alverex.chicun.fragment.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.common.dialog.ZDYDialog;
import com.common.mvpbase.BaseFragment;
import com.common.util.LogUtil;
import com.common.util.SPUtils;
import com.common.util.StartActivityUtil;
import com.common.util.ToastUtil;
import com.alverex.chicun.R;
import com.alverex.chicun.util.PermissUtil;
import com.alverex.chicun.util.SelectPicUtil;
import com.alverex.chicun.view.ui.BanShenDemoActivity;
import com.alverex.chicun.view.ui.LoginNewActivity;
import com.alverex.chicun.view.ui.MoreAcitivity;
import com.alverex.chicun.view.ui.WorkDemoActivity;
import com.zhihu.matisse.Matisse;

public class IndexFragment extends BaseFragment {


    /**
     * Request code passed to every SelectPicUtil.selectPic call here, and the only request code
     * onActivityResult acts on.
     */
    public static final int INPUT_FILE_REQUEST_CODE = 1;
    private static final int FILECHOOSER_RESULTCODE = 2;
    private ZDYDialog dialog;
    /**
     * Records which button last launched the picker: 10, 1, 2, 12, 11 or 4 in onViewClicked. It is
     * static, so one value is shared by all instances and is readable without a fragment
     * reference.
     */
    public static int current;
    private String flag = "1";
    private ValueCallback<Uri[]> mFilePathCallback;
    private ValueCallback<Uri> mUploadMessage;
    private String mCameraPhotoPath;

    private OnButtonClick onButtonClick;
    private Fragment fragment;
    private Fragment f4;
    private FragmentTransaction ft;
    private FragmentManager fm;
    private FragmentManager fragmentManager;

    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the inflater does not apply the root's layout_* attributes.
        view = inflater.inflate(R.layout.fragment_index, null);
        // Wires the click handlers generated in IndexFragment_ViewBinding; these must be attached
        // before the view is returned.
        ButterKnife.bind(this, view);
        // An empty token only triggers the prompt here; the view is still built and returned, and
        // no login screen is opened.
        if ("".equals(SPUtils.get(mContext, "token", "").toString())) {
            ToastUtil.getInstance().showErrorMsg("请先登录");
        }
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
    public void onDestroyView() {
        super.onDestroyView();
    }

    String urlDemo;
    String saveImageUrl;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports every key as not handled.
        return false;
    }

    @OnClick({R.id.txt_upcc, R.id.txt_tpys, R.id.txt_zdys, R.id.txt_dbsf, R.id.txt_gszh, R.id.txt_more})
    public void onViewClicked(View view) {
        // Most cases follow the same gate: an empty token shows the prompt and opens
        // LoginNewActivity; otherwise the permission check must pass before the feature starts.
        // When the check fails, the branch calls checkPermissions again with the same arguments
        // and does nothing more.
        switch (view.getId()) {
            case R.id.txt_banshen:
                if ("".equals(SPUtils.get(mContext, "token", "").toString())) {
                    ToastUtil.getInstance().showErrorMsg("请先登录");
                    StartActivityUtil.startActivity(mContext, LoginNewActivity.class);
                } else {
                    if (PermissUtil.checkPermissions(getActivity(), PermissUtil.appNeedPermissions)) {

                        StartActivityUtil.startActivity(mContext, BanShenDemoActivity.class);
                    } else {
                        PermissUtil.checkPermissions(getActivity(), PermissUtil.appNeedPermissions);
                    }
                }
                break;
            case R.id.txt_upcc://上传新图
                if ("".equals(SPUtils.get(mContext, "token", "").toString())) {
                    ToastUtil.getInstance().showErrorMsg("请先登录");
                    StartActivityUtil.startActivity(mContext, LoginNewActivity.class);
                } else {
                    if (PermissUtil.checkPermissions(getActivity(), PermissUtil.appNeedPermissions)) {

                        // Set before the picker starts. Every picker case asks for 1 image with
                        // INPUT_FILE_REQUEST_CODE, so current is the only value that tells the
                        // cases apart.
                        current = 10;
                        SelectPicUtil.selectPic(getActivity(), 1, INPUT_FILE_REQUEST_CODE);
                    } else {
                        PermissUtil.checkPermissions(getActivity(), PermissUtil.appNeedPermissions);
                    }


                }


                break;


            case R.id.txt_cut: //裁剪
                if ("".equals(SPUtils.get(mContext, "token", "").toString())) {
                    ToastUtil.getInstance().showErrorMsg("请先登录");
                    StartActivityUtil.startActivity(mContext, LoginNewActivity.class);
                } else {
                    if (PermissUtil.checkPermissions(getActivity(), PermissUtil.appNeedPermissions)) {

                        current = 1;
                        SelectPicUtil.selectPic(getActivity(), 1, INPUT_FILE_REQUEST_CODE);
                    } else {
                        PermissUtil.checkPermissions(getActivity(), PermissUtil.appNeedPermissions);
                    }
                }
                break;
            case R.id.txt_gszh:

                if ("".equals(SPUtils.get(mContext, "token", "").toString())) {
                    ToastUtil.getInstance().showErrorMsg("请先登录");
                    StartActivityUtil.startActivity(mContext, LoginNewActivity.class);
                } else {
                    if (PermissUtil.checkPermissions(getActivity(), PermissUtil.appNeedPermissions)) {

                        current = 2;
                        SelectPicUtil.selectPic(getActivity(), 1, INPUT_FILE_REQUEST_CODE);
                    } else {
                        PermissUtil.checkPermissions(getActivity(), PermissUtil.appNeedPermissions);
                    }


                }
                break;
            case R.id.txt_more:
                // Opens MoreAcitivity with no token or permission check.
                startActivity(new Intent(getActivity(), MoreAcitivity.class));
                break;

            case R.id.txt_work:
                if ("".equals(SPUtils.get(mContext, "token", "").toString())) {
                    ToastUtil.getInstance().showErrorMsg("请先登录");
                    StartActivityUtil.startActivity(mContext, LoginNewActivity.class);
                } else {
                    if (PermissUtil.checkPermissions(getActivity(), PermissUtil.appNeedPermissions)) {

                        StartActivityUtil.startActivity(mContext, WorkDemoActivity.class);
                    } else {
                        PermissUtil.checkPermissions(getActivity(), PermissUtil.appNeedPermissions);
                    }
                }
                break;

            case R.id.txt_tpys: //图片压缩
                // This case checks permissions only; a user who is not logged in can still reach
                // the picker.
                if (PermissUtil.checkPermissions(getActivity(), PermissUtil.appNeedPermissions)) {

                    current = 12;
                    SelectPicUtil.selectPic(getActivity(), 1, INPUT_FILE_REQUEST_CODE);
                } else {
                    PermissUtil.checkPermissions(getActivity(), PermissUtil.appNeedPermissions);
                }
                break;
            case R.id.txt_zdys:
                if ("".equals(SPUtils.get(mContext, "token", "").toString())) {
                    ToastUtil.getInstance().showErrorMsg("请先登录");
                    StartActivityUtil.startActivity(mContext, LoginNewActivity.class);
                } else {
                    if (PermissUtil.checkPermissions(getActivity(), PermissUtil.appNeedPermissions)) {

                        current = 11;
                        SelectPicUtil.selectPic(getActivity(), 1, INPUT_FILE_REQUEST_CODE);
                    } else {
                        PermissUtil.checkPermissions(getActivity(), PermissUtil.appNeedPermissions);
                    }


                }
                break;

            case R.id.txt_dbsf:
                // Like txt_tpys, this case skips the token check and records current = 4.
                if (PermissUtil.checkPermissions(getActivity(), PermissUtil.appNeedPermissions)) {

                    current = 4;
                    SelectPicUtil.selectPic(getActivity(), 1, INPUT_FILE_REQUEST_CODE);
                } else {
                    PermissUtil.checkPermissions(getActivity(), PermissUtil.appNeedPermissions);
                }


                break;
        }
    }

    public OnButtonClick getOnButtonClick() {
        return onButtonClick;
    }

    public void setOnButtonClick(OnButtonClick onButtonClick) {
        this.onButtonClick = onButtonClick;
    }

    public interface OnButtonClick {
        void onClick(View view);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or any other request code falls through, so nothing is shown.
        if (resultCode == Activity.RESULT_OK && requestCode == INPUT_FILE_REQUEST_CODE) {

            // Matisse.obtainResult returns the chosen URIs in order; the picker was asked for one
            // image, so only the first is used.
            Uri uri = Matisse.obtainResult(data).get(0);
            // May be null, for example for an http URI or a content URI with no DATA column. The
            // toast below then shows that null.
            String realFilePath = getRealFilePath(mContext, uri);

            LogUtil.d("dsafasdf", realFilePath);
            ToastUtil.getInstance().showErrorMsg(realFilePath);
        }
    }


    public static String getRealFilePath(final Context context, final Uri uri) {
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Only the DATA column is requested. The selection is null, so every row for this URI
            // comes back and only the first is read.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    // getColumnIndex returns -1 when the provider lacks the column; data then
                    // stays null.
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // Closed inside the null check and after the read, whether or not a row was found.
                cursor.close();
            }
        }
        return data;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on each resume, so returning from another screen without logging in shows the
        // prompt again. This does not navigate anywhere.
        if ("".equals(SPUtils.get(mContext, "token", "").toString())) {
            ToastUtil.getInstance().showErrorMsg("请先登录");

        }
    }
}
