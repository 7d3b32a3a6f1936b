/*
 * Hosts a payment page in a WebView inside GalvaFenPayActivity and turns the page's results into
 * SDK pay-result callbacks. newInstance stores the URL, the parameters, the HTTP method and the
 * pay type, and builds the exit dialog. onCreateView sets up the WebView and loads the page with a
 * strategy chosen by loadPayUrl. The page reports back through a JavaScript bridge, and wallet-app
 * links are handed to Android intents. Leaving by back press or by the bridge goes through
 * popFragment, which relies on the activity's fragmentStack.
 */
package com.galvafen.sdk.p.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.StringUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.impl.util.PayCallback;
import com.galvafen.sdk.impl.util.ResultListener;
import com.galvafen.sdk.ui.model.PayType;
import com.galvafen.sdk.p.view.GalvaFenBaseFragment;
import com.galvafen.sdk.p.view.activity.GalvaFenPayActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : web pay fragment
 */
public class GalvaFenWebPayFragment extends GalvaFenBaseFragment {

    private WebView webView;

    private GalvaFenPayActivity payActivity;

    private String url;

    /**
     * Sent as the raw POST body or appended as a query string, depending on method.
     */
    private String params;

    /**
     * Only the exact string "POST" selects postUrl; any other value, including null, loads by GET.
     */
    private String method;

    private PayType payType;

    private AlertDialog exitDialog;

    public static GalvaFenWebPayFragment newInstance(GalvaFenPayActivity payActivity, String url, String params, String payMethod, PayType payType) {
        GalvaFenWebPayFragment galvaFenWebPayFragment = new GalvaFenWebPayFragment();
        galvaFenWebPayFragment.payActivity = payActivity;
        galvaFenWebPayFragment.params = params;
        galvaFenWebPayFragment.url = url;
        galvaFenWebPayFragment.method = payMethod;
        galvaFenWebPayFragment.payType = payType;
        // The dialog builder needs payActivity, so this call must come after the field is
        // assigned.
        galvaFenWebPayFragment.createExitDialog();
        return galvaFenWebPayFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(GalvaFenResourceUtils.getLayout(payActivity, "xy_fragment_web_pay_layout"), container,false);
        webView = (WebView) view.findViewById(GalvaFenResourceUtils.getId(payActivity, "xy_pay_webview"));
        initWebView();
        loadPayUrl();
        return view;
    }

    private void loadPayUrl() {
        // The WeChat web-pay type ignores method and params. On the KitKat releases matched by
        // isLegacyKitKat, it loads a tiny HTML page under the payment base URL whose script
        // redirects to url. Elsewhere it loads url directly with a Referer header.
        if (payType == PayType.WXWEBPAY){
            if (isLegacyKitKat()) {
                webView.loadDataWithBaseURL("http://pay.sdk-host.example/mobile/mobilesdk.html", "<script>window.location.href=\"" + url + "\";</script>",
                        "text/html", "utf-8", null);
            } else {
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer","http://pay.sdk-host.example/mobile/mobilesdk.html");
                webView.loadUrl(url,extraHeaders);
            }
        }
        else if ("POST".equals(method)){
            if (StringUtils.isEmpty( params)){
                webView.postUrl(url, null);
            }
            else{
                // getBytes uses the platform default charset to encode the body.
                webView.postUrl(url, params.getBytes());
            }
        }
        else{
            if (StringUtils.isEmpty( params)){
                webView.loadUrl(url);
            }
            else{
                // Example: params "a=1&b=2" loads url + "?a=1&b=2"; url must not already carry a
                // query, or a second "?" is added.
                webView.loadUrl(url + "?" + params);
            }
        }
    }

    public void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // From KitKat on, images load automatically and cached content is preferred over the
        // network; older versions turn automatic image loading off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        // The page calls these methods through the global JavaScript object "xiyousdk".
        webView.addJavascriptInterface(new PayCallback() {

            @Override
            @JavascriptInterface
            public void payCallback(String json) {
                LogUtils.d("webpay payCallback====" + json);
                // An empty payload counts as a failure. Otherwise "status" maps success to 100009
                // and wait to 1000011; any other value, a missing key or malformed JSON gives
                // 1000010.
                if(TextUtils.isEmpty(json)){
                    notifyPayResult(1000010,"pay fail!");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String status = jsonObject.getString("status");
                    if("success".equals(status)){
                        notifyPayResult(100009,"pay success!");
                    }
                    else if("wait".equals(status)){
                        notifyPayResult(1000011,"pay wait!");
                    }
                    else{
                        notifyPayResult(1000010,"pay fail!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyPayResult(1000010,"pay fail!");
                }
            }

            @JavascriptInterface
            public void finish() {
                // Closes the whole pay activity without reporting a result.
                payActivity.finish();
            }

            @JavascriptInterface
            public void back() {
                popFragment();
            }
        }, "xiyousdk");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                LogUtils.d("shouldOverrideUrlLoading:"+url);
                // WeChat pay links are opened by an external app, and a toast asks the user to
                // install WeChat if no activity can handle the intent.
                if (url.startsWith("weixin://wap/pay")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        GalvaFenToast.showToastLong(getActivity(), "请安装微信客户端");
                    }
                } else if(url.startsWith("alipays:")||url.startsWith("alipay")){
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if(isLegacyKitKat() == false || payType != PayType.WXWEBPAY){
                    view.loadUrl(url);
                }
                else {
                    return false;
                }
                return true;
            }

        });
    }

    public boolean isLegacyKitKat(){
        // Matches only the exact release strings 4.4.2, 4.4.3 and 4.4.4.
        return "4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE) || "4.4.2".equals(Build.VERSION.RELEASE);
    }

    public void createExitDialog(){
        // The positive button is labelled cancel and only dismisses. The negative button confirms
        // leaving: it pops back and reports 1000011, because the outcome of the payment is
        // unknown.
        exitDialog = new AlertDialog.Builder(payActivity).setMessage("您是否要离开？")
                .setPositiveButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                popFragment();
                                notifyPayResult(1000011, "pay wait...!");
                            }
                        }).create();
        // Touches outside the dialog do not close it, so the user must pick a button.
        exitDialog.setCanceledOnTouchOutside(false);
    }
    private void notifyPayResult(int status, String msgStr) {
        // Every ResultListener registered with the SDK receives the same code and message.
        for (Iterator<ResultListener> iterator = GalvaFenGameSDK.getInstance().getOrCreateListeners(ResultListener.class).iterator(); iterator.hasNext();) {
            ResultListener listener = iterator.next();
            listener.onPayResult(status, msgStr);
        }
    }

    @Override
    public boolean shouldInterceptBackPress() {
        // Consumes every back press and leaves the decision to the exit dialog.
        exitDialog.show();
        return true;
    }
    public void popFragment(){
        // Needs at least two entries in fragmentStack, with this fragment on top; with fewer, get
        // throws IndexOutOfBoundsException.
        Fragment previousFragment = payActivity.fragmentStack.get(payActivity.fragmentStack.size() - 2);
        // commitAllowingStateLoss lets the pop go through even after the activity has saved its
        // state, for example when the bridge calls back late.
        payActivity.getSupportFragmentManager().beginTransaction().replace(GalvaFenResourceUtils.getId(payActivity,"xy_main_view"),previousFragment).commitAllowingStateLoss();
        // 删除当前fragmentStack的栈顶元素Fragment
        payActivity.fragmentStack.remove(this);
    }
}
