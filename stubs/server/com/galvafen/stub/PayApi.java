package com.galvafen.stub;

import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.utils.RatioCalc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;

/**
 * Backend stand-in for pay orders (the real pay backend can't be had here): CREATE_PAY_ORDER checks
 * the order, numbers it and answers with the fields of its method; web pay orders get a page that
 * this stand-in serves, whose JS reports back through the SDK's "xiyousdk" bridge.
 */
class PayApi {
    static final String WEB_PAY_PAGE = Constant.DomainUniSDK + "/order/webpay";

    private static final AtomicInteger nextOrder = new AtomicInteger(1000);
    /** order number -> the request that created it */
    static final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();

    static void register(BackendStub stub) {
        stub.route(Constant.SDK.URL.CREATE_PAY_ORDER, (request, form) -> createOrder(form));
        stub.route(WEB_PAY_PAGE, (request, form) -> webPayPage(form));
        // the page RatioCalc switches orders to
        stub.route(Constant.DomainUniSDK + RatioCalc.getInstance().getWebPayUrl(), (request, form) -> new MockResponse()
                .setHeader("Content-Type", "text/html; charset=utf-8").setBody("<html><body><p>Web pay (stand-in)</p></body></html>"));
    }

    private static MockResponse createOrder(Map<String, String> form) {
        String type = form.get("payment_type");
        int money;
        try {
            money = Integer.parseInt(form.get("money"));
        } catch (NumberFormatException e) {
            money = 0;
        }
        if (isEmpty(type)) {
            return BackendStub.fail(400, "payment_type missing");
        }
        if (money <= 0) {
            return BackendStub.fail(400, "money must be a positive number of cents");
        }
        if (isEmpty(form.get("user_id"))) {
            return BackendStub.fail(401, "user_id missing");
        }
        if (isEmpty(form.get("cp_order_no")) || isEmpty(form.get("product_name"))) {
            return BackendStub.fail(400, "cp_order_no and product_name are required");
        }
        String orderNo = String.valueOf(nextOrder.incrementAndGet());
        orders.put(orderNo, form);

        JSONObject data = new JSONObject();
        data.put("order_no", orderNo);
        JSONObject param = new JSONObject();
        if (type.equals("alipay_app") || type.equals("alipay")) {
            param.put("out_trade_no", orderNo);
            param.put("total_fee", String.format("%d.%02d", money / 100, money % 100));
            param.put("subject", form.get("product_name"));
            param.put("sign", "stub-sign-" + orderNo);
        } else if (type.equals("wechat_app") || type.equals("wechatpay")) {
            param.put("appid", "wx-stub-app");
            param.put("partnerid", "stub-partner");
            param.put("prepayid", "prepay-" + orderNo);
            param.put("package", "Sign=WXPay");
            param.put("noncestr", "n" + orderNo);
            param.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            param.put("sign", "stub-sign-" + orderNo);
        } else {
            // web pay (alipay_h5, wechat_h5, ebank_h5, others): a page of this stand-in
            param.put("order_no", orderNo);
            data.put("url", WEB_PAY_PAGE);
            data.put("method", "GET");
        }
        data.put("param", param);
        return BackendStub.ok(data);
    }

    /** The web pay page: shows the order; its buttons report the outcome to the xiyousdk bridge. */
    private static MockResponse webPayPage(Map<String, String> form) {
        String orderNo = form.get("order_no");
        Map<String, String> order = orderNo == null ? null : orders.get(orderNo);
        if (order == null) {
            return new MockResponse().setResponseCode(404).setBody("unknown order");
        }
        String html = "<html><head><meta charset=\"utf-8\"></head><body>"
                + "<p>Order " + orderNo + ": " + order.get("money") + " cents (" + order.get("payment_type") + ")</p>"
                + "<button onclick='done(\"success\")'>Pay</button> <button onclick='done(\"fail\")'>Cancel</button>"
                + "<script>function done(s){window.xiyousdk.payCallback(JSON.stringify({status:s,order_no:\"" + orderNo + "\"}));}</script>"
                + "</body></html>";
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
