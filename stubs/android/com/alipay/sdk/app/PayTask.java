package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK (not served by any registry). Payment stays in force: payV2 answers
 * unpaid (resultStatus 6001) for every order; only a test's own call to answerPaidForTest makes
 * the next answer 9000, as a finished payment would.
 */
public class PayTask {
    private static boolean paidForTest;

    public PayTask(Activity activity) {
    }

    public static void answerPaidForTest() {
        paidForTest = true;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        boolean paid = paidForTest && orderInfo != null && !orderInfo.isEmpty();
        paidForTest = false;
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("memo", paid ? "支付成功" : "支付未完成");
        result.put("result", paid ? orderInfo : "");
        return result;
    }
}
