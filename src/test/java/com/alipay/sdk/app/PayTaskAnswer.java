/*
 * Lets tests choose whether PayTask reports a paid order, and read the order info it last
 * received.
 */
package com.alipay.sdk.app;

/** Test-only access to the Alipay stand-in's answer. */
public final class PayTaskAnswer {

    private PayTaskAnswer() {
    }

    public static void paid(boolean paid) {
        PayTask.answer = paid ? "resultStatus={9000};memo={};result={stand-in paid}" : PayTask.UNPAID;
    }

    public static String lastOrderInfo() {
        return PayTask.lastOrderInfo;
    }
}
