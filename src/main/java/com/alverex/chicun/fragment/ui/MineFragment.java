/*
 * Profile fragment that shows the stored avatar and nickname, copies a support contact to the
 * clipboard, and handles logout and account deletion. When the view is created, it binds views,
 * attaches click handlers and requests article 4, whose text, stripped of paragraph tags, fills
 * the kf label. onResume reads the stored token to decide whether the profile and the logout and
 * delete buttons are shown. Logout only clears the token. delAccount asks the server to delete the
 * account and, on success, clears six stored keys before opening the login screen.
 */
package com.alverex.chicun.fragment.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.common.dialog.ZDYDialog;
import com.common.glide.GlideUtils;
import com.common.mvpbase.BaseFragment;
import com.common.net.entity.SubjectPost;
import com.common.net.listener.HttpOnNextListener;
import com.common.net.subscribers.ProgressSubscriber;
import com.common.net.util.JSONUtils;
import com.common.util.SPUtils;
import com.common.util.StartActivityUtil;
import com.common.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.alverex.chicun.R;
import com.alverex.chicun.domain.QuestionBean;
import com.alverex.chicun.http.HttpManager;
import com.alverex.chicun.view.ui.LoginNewActivity;
import com.alverex.chicun.view.ui.MyOrderOneActivity;
import com.alverex.chicun.view.ui.QuestionActivity;

import java.util.HashMap;
import java.util.Map;

public class MineFragment extends BaseFragment {


    @BindView(R.id.kf)
    TextView kf;
    @BindView(R.id.img_head)
    ImageView imgHead;
    @BindView(R.id.txt_name)
    TextView txtName;
    @BindView(R.id.btn_del)
    Button btn_del;
    @BindView(R.id.btn_exit)
    Button btn_exit;
    @BindView(R.id.copy_wx)
    LinearLayout copy_wx;
    /**
     * Assigned on each delete tap; the dialog's own button listeners read this field to dismiss
     * it.
     */
    private ZDYDialog dialog;

    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_* attributes are not applied by the
        // inflater.
        view = inflater.inflate(R.layout.fragment_mine, null);
        ButterKnife.bind(this, view);

        view.findViewById(R.id.ll_ques).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityUtil.startActivity(mContext, QuestionActivity.class);
            }
        });

        view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout clears only the token; avatar, nickname and ids stay stored until the
                // account is deleted.
                SPUtils.put(mContext, "token", "");
                StartActivityUtil.startActivity(mContext, LoginNewActivity.class);
                // Hidden at once so the buttons are already gone if the user comes back; onResume
                // sets them again from the token.
                btn_del.setVisibility(View.GONE);
                btn_exit.setVisibility(View.GONE);
            }
        });

        view.findViewById(R.id.btn_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a two-button confirmation; the second button deletes the account and then
                // dismisses the dialog.
                dialog = new ZDYDialog(getActivity(), "温馨提示", "确定要注销该账户?",
                        "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }, "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        delAccount();
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });


        copy_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Copies whatever kf shows at tap time, so before the article request below
                // succeeds, that is the layout's initial text.
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setPrimaryClip(ClipData.newPlainText("copy from demo", kf.getText()));
                Toast.makeText(getActivity(), "已复制微信客服号", Toast.LENGTH_SHORT).show();

            }
        });


        // Article id 4 supplies the contact text shown in kf and copied by copy_wx.
        Map<String, Object> map = new HashMap<>();
        map.put("article_id", "4");

        SubjectPost subjectPost = new SubjectPost(new ProgressSubscriber(new HttpOnNextListener() {


            @Override
            public void onNext(Object o) {

                JsonObject returnObj = JSONUtils.getAsJsonObject(o);
                // Parses article_msg into QuestionBean and removes literal paragraph tags, so
                // "<p>abc</p>" becomes "abc". Other tags stay in the text.
                kf.setText(new Gson().fromJson(returnObj.getAsJsonObject("article_msg").toString(),QuestionBean.class).content
                        .replaceAll("<p>","").replaceAll("</p>",""));


            }

            @Override
            public void onFail(Object o) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {

            }
        }, mContext, false, false, "获取详情..."), map);
        HttpManager.getInstance().getArticleMsg(subjectPost);






        view.findViewById(R.id.txt_order_two).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same login gate as the home screen: an empty token opens LoginNewActivity
                // instead of the order list.
                if ("".equals(SPUtils.get(mContext, "token", "").toString())) {
                    ToastUtil.getInstance().showErrorMsg("请先登录");
                    StartActivityUtil.startActivity(mContext, LoginNewActivity.class);
                } else {

                    Bundle bundle = new Bundle();
                    bundle.putString("title", "图片订单");
                    // The bundle tells MyOrderOneActivity which title to show and that this is
                    // order type 3.
                    bundle.putInt("type", 3);
                    StartActivityUtil.startActivity(mContext, MyOrderOneActivity.class, bundle);
                }
            }
        });



        return view;
    }

    @Override
    protected void lazyload() {

    }

    @Override
    public void initPresenter() {

    }


    /**
     * Sends the stored token to the delete-account endpoint; all local cleanup happens in onNext,
     * after the server call succeeds.
     */
    private void delAccount() {
        Map<String, Object> map = new HashMap<>();
        map.put("token", SPUtils.get(mContext, "token", ""));

        SubjectPost subjectPost = new SubjectPost(new ProgressSubscriber(new HttpOnNextListener() {


            @Override
            public void onNext(Object o) {


                // Clears six stored keys, the token last, so onResume treats the user as logged
                // out.
                SPUtils.put(getActivity(), "openId", "");
                SPUtils.put(getActivity(), "nickname", "");
                SPUtils.put(getActivity(), "av", "");
                SPUtils.put(getActivity(), "login_type", "");
                SPUtils.put(getActivity(), "user_id", "");
                SPUtils.put(getActivity(), "token", "");
                // Redraws the avatar and name from the values just cleared, which leaves both
                // empty.
                GlideUtils.showImageViewToCircle(mContext, null,
                        SPUtils.get(mContext, "av", "").toString(), imgHead);
                txtName.setText(SPUtils.get(mContext, "nickname", "").toString());
                view.findViewById(R.id.btn_exit).setVisibility(View.GONE);
                view.findViewById(R.id.btn_del).setVisibility(View.GONE);
                StartActivityUtil.startActivity(mContext, LoginNewActivity.class);

            }

            @Override
            public void onFail(Object o) {
                // On failure, stored data is left untouched and the failure object is shown as
                // text.
                Toast.makeText(getActivity(), o + "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {

            }
        }, mContext, false, false, "注销账号..."), map);
        HttpManager.getInstance().delAccount(subjectPost);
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

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so after logging in elsewhere and coming back, the profile and
        // both buttons appear without rebuilding the view.
        if ("".equals(SPUtils.get(mContext, "token", "").toString())) {
            ToastUtil.getInstance().showErrorMsg("请先登录");
            view.findViewById(R.id.btn_exit).setVisibility(View.GONE);
            view.findViewById(R.id.btn_del).setVisibility(View.GONE);
        } else {
            GlideUtils.showImageViewToCircle(mContext, null,
                    SPUtils.get(mContext, "av", "").toString(), imgHead);
            txtName.setText(SPUtils.get(mContext, "nickname", "").toString());
            view.findViewById(R.id.btn_exit).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btn_del).setVisibility(View.VISIBLE);
        }

    }
}
