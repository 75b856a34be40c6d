/*
 * Runs the payment screen for one order. It shows the price and image passed in the launching
 * intent, asks the presenter for payment data for the chosen channel, and hands that data to the
 * WeChat or Alipay SDK. Success is detected in two ways: by the Alipay result handled on the UI
 * thread, or on resume by a stored "pay" flag reading "1". Either way isPay is set and the success
 * dialog is shown, and isPay decides whether leaving needs confirmation. The stored "isSuccess"
 * value is written as "0" after success, and as "1" on a confirmed unpaid exit or an Alipay result
 * that cannot be parsed.
 */
package com.alverex.chicun.view.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.common.dialog.MyDialog;
import com.common.dialog.ZDYTipDialog;
import com.common.util.SPUtils;
import com.common.util.StartActivityUtil;
import com.common.util.ToastUtil;
import com.google.gson.GsonBuilder;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.alverex.chicun.R;
import com.alverex.chicun.app.TimeControlApplication;
import com.alverex.chicun.base.BaseActivity;
import com.alverex.chicun.view.contract.PayOrderContract;
import com.alverex.chicun.view.presenter.PayOrderPresenter;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import top.limuyang2.customldialog.MaterialMsgDialog;

public class XOrderPayMoneyActivity extends BaseActivity<PayOrderPresenter> implements PayOrderContract.PayOrderView {
    @BindView(R.id.txt_title)
    TextView txtTitle;
    @BindView(R.id.rb_pay_zfb)
    RadioButton rbPayZfb;
    @BindView(R.id.rb_pay_wx)
    RadioButton rbPayWx;
    @BindView(R.id.txt_right)
    TextView txtRight;
    @BindView(R.id.txt_price)
    TextView txtPrice;
    @BindView(R.id.realImg)
    ImageView realImg;

    private ZDYTipDialog payDialog; // 支付成功
    private MaterialMsgDialog dialog;
    /**
     * Becomes true only after a detected success, after which exit() finishes directly instead of
     * asking for confirmation.
     */
    private boolean isPay = false;

    @Override
    protected int getLayout() {
        return R.layout.activity_pay_order;
    }

    @Override
    protected void createPresenter() {
        mPresenter = new PayOrderPresenter(this, this);
    }

    @Override
    protected void initEventAndData() {
        txtRight.setText("");
        // A missing "price" extra shows as "￥null", since string concatenation prints null.
        txtPrice.setText("￥" + getIntent().getExtras().getString("price"));
        txtTitle.setText("支付订单");

        Glide.with(mContext).load(getIntent().getExtras().getString("imgSrc")).into(realImg);

        // The listeners read the dialog field only when clicked, by which time this assignment has
        // completed. The first button (labelled "取消") leaves the screen and records isSuccess "1".
        // The second only closes the dialog so the user can keep paying.
        dialog = MyDialog.showMaterialDialog(getSupportFragmentManager(), "退出提示", "当前未支付成功，确认退出吗", "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        SPUtils.put(mContext, "isSuccess", "1");
                        finish();
                    }
                }, "继续支付", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });


        payDialog = new ZDYTipDialog(this, "支付成功", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payDialog.dismiss();
                // Success is recorded before the screen closes.
                SPUtils.put(mContext, "isSuccess", "0");
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("WEBVIEWCLICK", "onResume");
        // The flag defaults to "0" when absent. It is reset to "0" before the dialog shows, so
        // each stored "1" triggers the success dialog only once.
        if ("1".equals(SPUtils.get(this, "pay", "0").toString())) {
            SPUtils.put(this, "pay", "0");
            isPay = true;
            payDialog.show();
        }
    }

    /**
     * The hardware back press and the on-screen back text both come here, so both get the same
     * unpaid-exit confirmation.
     */
    private void exit() {
        if (!isPay) {
            dialog.show();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    public void showErrorMsg(String msg) {
        ToastUtil.getInstance().showErrorMsg(msg);
    }

    @OnClick({R.id.txt_back, R.id.btn_ok, R.id.xkxy_check})
    public void onViewClicked(View view) {
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.txt_back:
                exit();
                break;
            case R.id.btn_ok:
                // The channel is "alipay" when the Alipay radio button is checked and "wxpay"
                // otherwise, so WeChat is used whenever Alipay is not selected. The token is
                // inherited from BaseActivity.
                mPresenter.getXOrderPayInfo(token, getIntent().getExtras().getString("order_id"), rbPayZfb.isChecked() ? "alipay" : "wxpay");
                break;
            case R.id.xkxy_check:
                bundle.putString("id", "33");
                StartActivityUtil.startActivity(this, NewsDetailActivity.class, bundle);
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void payWxInfo(JSONObject jsonObject) {
        try {
            // Reads the nested pay_parameters object. If it or any key read below is missing, the
            // JSONException is caught and only printed, so no request reaches WeChat.
            jsonObject = jsonObject.getJSONObject("pay_parameters");
            PayReq payReq = new PayReq();
            payReq.appId = "YOUR_WECHAT_APP_ID";
            payReq.partnerId = jsonObject.getString("partnerid");
            payReq.prepayId = jsonObject.getString("prepayid");
            payReq.nonceStr = jsonObject.getString("noncestr");
            payReq.timeStamp = jsonObject.getString("timestamp");
            // The package value is a fixed string, while every other field is copied from
            // pay_parameters.
            payReq.packageValue = "Sign=WXPay";
            payReq.sign = jsonObject.getString("sign");
            TimeControlApplication.getIwxapi().sendReq(payReq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void payAliayInfo(String string) {
        payZFB(string);
    }

    //以下都是支付宝支付使用的代码
    private void payZFB(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(XOrderPayMoneyActivity.this);
                // payV2 blocks until the Alipay flow returns its result map, which is why it runs
                // on a new thread. The map is posted with what = 1 to zfbHandle so it is handled
                // on the UI thread.
                Map<String, String> result = alipay.payV2(payInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                zfbHandle.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler zfbHandle = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                final GsonBuilder builder = new GsonBuilder();
                builder.serializeNulls();
                // Converts the result map to JSON through Gson. serializeNulls keeps keys whose
                // values are null as JSON null instead of dropping them.
                final JSONObject jsonObject = new JSONObject(builder.create().toJson(msg.obj));
                // The memo is shown whatever the status. A missing memo key throws and falls into
                // the error branch below.
                ToastUtil.getInstance().showErrorMsg(jsonObject.getString("memo"));
                // getInt also accepts a numeric string such as "9000". Any other status leaves
                // isPay false, so leaving still asks for confirmation.
                if (jsonObject.getInt("resultStatus") == 9000) {
                    // 支付完成
                    isPay = true;
                    payDialog.show();
                    SPUtils.put(mContext, "isSuccess", "0");
                }
            } catch (JSONException e) {
                // Reached when the result lacks a memo or a numeric resultStatus, and records
                // isSuccess "1".
                ToastUtil.getInstance().showErrorMsg("支付发生错误");
                SPUtils.put(mContext, "isSuccess", "1");
            }
        }
    };
}
