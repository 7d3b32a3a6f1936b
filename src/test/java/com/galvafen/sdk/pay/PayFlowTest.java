/*
 * Drives GalvaFenGameSDK.pay end to end under Robolectric against a BackendStub started for each
 * test. startGame resets the process-wide callback so that GAME_CALLBACK records this class's
 * events. startPay builds the pay activity from the intent pay() starts, and clickPay picks a
 * method and presses pay. The test then checks the stub's recorded create-order forms, the result
 * dialog's status and the onPayResult code. PayTaskAnswer decides whether the Alipay task reports
 * paid, and WeChat's answers are sent through the OpenSDK channel by hand. Every test but the
 * logged-out one logs in first, and closePay destroys the pay screen after each test and between
 * rounds.
 */
package com.galvafen.sdk.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTaskAnswer;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.IGalvaFenSDKCallBack;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.GalvaFenGameConfig;
import com.galvafen.sdk.common.SdkCallbackHandler;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.impl.util.PayCallback;
import com.galvafen.sdk.model.PayParams;
import com.galvafen.sdk.p.view.activity.GalvaFenPayActivity;
import com.galvafen.sdk.p.view.control.AmountGridView;
import com.galvafen.sdk.presentation.view.pay.PayResultDialog;
import com.galvafen.sdk.ui.model.PayType;
import com.galvafen.sdk.widget.SDKSettingMgr;
import com.galvafen.stub.BackendStub;
import com.priravex.bsjs.csj.mc.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.galvafen.LooperWait.idle;
import static com.galvafen.LooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A game pays through GalvaFenGameSDK.pay and gets onPayResult. */
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {
    /**
     * Started afresh in startGame; it records each request so tests can read the forms the SDK
     * sent.
     */
    private BackendStub stub;
    private Activity game;
    /** What the game was told. */
    private static final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Records only what the tests assert on, as "kind:code" strings.
     */
    private static final IGalvaFenSDKCallBack GAME_CALLBACK = new IGalvaFenSDKCallBack() {
        public void onInitResult(int code, String msg) { events.add("init:" + code); }
        public void onLoginResult(int code, String msg, String openId, String token, boolean prev) { events.add("login:" + code); }
        public void onLogoutResult(int code, String msg) { events.add("logout:" + code); }
        public void onExitResult(int code) { }
        public void onPayResult(int code, String msg) { events.add("pay:" + code); }
        public void onServerListResult(int code, String msg, String json) { }
        public void onAntiAddictionResult(int code, String msg, int left) { }
    };
    /**
     * Set by startPay; closePay destroys it after each test, and the WeChat test also calls
     * closePay between its rounds.
     */
    private ActivityController<GalvaFenPayActivity> payController;
    private GalvaFenPayActivity pay;

    @Before
    public void startGame() throws Exception {
        stub = BackendStub.start();
        // Static state survives across tests, so Alipay is reset to answer unpaid unless a test
        // sets it to paid.
        PayTaskAnswer.paid(false);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        events.clear();
        // SdkCallbackHandler keeps the first callback of the process: this test's game is the one called
        Field held = SdkCallbackHandler.class.getDeclaredField("sdkCallback");
        held.setAccessible(true);
        held.set(SdkCallbackHandler.getInstance(), null);
        GalvaFenGameSDK.getInstance().init(game, new GalvaFenGameConfig(), GAME_CALLBACK);
        // The pay screen lists methods from these settings, so init must finish loading them
        // first.
        waitFor(() -> SDKSettingMgr.getInstance().getApiResponseStatus() == SDKSettingMgr.ApiResponseStatus.RESPONSE_SUCCESS);
        // Patched only when absent, so a response that does list types is left as it is;
        // expectedMethods follows either case.
        if (SDKSettingMgr.getInstance().getGlobalSDKSetting().getPayType() == null) {
            // the settings stand-in names no payType (that gives Alipay + e-bank only): offer WeChat too
            SDKSettingMgr.getInstance().getGlobalSDKSetting().setPayType(
                    "[{\"value\":\"alipay_app\",\"name\":\"Alipay\"},{\"value\":\"ebank_h5\",\"name\":\"E-bank\"},"
                    + "{\"value\":\"wechat_app\",\"name\":\"WeChat\"}]");
        }
    }

    @After
    public void closePay() {
        if (payController != null) {
            payController.pause().stop().destroy();
        }
    }

    private void login() {
        // Logs in without a form, then waits for login code 1.
        GalvaFenGameSDK.getInstance().silenceLogin();
        waitFor(() -> events.contains("login:1"));
    }

    /**
     * fixed chooses a set price rather than an amount picked on screen, and cents is that price,
     * e.g. 600 shown as ¥ 6.0 and sent as money=600. nanoTime gives each order a new id.
     */
    private static PayParams params(boolean fixed, int cents) {
        PayParams p = new PayParams();
        p.setOrderID("cp-" + System.nanoTime());
        p.setExtension("ext-1");
        p.setPrice(cents);
        p.setServerID("s1");
        p.setServerName("Server 1");
        p.setProductId("gem60");
        p.setProductName("60 gems");
        p.setProductDesc("a bag of gems");
        p.setFixedPay(fixed);
        return p;
    }

    /** pay() as the game calls it; opens the pay screen it started, or returns null. */
    private GalvaFenPayActivity startPay(PayParams p) {
        GalvaFenGameSDK.getInstance().pay(p);
        // Lets pay() finish its main-looper work so the started intent can be read.
        idle();
        Intent started;
        // Drains the started intents, skipping any that are not the pay screen; returns null when
        // pay() started none, as when logged out.
        while ((started = shadowOf(game).getNextStartedActivity()) != null) {
            if (GalvaFenPayActivity.class.getName().equals(started.getComponent().getClassName())) {
                payController = Robolectric.buildActivity(GalvaFenPayActivity.class, started).setup();
                pay = payController.get();
                idle();
                return pay;
            }
        }
        return null;
    }

    private <T extends View> T view(String id) {
        return pay.findViewById(GalvaFenResourceUtils.getId(pay, id));
    }

    private void clickPay(String method) {
        ListView methods = view("xy_pay_method_list");
        int i = 0;
        // Compares by identity with the enum constant the adapter holds.
        while (methods.getAdapter().getItem(i) != PayType.valueOf(method)) {
            i++; // runs past the list (and throws) if the method isn't offered
        }
        // A null view is enough for performItemClick to select row i as a tap would; the pay
        // button then sends the order.
        methods.performItemClick(null, i, i);
        view("xy_pay_goto_pay").performClick();
    }

    private Map<String, String> lastOrder() {
        List<BackendStub.Received> orders = stub.receivedOn(Constant.SDK.URL.CREATE_PAY_ORDER);
        // The form fields of the latest create-order request, or null when none was sent.
        return orders.isEmpty() ? null : orders.get(orders.size() - 1).form;
    }

    /** Waits for the result dialog, checks its status text, confirms it and expects onPayResult(code). */
    private void confirmResult(String status, int code) {
        // Order creation and the payment answer are asynchronous, so this waits until the newest
        // dialog is the result dialog and is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayResultDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(status, ((TextView) dialog.findViewById(GalvaFenResourceUtils.getId(pay, "xyw_pay_reslut_statu_tv"))).getText().toString());
        dialog.findViewById(GalvaFenResourceUtils.getId(pay, "xy_pay_reslut_bt")).performClick();
        waitFor(() -> events.contains("pay:" + code));
        // Confirming the dialog also finishes the pay screen.
        assertTrue(pay.isFinishing());
    }

    @Test
    public void job1_notLoggedInOpensNothing() {
        GalvaFenGameSDK.getInstance().logout();
        waitFor(() -> events.contains("logout:1"));
        // Without a session pay() starts no screen, so startPay returns null.
        assertNull(startPay(params(true, 600)));
    }

    @Test
    public void job1_fixedAlipayUnpaidEndsInFailure() {
        login();
        // Counted before paying so that the wait below detects a new order rather than an earlier
        // one.
        int before = stub.receivedOn(Constant.SDK.URL.CREATE_PAY_ORDER).size();
        assertTrue(startPay(params(true, 600)) != null);
        // 600 cents shown in yuan with one decimal.
        assertEquals("¥ 6.0", ((TextView) view("xy_pay_amount")).getText().toString());
        assertEquals("60 gems", ((TextView) view("xy_pay_game_name")).getText().toString());
        assertEquals("a bag of gems", ((TextView) view("xy_pay_game_des")).getText().toString());
        ListView methods = view("xy_pay_method_list");
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < methods.getAdapter().getCount(); i++) {
            shown.add(methods.getAdapter().getItem(i));
        }
        // The offered methods must match the configured types in the same order.
        assertEquals(expectedMethods(), shown);

        clickPay("ALIPAY");
        waitFor(() -> stub.receivedOn(Constant.SDK.URL.CREATE_PAY_ORDER).size() > before);
        Map<String, String> order = lastOrder();
        assertEquals("alipay_app", order.get("payment_type"));
        assertEquals("600", order.get("money"));
        assertEquals(GalvaFenGameSDK.getInstance().getSdkUserId(), order.get("user_id"));
        // startGame left PayTaskAnswer unpaid, so the Alipay task fails and the game gets 1000010.
        confirmResult("交易失败", 1000010);
        // The Alipay order string carries yuan with two decimals: 600 cents become total_fee=6.00.
        assertTrue(PayTaskAnswer.lastOrderInfo().contains("total_fee=6.00"));
    }

    /** The methods the settings' payType names, or Alipay + e-bank when it names none. */
    private static List<Object> expectedMethods() {
        String payType = SDKSettingMgr.getInstance().getGlobalSDKSetting().getPayType();
        // null, an empty string and an empty JSON array all fall back to the same two methods.
        if (payType == null || payType.isEmpty() || "[]".equals(payType)) {
            return Arrays.<Object>asList(PayType.ALIPAY, PayType.EBANK);
        }
        List<Object> out = new ArrayList<>();
        for (Object o : JSON.parseArray(payType)) {
            out.add(PayType.fromCode(((JSONObject) o).getString("value")));
        }
        return out;
    }

    @Test
    public void alipayPaidStatusEndsInSuccess() {
        login();
        startPay(params(true, 600));
        // Set after the screen opens but before the click; it changes only what the Alipay task
        // answers.
        PayTaskAnswer.paid(true);
        clickPay("ALIPAY");
        confirmResult("交易成功", 100009);
    }

    @Test
    public void fixedPayPriceInYuanOrdersItsCents() {
        login();
        startPay(params(true, 600));
        // showFixedPay takes yuan as text; 19.99 is shown as given and ordered as 1999 cents.
        pay.showFixedPay("19.99");
        idle();
        assertEquals("¥ 19.99", ((TextView) view("xy_pay_amount")).getText().toString());
        clickPay("ALIPAY");
        confirmResult("交易失败", 1000010);
        assertEquals("1999", lastOrder().get("money"));
    }

    @Test
    public void orderRefusedByBackendReportsFailure() {
        login();
        // The backend refuses a price of 0; its message is shown as a toast and the game gets the
        // failure code.
        startPay(params(true, 0));
        clickPay("ALIPAY");
        waitFor(() -> events.contains("pay:1000010"));
        assertEquals("money must be a positive number of cents", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job2_unfixedAmountPickedOrTyped() {
        login();
        startPay(params(false, 0));
        AmountGridView grid = view("xyw_pay_grid");
        // Taps the second amount tile, which the order below shows to be 3000 cents.
        grid.performItemClick(null, 1, 1);
        idle();
        // only the tapped amount draws the picked background (the first state of xy_pay_amount_item_bg)
        for (int i = 0; i < grid.getChildCount(); i++) {
            StateListDrawable background = (StateListDrawable) grid.getChildAt(i).getBackground();
            // A tile counts as picked when its selector's current drawable is state 0; only tile 1
            // may be.
            assertEquals("item " + i, i == 1, background.getCurrent() == background.getStateDrawable(0));
        }
        int before = stub.receivedOn(Constant.SDK.URL.CREATE_PAY_ORDER).size();
        clickPay("ALIPAY");
        // Waits for exactly one more order so that the second order later is told apart from this
        // one.
        waitFor(() -> stub.receivedOn(Constant.SDK.URL.CREATE_PAY_ORDER).size() == before + 1);
        assertEquals("3000", lastOrder().get("money"));

        // getView at position 6 gives the typed-amount field; its text is what the next orders
        // use.
        EditText custom = grid.getAdapter().getView(6, null, grid).findViewById(GalvaFenResourceUtils.getId(pay, "xyw_amount_pay_et"));
        custom.setText("88");
        // Typing and then clearing leaves no amount, so pressing pay only shows the prompt toast
        // and sends no order.
        custom.setText("");
        clickPay("ALIPAY");
        waitFor(() -> "请您选择或者输入一个金额".equals(ShadowToast.getTextOfLatestToast()));
        custom.setText("88");
        clickPay("ALIPAY");
        waitFor(() -> stub.receivedOn(Constant.SDK.URL.CREATE_PAY_ORDER).size() == before + 2);
        // 88 yuan typed becomes 8800 cents.
        assertEquals("8800", lastOrder().get("money"));
    }

    @Test
    public void job3_webPayPageCallsBridge() throws Exception {
        login();
        startPay(params(true, 1200));
        clickPay("EBANK");
        // The web view appears only after the order for the web method has come back.
        waitFor(() -> pay.findViewById(GalvaFenResourceUtils.getId(pay, "xy_pay_webview")) != null);
        assertEquals("ebank_h5", lastOrder().get("payment_type"));
        WebView web = view("xy_pay_webview");
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(Constant.DomainUniSDK + "/order/webpay?order_no="));
        // The WebView runs no scripts, so the page is fetched over HTTP to check that it calls the
        // bridge.
        String page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        assertTrue(page, page.contains("window.xiyousdk.payCallback("));
        // The order number is everything after the first '='; the prefix check shows it is the
        // URL's only parameter.
        String orderNo = url.substring(url.indexOf('=') + 1);
        // Robolectric's WebView runs no JS: call the bridge as the page's "Pay" button does
        ((PayCallback) shadowOf(web).getJavascriptInterface("xiyousdk")).payCallback("{\"status\":\"success\",\"order_no\":\"" + orderNo + "\"}");
        confirmResult("交易成功", 100009);
    }

    @Test
    public void job4_weChatNotInstalledShowsToast() {
        login();
        startPay(params(true, 600));
        clickPay("WXPAY");
        waitFor(() -> "wechat_app".equals(lastOrder().get("payment_type"))
                && "您尚未安装\"微信App\",请先安装后再返回支付".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void job4_weChatAnswerEndsInItsResult() {
        login();
        // WeChat's errCode, the result dialog's status, the game's onPayResult code
        Object[][] answers = {{0, "交易成功", 100009}, {-2, "交易失败", 1000012}, {-5, "交易失败", 1000010}};
        for (Object[] answer : answers) {
            // Destroys the previous round's screen before a new one opens.
            closePay();
            startPay(params(true, 600));
            // Counted first because every round shows the same toast text, so only a higher count
            // marks this round's toast.
            int toasts = ShadowToast.shownToastCount();
            clickPay("WXPAY");
            // WeChat isn't installed here: the order ends at its toast, and the pay screen waits for WeChat's answer
            waitFor(() -> ShadowToast.shownToastCount() > toasts
                    && "您尚未安装\"微信App\",请先安装后再返回支付".equals(ShadowToast.getTextOfLatestToast()));
            // WeChat's part: it answers through the OpenSDK's channel, from its own package
            PayResp resp = new PayResp();
            resp.errCode = (Integer) answer[0];
            MMessageActV2.Args args = new MMessageActV2.Args();
            args.bundle = new Bundle();
            resp.toBundle(args.bundle);
            // The OpenSDK channel's token key and value, put into the bundle that carries the
            // answer.
            args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
            args.targetPkgName = pay.getPackageName();
            args.targetClassName = WXPayEntryActivity.class.getName();
            // The wrapper reports the sender's package as WeChat's, so the message is sent as if
            // from that app.
            assertTrue(MMessageActV2.send(new ContextWrapper(game) {
                @Override
                public String getPackageName() {
                    return "com.tencent.mm";
                }
            }, args));
            Intent sent = shadowOf(game).getNextStartedActivity();
            // The entry activity must be exported so another app can start it.
            assertTrue(game.getPackageManager().resolveActivity(sent, 0).activityInfo.exported);
            // The entry activity passes the answer on and finishes at once; the pay screen then
            // shows the result dialog.
            assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, sent).setup().get().isFinishing());
            confirmResult((String) answer[1], (Integer) answer[2]);
        }
    }

    @Test
    public void job5_backOnRootAsksThenCancels() {
        login();
        startPay(params(true, 600));
        pay.onBackPressed();
        // Back on the first page asks before cancelling instead of closing.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals("您的订单尚未支付，是否取消支付？", shadowOf(ask).getMessage().toString());
        // The game hears nothing until the question is answered.
        assertFalse(events.contains("pay:1000012"));
        // The negative button cancels, so the game gets 1000012 and the pay screen finishes.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        waitFor(() -> events.contains("pay:1000012"));
        assertTrue(pay.isFinishing());
    }
}
