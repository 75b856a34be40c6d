package com.alverex.chicun.view.contract;

import org.json.JSONObject;

public interface PayOrderContract {

    interface PayOrderView {
        void showProgress();

        void hideProgress();

        void showErrorMsg(String msg);

        /** WeChat pay: the answer's data, holding pay_parameters. */
        void payWxInfo(JSONObject jsonObject);

        /** Alipay: the order string to hand to PayTask. */
        void payAliayInfo(String string);
    }
}
