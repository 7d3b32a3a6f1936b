package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Billing stand-in for Alipay's PayTask (the Alipay SDK and app can't be had here).
 * It never pays: every call answers a legacy result string with resultStatus 6001 (cancelled).
 * Only test code in this package can change the answer.
 */
public class PayTask {
    static final String UNPAID = "resultStatus={6001};memo={stand-in: not paid};result={}";

    /** The answer of pay(); package-private, so only tests in com.alipay.sdk.app can set it. */
    static volatile String answer = UNPAID;

    /** The last order string pay() was given. */
    static volatile String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        lastOrderInfo = orderInfo;
        return answer;
    }
}
