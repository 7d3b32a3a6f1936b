/*
 * Runs the payment screen: an intent extra picks a fixed-price or open-amount pay fragment, and
 * createOrder posts the order to the server once a pay type is chosen. The order is then sent to
 * Alipay, WeChat Pay or an in-app web page, possibly after a real-name auth screen. fragmentStack
 * mirrors the fragments shown in the main view so back presses and auth callbacks can return to
 * the one below. orderParams is stored by createOrder's callback and read later by handleOrder
 * from showAuthFragment, attachFragment and refresh, so those calls rely on an order response
 * already being stored. Payment results come back through onPayResult, which shows a result
 * dialog.
 */
package com.galvafen.sdk.p.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.impl.util.ResultListener;
import com.galvafen.sdk.model.bean.SDKSetting;
import com.galvafen.sdk.pay.view.callback.ActionListener;
import com.galvafen.sdk.pay.view.callback.FragmentCallback;
import com.galvafen.sdk.presentation.view.pay.PayResultDialog;
import com.galvafen.sdk.ui.model.AliPayManager;
import com.galvafen.sdk.ui.model.PayType;
import com.galvafen.sdk.ui.model.WeChatPayManager;
import com.galvafen.sdk.p.view.GalvaFenBaseActivity;
import com.galvafen.sdk.p.view.GalvaFenBaseFragment;
import com.galvafen.sdk.p.view.fragment.GalvaFenPayFragment;
import com.galvafen.sdk.p.view.fragment.GalvaFenPayUnFixedFragment;
import com.galvafen.sdk.p.view.fragment.GalvaFenWebPayFragment;
import com.galvafen.sdk.p.view.fragment.identity.IdentityAuthFragment;
import com.galvafen.sdk.ui.view.widget.TokenStore;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;
import com.galvafen.sdk.widget.SDKSettingMgr;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Serves as both the SDK result listener and the callback for the identity auth fragment. Every
 * screen it shows goes into the view with id xy_main_view.
 */
public class GalvaFenPayActivity extends GalvaFenBaseActivity implements ResultListener, FragmentCallback {
    /**
     * The server's create-order response, with the chosen PayType added under "paymentType". It is
     * null until createOrder succeeds.
     */
    private JSONObject orderParams;

    /**
     * Built once in onCreate by initCancelDialog. showUnpaidDialog dereferences it without a null
     * check.
     */
    private AlertDialog unpaidDialog;

    /**
     * Codes returned by getAuthType. Only authRealNameType leads showAuthFragment to open the auth
     * screen; the other two go straight to payment.
     */
    private final int authPhoneType = 2;
    private final int authIdCardType = 4;
    private final int authRealNameType = 6;

    /**
     * Fragments in display order, with the last one on top. Each show method appends to it;
     * onBackPressed, attachFragment and refresh pop from it; finish and onConfigurationChanged
     * clear it.
     */
    public List<GalvaFenBaseFragment> fragmentStack = new ArrayList<GalvaFenBaseFragment>();

    /**
     * Recharge real-name mode from the global SDK setting, copied when an order response arrives.
     * refresh reads it to decide whether payment may continue after the auth screen; it stays 0
     * until then.
     */
    private int realNameMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so payment results reach onPayResult. It is removed in onDestroy.
        GalvaFenGameSDK.getInstance().addListener(ResultListener.class, this);
        setContentView(GalvaFenResourceUtils.getLayout(this, "xy_activity_pay_layout"));
        //显示支付界面
        if (getIntent().getBooleanExtra("galvafen_key_is_fixed_pay", false)) {
            showFixedPay(null);
        } else {
            showUnFixedPay();
        }

        // Built here so that it exists before any back press can reach showUnpaidDialog.
        initCancelDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * price is a decimal amount string. When it is null or empty, any money extra already in the
     * intent is kept. All intent extras are passed to the fragment as its arguments.
     */
    public void showFixedPay(String price) {
        GalvaFenPayFragment payFragment = new GalvaFenPayFragment();
        if (!TextUtils.isEmpty(price)) {
            // Scales by 100 and rounds to the nearest cent, e.g. "19.99" becomes 1999. The result is
            // stored as an int extra, as the pay screen and createOrder read it.
            int realPrice = (int) Math.round(Double.valueOf(price) * 100);
            getIntent().putExtra("galvafen_key_money", realPrice);
        }

        payFragment.setArguments(getIntent().getExtras());
        // replace swaps what is shown, but the old fragment stays in fragmentStack so a back press
        // can restore it. commitAllowingStateLoss lets the commit go through even after the
        // activity's state has been saved.
        getSupportFragmentManager().beginTransaction().replace(GalvaFenResourceUtils.getId(this, "xy_main_view"), payFragment).commitAllowingStateLoss();
        fragmentStack.add(payFragment);
    }

