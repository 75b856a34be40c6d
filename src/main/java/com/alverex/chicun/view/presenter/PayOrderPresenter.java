/*
 * Fetches payment details for an order and hands them to the pay screen through PayOrderView. The
 * request's start and end drive the view's progress. A successful answer is routed by pay type,
 * and a failure or an answer that cannot be parsed ends in showErrorMsg.
 */
package com.alverex.chicun.view.presenter;

import android.content.Context;

import com.alverex.chicun.http.HttpManager;
import com.alverex.chicun.view.contract.PayOrderContract;
import com.common.net.entity.SubjectPost;
import com.common.net.listener.HttpOnNextListener;
import com.common.net.subscribers.ProgressSubscriber;
import com.common.net.util.JSONUtils;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PayOrderPresenter {
    private final Context context;
    private final PayOrderContract.PayOrderView view;

    public PayOrderPresenter(Context context, PayOrderContract.PayOrderView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Asks the server how to pay the order with payType ("alipay" or "wxpay") and hands the answer
     * to the view's matching pay method, or its message to showErrorMsg.
     */
    public void getXOrderPayInfo(String token, String orderId, final String payType) {
        // These are the form fields sent to the pay-info action; HttpManager turns each value into
        // text.
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("order_id", orderId);
        map.put("pay_type", payType);
        SubjectPost subjectPost = new SubjectPost(new ProgressSubscriber<>(new HttpOnNextListener() {
            @Override
            public void onNext(Object o) {
                JsonObject object = JSONUtils.getAsJsonObject(o);
                // Only "alipay" takes this branch; every other payType, including null, is handled
                // as WeChat pay.
                if ("alipay".equals(payType)) {
                    // For Alipay, the pay_parameters member has to be a string; it is passed on as
                    // the order string.
                    view.payAliayInfo(object.get("pay_parameters").getAsString());
                } else {
                    try {
                        // Gson's JsonObject is re-parsed into an org.json JSONObject because the
                        // view expects that type; a parse error reaches the view as an error
                        // message.
                        view.payWxInfo(new JSONObject(object.toString()));
                    } catch (JSONException e) {
                        view.showErrorMsg(e.getMessage());
                    }
                }
            }

            @Override
            public void onFail(Object o) {
                view.showErrorMsg(o.toString());
            }

            @Override
            public void onStart() {
                // Progress shows when the request starts and hides in onComplete, which runs after
                // either success or failure.
                view.showProgress();
            }

            @Override
            public void onComplete() {
                view.hideProgress();
            }
        }, context, true, false, "获取支付信息..."), map);
        HttpManager.getInstance().getPayInfo(subjectPost);
    }
}
