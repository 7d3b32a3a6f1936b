/*
 * Starts Alipay app payments and reports their outcome to the SDK's pay listeners. pay runs the
 * blocking PayTask call on a new thread and posts the raw result string to handler. handler is
 * bound to the looper of the thread that first called getInstance, so listeners are notified on
 * that thread. buildOrderInfo and generateOutTradeNo assemble the quoted key=value order string
 * that is passed to pay. buildSignType makes the matching sign_type pair, which is not appended
 * here.
 */
package com.galvafen.sdk.ui.model;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.impl.util.ResultListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

/**
 * 支付宝支付管理类
 */
public class AliPayManager {

    private static AliPayManager instance = null;

    /**
     * Values of what that tell handleMessage whether obj is a PayTask result string or a text to
     * show in a toast.
     */
    private static final int MSG_PAY_RESULT = 1;
    private static final int MSG_CHECK_RESULT = 2;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAY_RESULT:

                    PayResult payResult = new PayResult((String) msg.obj);

                    payResult.getResult(); // 同步返回需要验证的信息

                    // Statuses map to listener codes: "9000" gives 100009, "8000" is reported as
                    // waiting with 1000011, and every other status, null included, gives 1000010.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功

                    if (TextUtils.equals(resultStatus, "9000")) {
                        notifyListeners(100009, "pay success!");

                    } else if (TextUtils.equals(resultStatus, "8000")) {

                        notifyListeners(1000011, "pay wait...");
                    } else {

                        notifyListeners(1000010, "pay fail!");
                    }
                    break;

                case MSG_CHECK_RESULT:

                    // obj is joined by string concatenation, so a null obj shows as "null".
                    GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "检查结果为：" + msg.obj);
                    break;

                default:
                    break;
            }
        }
    };

    private AliPayManager() {

    }

    /**
     * Calls onPayResult with the same code and message on each ResultListener the SDK returns for
     * this class, one after another on the handler's thread.
     */
    private void notifyListeners(int code, String msg) {

        for (Iterator<ResultListener> iterator = GalvaFenGameSDK.getInstance().getOrCreateListeners(ResultListener.class).iterator(); iterator.hasNext();) {
            ResultListener listener = iterator.next();
            listener.onPayResult(code, msg);
        }
    }

    /**
     * Creates the manager on the first call and returns that same object afterwards, so there is
     * one handler for all payments.
     */
    public static AliPayManager getInstance() {
        if (instance == null) {
            instance = new AliPayManager();
        }
        return instance;
    }

    public void pay(final String orderInfo) {

        // 完整的符合支付宝参数规范的订单信息

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(GalvaFenGameSDK.getInstance().getContext());
                // 调用支付接口，获取支付结果
                String result = alipay.pay(orderInfo, true);

                // The result goes through the handler instead of calling listeners here, so
                // listeners run on the handler's thread rather than on this worker thread.
                Message msg = new Message();
                msg.what = MSG_PAY_RESULT;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * create the order info. 创建订单信息
     */
    public String buildOrderInfo(String partner, String seller, String subject, String body, String price, String callbackUrl) {
        // 合作者身份ID

        String orderInfo = "partner=" + "\"" + partner + "\"";

        // 卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + seller + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + generateOutTradeNo() + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + callbackUrl + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=" + "\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=" + "\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=" + "\"utf-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=" + "\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        orderInfo += "&return_url=\"m.alipay.com\"";

        // The result is key="value" pairs joined by & in the order above, with inputs inserted as
        // given; each call draws a new out_trade_no.
        return orderInfo;
    }

    /**
     * get the out_trade_no for an order. 获取外部订单号
     *
     */
    public String generateOutTradeNo() {
        // 订单号，此处用时间加随机数生成
        String key = new SimpleDateFormat("MMddHHmmss", Locale.getDefault()).format(new Date());
        // Example: at 12:30:45 on 3 July the stamp is 0703123045; if nextInt gives -1234567890 the
        // joined text is 0703123045-1234567890, and its first 15 characters, 0703123045-1234,
        // become the number.
        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }

    /**
     * 构造签名类型参数
     *
     * @param signType 签名类型
     */
    public String buildSignType(String signType) {
        // For signType RSA this gives sign_type="RSA", in the same quoted form as the pairs from
        // buildOrderInfo.
        return "sign_type=" + "\"" + signType + "\"";
    }
}