    public void showUnFixedPay() {
        // Unlike the fixed screen, this fragment gets no arguments.
        GalvaFenPayUnFixedFragment payFragment = new GalvaFenPayUnFixedFragment();
        getSupportFragmentManager().beginTransaction().replace(GalvaFenResourceUtils.getId(this, "xy_main_view"), payFragment).commitAllowingStateLoss();
        fragmentStack.add(payFragment);
    }

    /**
     * Called by handleOrder with the order's url, encoded query string and HTTP method.
     */
    public void showWebPay(String url, String params, String method, PayType payType) {
        GalvaFenWebPayFragment payFragment = GalvaFenWebPayFragment.newInstance(this, url, params, method, payType);
        getSupportFragmentManager().beginTransaction().replace(GalvaFenResourceUtils.getId(this, "xy_main_view"), payFragment).commitAllowingStateLoss();
        fragmentStack.add(payFragment);
    }


    /**
     * isClose controls whether the auth screen offers a close button. If the saved token already
     * carries phone or id-card auth, no screen is shown and the stored order is paid at once.
     */
    public void showAuthFragment(boolean isClose) {
        int authType = getAuthType();
        if (authType != authRealNameType) {
            handleOrder(orderParams);
        } else {
            boolean isLawAvailable = true;
            Bundle param = new Bundle();
            param.putInt("Fragment:param:auth:type", authRealNameType);
            param.putBoolean("Fragment:param:auth:nav:back", false);
            param.putBoolean("Fragment:param:auth:nav:close", isClose);
            param.putBoolean("Fragment:param:auth:show:law", isLawAvailable);
            IdentityAuthFragment authFragment = IdentityAuthFragment.newInstance(this);
            authFragment.setListener(this);
            authFragment.registerForBackPress(new ActionListener() {
                @Override
                public void onAction() {
                    onBackPressed();
                }
            });
            authFragment.setArguments(param);
            // add is used rather than replace, so the pay fragment stays underneath the auth
            // screen.
            getSupportFragmentManager().beginTransaction().add(GalvaFenResourceUtils.getId(this, "xy_main_view"), authFragment).commitAllowingStateLoss();
            fragmentStack.add(authFragment);
        }
    }


    /**
     * Reads the saved token JSON. A non-empty auth_phone gives 2. Otherwise a non-empty
     * auth_idcard gives 4. Otherwise, or when no JSON is stored, the result is 6. Example:
     * {"auth_phone":"","auth_idcard":"x"} gives 4.
     */
    private int getAuthType() {
        int authType = authRealNameType;
        org.json.JSONObject json = TokenStore.loadJson();
        if (json != null) {
            // org.json's optString returns "" for a missing key, so an absent key counts as empty.
            String phone = json.optString("auth_phone");
            if ("".equals(phone) || phone == null) {
                String idCard = json.optString("auth_idcard");
                if (!"".equals(idCard) && idCard != null) {
                    authType = authIdCardType;
                }
            } else {
                authType = authPhoneType;
            }
        }
        return authType;
    }

    @Override
    public void finish() {
        super.finish();
        fragmentStack.clear();
        overridePendingTransition(-1, -1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GalvaFenGameSDK.getInstance().removeListener(ResultListener.class, this);
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard first so it does not stay open over the screen shown next.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // The top fragment is asked to intercept only when more than one fragment is stacked. A
        // single pay fragment brings up the cancel-confirmation dialog. An empty stack, or a
        // single fragment of another kind, does nothing. super.onBackPressed is never called, so a
        // back press never closes the activity by itself.
        if (fragmentStack.size() > 1 && fragmentStack.get(fragmentStack.size() - 1).shouldInterceptBackPress()) {
            // the top fragment handles the back press itself
        } else if (fragmentStack.size() <= 1) {
            if (fragmentStack.size() == 1
                    && (fragmentStack.get(0) instanceof GalvaFenPayFragment || fragmentStack.get(0) instanceof GalvaFenPayUnFixedFragment)) {
                showUnpaidDialog();
            }
        } else {
            // Shows the second-to-last fragment again and drops the top entry, so each back press
            // steps down one level.
            Fragment previousFragment = fragmentStack.get(fragmentStack.size() - 2);
            getSupportFragmentManager().beginTransaction().replace(GalvaFenResourceUtils.getId(this, "xy_main_view"), previousFragment).commitAllowingStateLoss();
            fragmentStack.remove(fragmentStack.size() - 1);
        }
    }


    public void showUnpaidDialog() {
        // Checks isShowing so repeated back presses do not show the dialog again.
        if (!unpaidDialog.isShowing()) {
            unpaidDialog.show();
        }
    }

    /**
     * The positive button only dismisses, leaving the user on the pay screen. The negative button
     * reports code 1000012 through the SDK's onResult and then finishes the activity. A tap
     * outside cannot dismiss it.
     */
    public void initCancelDialog() {
        unpaidDialog = new AlertDialog.Builder(this).setMessage("您的订单尚未支付，是否取消支付？").setPositiveButton("继续支付", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton("取消支付", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                GalvaFenGameSDK.getInstance().onResult(1000012, "pay cancel");
                finish();
            }
        }).create();
        unpaidDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Reads the order fields from intent extras and posts them to CREATE_PAY_ORDER. money is in
     * cents, defaults to 0 when absent, and is sent as a string. Nothing is sent when there is no
     * intent.
     */
    public void createOrder(final PayType payType) {
        if (getIntent() != null) {
            String cpOrderNo = getIntent().getStringExtra("galvafen_key_cp_order_no");
            String currency = getIntent().getStringExtra("galvafen_key_currency");
            String extension = getIntent().getStringExtra("galvafen_key_extension");
            int money = getIntent().getIntExtra("galvafen_key_money", 0);
            String userId = getIntent().getStringExtra("galvafen_key_user_id");
            String serverId = getIntent().getStringExtra("galvafen_key_server_id");
            String serverName = getIntent().getStringExtra("galvafen_key_server_name");
            String productName = getIntent().getStringExtra("galvafen_key_product_name");
            String productDesc = getIntent().getStringExtra("galvafen_key_product_desc");

            BLRequestParam payParam = new BLRequestParam();
            payParam.put("payment_type", payType.getCode());
            payParam.put("cp_order_no", cpOrderNo);
            payParam.put("currency", currency);
            payParam.put("extension", extension);
            payParam.put("money", "" + money);
            payParam.put("user_id", userId);
            payParam.put("server_id", serverId);
            payParam.put("server_name", serverName);
            payParam.put("product_name", productName);
            payParam.put("product_desc", productDesc);

            HttpUtil.getInstance().httpPost(Constant.SDK.URL.CREATE_PAY_ORDER, payParam, new SDKCallback() {
                @Override
                public void onSuccess(Object data) {
                    handleOrderResponse((JSONObject) data);
                }

                public void handleOrderResponse(JSONObject jsonObj) {
                    try {
                        dismissProgressDialog();
                        // The PayType object is put into the JSON so that handleOrder can read it
                        // back with getObject.
                        jsonObj.put("paymentType", payType);
                        orderParams = jsonObj;
                        SDKSetting sdkSetting = SDKSettingMgr.getInstance().getGlobalSDKSetting();
                        if (sdkSetting != null) {
                            realNameMode = sdkSetting.getRechargeRealName();
                            // NO_NEED, unknown modes and a null setting all go straight to
                            // payment. NOT_CLOSE opens the auth screen without a close button, and
                            // CAN_CLOSE opens it with one. Any exception is printed and swallowed,
                            // leaving the current screen in place.
                            switch (realNameMode) {
                                case SDKSetting.PAY_AUTH_STATUS_NO_NEED:
                                    handleOrder(orderParams);
                                    break;
                                case SDKSetting.PAY_AUTH_STATUS_NOT_CLOSE:
                                    showAuthFragment(false);
                                    break;
                                case SDKSetting.PAY_AUTH_STATUS_CAN_CLOSE:
                                    showAuthFragment(true);
                                    break;
                                default:
                                    handleOrder(orderParams);
                                    break;
                            }
                        } else {
                            handleOrder(orderParams);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    dismissProgressDialog();
                    GalvaFenGameSDK.getInstance().onResult(1000010, "get order error!");
                    // Failure is always reported through onResult with 1000010. The server message
                    // is shown as a toast for every code except 104.
                    if (code != 104) {
                        GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), msg);
                    }
                }
            });
        }
    }

    /**
     * Alipay gets the URL-encoded query string and WeChat Pay gets the raw param object. Any other
     * pay type opens the web fragment with url, query string and method. A missing url or method
     * becomes "", and a missing or empty param gives a null query string.
     */
    public void handleOrder(JSONObject orderParams) {
        PayType payType = orderParams.getObject("paymentType", PayType.class);
        //获取param字段
        JSONObject params = null;
        if (orderParams.containsKey("param")) {
            params = orderParams.getJSONObject("param");
        }
        String param = buildQueryString(params, "utf-8");

        String url = "";
        String method = "";
        if (orderParams.containsKey("url")) {
            url = orderParams.getString("url");
        }
        if (orderParams.containsKey("method")) {
            method = orderParams.getString("method");
        }

        if (payType == PayType.ALIPAY) {
            AliPayManager.getInstance().pay(param);
        } else if (payType == PayType.WXPAY) {
            WeChatPayManager.getInstance().pay(params);
        } else {
            showWebPay(url, param, method, payType);
        }

        // The progress dialog appears only for the two app-based payments. It is dismissed in
        // onPayResult.
        if (payType == PayType.ALIPAY || payType == PayType.WXPAY) {
            showProgressDialog(true);
            setProgressCancelable(true);
        }
    }

    /**
     * 构造参数方法
     *
     * @param param
     * @param charset
     * @return 拼接后的参数串，param为空时返回null
     */
    private String buildQueryString(JSONObject param, String charset) {
        // Returns null for null or empty input. Otherwise each key=value pair is joined with "&",
        // with the value URL-encoded. Example: {"a":"1 2","b":"x"} gives "a=1+2&b=x", in the key
        // order of the JSONObject's keySet. An entry that throws an encoding or JSON exception is
        // skipped.
        if (param == null || param.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        Set<String> keySet = param.keySet();
        Iterator<String> it = keySet.iterator();
        while (it.hasNext()) {
            try {
                String key = it.next();
                String value = param.getString(key);
                builder.append(key).append("=").append(URLEncoder.encode(value, charset)).append("&");
            } catch (final UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Removes the "&" left after the last pair.
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    @Override
    public void onPayResult(int code, String msg) {
        dismissProgressDialog();
        //显示结果界面
        PayResultDialog dialog = new PayResultDialog(this, GalvaFenResourceUtils.getStyle(this,  "xy_dialog"));
        dialog.showResult(code, msg);
        dialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Clears the stack and rebuilds the first pay screen. replace removes whatever was in the
        // main view, so any web pay or auth screen is dropped. showFixedPay(null) keeps the money
        // extra set earlier.
        super.onConfigurationChanged(newConfig);
        boolean isFixedPay = getIntent().getBooleanExtra("galvafen_key_is_fixed_pay", false);
        fragmentStack.clear();
        if (isFixedPay) {
            showFixedPay(null);
        } else {
            showUnFixedPay();
        }
    }

    @Override
    public void attachFragment(GalvaFenBaseFragment fragment) {
        Fragment previousFragment = fragmentStack.get(fragmentStack.size() - 2);
        getSupportFragmentManager().beginTransaction().replace(GalvaFenResourceUtils.getId(this, "xy_main_view"), previousFragment).commitAllowingStateLoss();
        fragmentStack.remove(fragment);
        GalvaFenToast.showToastShort(this, "绑定成功");
        handleOrder(orderParams);
    }

    @Override
    public void refresh() {
        if (realNameMode == SDKSetting.PAY_AUTH_STATUS_CAN_CLOSE) {
            Fragment previousFragment = fragmentStack.get(fragmentStack.size() - 2);
            getSupportFragmentManager().beginTransaction().replace(GalvaFenResourceUtils.getId(this, "xy_main_view"), previousFragment).commitAllowingStateLoss();
            fragmentStack.remove(fragmentStack.size() - 1);
            handleOrder(orderParams);
        } else {
            onPayResult(1000010, "pay fail!");
        }
    }
}
