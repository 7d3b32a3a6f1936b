/*
 * Singleton behind the default adapters. It holds the orientation and debug flags, builds intents
 * for the main, pay and user-center screens, runs guest login over HTTP, and manages the exit
 * dialog and floating menu. init must run first, because it loads the flags every launched screen
 * carries and registers the lifecycle and result listeners. A successful login stores the token
 * and reports code 100003, which this class's onResult turns into showing the float menu. The
 * Activity's onDestroy calls release, which drops the SDK listener and the exit dialog.
 */
package com.galvafen.sdk.impl;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.ActivityCallbackAdapter;
import com.galvafen.sdk.IActivityCallback;
import com.galvafen.sdk.IGalvaFenSDKListener;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.GalvaFenSDKParams;
import com.galvafen.sdk.common.AuthUser;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.bean.UserExtraData;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.DeviceUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.StringUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.common.utils.GalvaFenSharedPUtils;
import com.galvafen.sdk.model.PayParams;
import com.galvafen.sdk.model.bean.SDKSetting;
import com.galvafen.sdk.impl.manager.AntiAddictionManager;
import com.galvafen.sdk.impl.manager.AuthManager;
import com.galvafen.sdk.ui.model.PayType;
import com.galvafen.sdk.impl.util.DialogUtils;
import com.galvafen.sdk.p.view.activity.GalvaFenMainActivity;
import com.galvafen.sdk.p.view.activity.GalvaFenPayActivity;
import com.galvafen.sdk.ui.view.widget.FloatServiceManager;
import com.galvafen.sdk.ui.view.widget.MenuActionListener;
import com.galvafen.sdk.ui.view.widget.QqServiceHelper;
import com.galvafen.sdk.ui.view.widget.TokenStore;
import com.galvafen.sdk.proxy.GameDataProxy;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;
import com.galvafen.sdk.widget.SDKSettingMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 对接adapter层统一管理
 */
public class SdkManager implements IGalvaFenSDKListener {

    /**
     * Created lazily by the first getInstance call and kept afterwards; release does not clear it.
     */
    private static SdkManager instance = null;

    /**
     * Both flags are copied from the SDK params in loadParams and added to every intent started
     * through startActivityWithParams. They stay false until init runs.
     */
    private boolean isLandScape; //是否为横屏
    private boolean isDebugState = false; //是否为调试状态
    /**
     * Cache of pay types filled by getPayMethods. A rebuild happens only while this list is empty.
     */
    private ArrayList<PayType> payMethods = new ArrayList<>();
    /**
     * Built on the first exit and reused until release sets it to null, so the cancelable flag
     * from the first build stays in effect.
     */
    private Dialog exitDialog;

    public static SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    private SdkManager() {

    }

    /**
     * 初始化相关参数
     *
     * @param params
     */
    void init(GalvaFenSDKParams params) {
        // Flags load before registerListeners, whose last step reports init success with code
        // 100001.
        loadParams(params);
        registerListeners();
    }

    /**
     * 加载参数
     */
    private void loadParams(GalvaFenSDKParams params) {
        isLandScape = params.getBoolean("key_isLandScape");
        isDebugState = params.getBoolean("key_isDebugState");
    }

    /**
     * 显示退出的Dialog
     *
     * @param isCancel
     */
    private void showExitDialog(boolean isCancel) {
        // Creating and showing the dialog happen on the SDK Activity's UI thread. The request is
        // dropped if that Activity is already finishing, so no window opens on a dying Activity.
        GalvaFenGameSDK.getInstance().getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (GalvaFenGameSDK.getInstance().getContext().isFinishing()) {
                    return;
                }

                // Layout and click handlers are wired only on first creation; later calls just
                // show the existing dialog.
                if (exitDialog == null) {
                    exitDialog = DialogUtils.createStyledDialogWithLayout(GalvaFenGameSDK.getInstance().getContext(),
                            GalvaFenResourceUtils.getLayout(GalvaFenGameSDK.getInstance().getContext(), "xy_dialog_exit_view"));

                    exitDialog.findViewById(GalvaFenResourceUtils.getId(
                            GalvaFenGameSDK.getInstance().getContext(), "xy_btn_cancel")).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismissExitDialog();
                                }
                            });

                    exitDialog.findViewById(GalvaFenResourceUtils.getId(
                            GalvaFenGameSDK.getInstance().getContext(), "xy_btn_confirm")).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Confirm hides the float menu and closes the dialog, then
                                    // reports code -1 with "exit!". Shutting down is left to
                                    // whoever handles that result.
                                    hideFloatMenu();
                                    exitDialog.dismiss();
                                    GalvaFenGameSDK.getInstance().onResult(-1, "exit!");
                                }
                            });
                    // Applied only when the dialog is built. exit passes false, so neither the
                    // back key nor a touch outside the dialog closes it.
                    exitDialog.setCancelable(isCancel);
                }
                exitDialog.show();
            }
        });
    }

    public void dismissExitDialog() {
        // Does nothing when the dialog was never built or is already hidden.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }

    /**
     * 注册Activity生命周期及SDK回调监听
     */
    private void registerListeners() {
        //Activity的各种生命周期回调
        GalvaFenGameSDK.getInstance().addListener(IActivityCallback.class, new ActivityCallbackAdapter() {

            @Override
            public void onResume() {
                super.onResume();
                Log.i("FloatView", "onResume");
                // The float menu comes back on resume only when FloatServiceManager reports it as
                // bound.
                if (FloatServiceManager.getInstance().isBound()) {
                    Log.i("FloatView", "onResume--->show");
                    showFloatMenu();
                }
            }

            @Override
            public void onPause() {
                super.onPause();
                Log.i("FloatView", "onPause");
            }

            @Override
            public void onDestroy() {
                super.onDestroy();
                // Destroying the host Activity triggers release, which drops the SDK listener and
                // the exit dialog tied to that Activity.
                release();
            }

        });

        //SDK回调监听
        GalvaFenGameSDK.getInstance().addSDKListener(this);

        //游戏信息上报
        GameDataProxy.getInstance().addTag(1150, true);
        // Reported only after both listeners are registered.
        GalvaFenGameSDK.getInstance().onResult(100001, "init success!");
    }

    /**
     * 打开SDK的主界面
     */
    public void openMainActivity() {
        Intent intent = new Intent();
        intent.setClass(GalvaFenGameSDK.getInstance().getContext(), GalvaFenMainActivity.class);

        // The SDK Activity is the launch context, and startActivityWithParams adds the orientation
        // and debug extras.
        startActivityWithParams(GalvaFenGameSDK.getInstance().getContext(), intent);
    }

    /**
     * 默认登录游客账号
     */
    public void guestLogin() {
        BLRequestParam param = new BLRequestParam<>();
        // The guest account is keyed by the device's unique ID. The callback gets an empty
        // password, which handleLoginResult stores only for non-guest types.
        param.put("ssid", DeviceUtils.getUniqueID(GalvaFenGameSDK.getInstance().getContext()));

        //注册游客账号
        HttpUtil.getInstance().httpPost(Constant.SDK.URL.ACCOUNT_GUEST_LOGIN, param,
                new LoginCallback(""));
    }

    /**
     * 保存注册时间
     */
    public void saveRegistTime() {
        String registTime = GalvaFenSharedPUtils.getString(GalvaFenGameSDK.getInstance().getContext(),
                "galvafen_key_regist_time", "");
        // Written only once: the first guest login saves the current time in whole seconds, and
        // later calls find the value and keep it. Example: 12345678 ms is stored as "12345".
        if (StringUtils.isEmpty(registTime)) {
            registTime = System.currentTimeMillis() / 1000 + ""; //以此为基准注册时间
            GalvaFenSharedPUtils.putString(GalvaFenGameSDK.getInstance().getContext(),
                    "galvafen_key_regist_time", registTime);
        }

    }

    public void handleLogout() {
        TokenStore.clearToken(); //清除登录信息
        GalvaFenGameSDK.getInstance().onResult(1000016, "logout success!");
    }

    /**
     * Intent=>Activity参数传递
     *
     * @param context
     * @param intent
     */
    public void startActivityWithParams(Context context, Intent intent) {
        // The launched screen receives the values loaded by init here, or false if init has not
        // run.
        intent.putExtra("key_isLandScape", isLandScape);  //是否为横屏
        intent.putExtra("key_isDebugState", isDebugState);  //是否为调试状态

        context.startActivity(intent);

    }

    /**
     * 支付
     *
     * @param payParams
     */
    public void pay(PayParams payParams) {
        // With no SDK user ID, pay only logs a line; no failure result reaches the game.
        if (isLoggedIn()) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("galvafen_key_cp_order_no", payParams.getOrderID());
            // Currency is fixed to CNY, and the price int from PayParams is passed on unchanged.
            bundle.putString("galvafen_key_currency", "CNY");
            bundle.putString("galvafen_key_extension", payParams.getExtension());
            bundle.putInt("galvafen_key_money", payParams.getPrice());
            bundle.putString("galvafen_key_user_id", GalvaFenGameSDK.getInstance().getSdkUserId());
            bundle.putString("galvafen_key_server_id", payParams.getServerID());
            bundle.putString("galvafen_key_server_name", payParams.getServerName());
            bundle.putString("galvafen_key_product_id", payParams.getProductId());
            bundle.putString("galvafen_key_product_name", payParams.getProductName());
            bundle.putString("galvafen_key_product_desc", payParams.getProductDesc());
            bundle.putBoolean("galvafen_key_is_fixed_pay", payParams.isFixedPay());
            // The pay list, cached or freshly built, travels as a Serializable ArrayList.
            bundle.putSerializable("galvafen_key_pay_methods", getPayMethods());
            intent.setClass(GalvaFenGameSDK.getInstance().getContext(), GalvaFenPayActivity.class);
            intent.putExtras(bundle);

            startActivityWithParams(GalvaFenGameSDK.getInstance().getContext(), intent);
        }

    }


    public ArrayList<PayType> getPayMethods() {
        // On a rebuild, the setting's payType JSON is parsed and the list is saved as JSON under
        // galvafen_key_pay_methods. If nothing was parsed, ALIPAY and EBANK are used. Example: a
        // null setting logs an error and yields [ALIPAY, EBANK], and nothing is saved to
        // TokenStore.
        if (payMethods == null || payMethods.isEmpty()) {
            SDKSetting sdkSetting = SDKSettingMgr.getInstance().getGlobalSDKSetting();
            if (sdkSetting != null) {
                //添加用户配置支付方式
                parsePayMethods(sdkSetting.getPayType());
                //记录一份到本地以供使用
                TokenStore.putString("galvafen_key_pay_methods", JSON.toJSONString(payMethods));
            } else {
                LogUtils.e("The SDKSetting is null!" + "Can not get pay method config");
            }

            if (payMethods.isEmpty()) {
                payMethods.add(PayType.ALIPAY);
                payMethods.add(PayType.EBANK);
            }
        }

        return payMethods;
    }

    private void parsePayMethods(String payMethodsStr) {
        List<JSONObject> objects = JSON.parseArray(payMethodsStr, JSONObject.class);
        // A null result from parseArray leaves payMethods unchanged, and the caller's fallback
        // then applies.
        if (objects == null) {
            return;
        }
        PayType payType;
        for (JSONObject object : objects) {
            // A known code maps straight to its PayType. An unknown code yields OTHER, which is
            // filled from the entry's value, name and icon and marked disabled; the entry is
            // skipped if the code or name is empty.
            payType = PayType.fromCode(object.getString("value"));
            if (payType == PayType.OTHER) {
                String code = object.getString("value");
                String name = object.getString("name");
                String icon = object.getString("icon");
                if (StringUtils.isEmpty(code, name)) {
                    continue;
                }
                payType.setCode(code);
                payType.setLabel(name);
                payType.setIconRes(PayType.getIconByChannel(icon));
                payType.setEnabled(false);
            }
            payMethods.add(payType);
        }
    }

    /**
     * 退出
     */
    public void exit() {
        // Exit only shows the dialog; the exit result is reported later by its confirm button.
        showExitDialog(false); //禁用返回键
    }

    /**
     * 角色数据提交
     *
     * @param data
     */
    public void submitExtraData(UserExtraData data) {
        LogUtils.i("用户数据上报，功能暂不支持");
    }

    /**
     * 打开用户中心
     */
    public boolean showAccountCenter() {
        LogUtils.i("用户中心，功能暂不支持");
        return false;
    }

    /**
     * 打开悬浮球
     */
    public void showFloatMenu() {
        Log.i("FloatView", "showFloatMenu");
        // The menu is shown only for a logged-in user whose float service is not unbound. bind
        // receives menuActionListener, so the menu's buttons call back into this class.
        if (!isLoggedIn()) {
            return;
        }
        if (FloatServiceManager.getInstance().isUnbound()) {
            return;
        }
        FloatServiceManager.getInstance().bind(GalvaFenGameSDK.getInstance().getContext(), menuActionListener);
    }

    /**
     * The hide button unbinds the float service. The customer and user buttons open their screen,
     * then call showFloat so the menu stays visible.
     */
    private MenuActionListener menuActionListener = new MenuActionListener() {
        @Override
        public void onHideClick() {
            //点击隐藏
            FloatServiceManager.getInstance().unbind();
        }

        @Override
        public void onCustomerClick() {
            //点击客服
            QqServiceHelper.openCustomerService();
            FloatServiceManager.getInstance().showFloat();
        }

        @Override
        public void onUserClick() {
            //点击用户中心
            openUserCenter();
            FloatServiceManager.getInstance().showFloat();
        }
    };

    /**
     * 关闭悬浮球
     */
    public void hideFloatMenu() {
        Log.i("FloatView", "hideFloatMenu");
        FloatServiceManager.getInstance().removeFloat();
    }

    /**
     * 实名注册
     */
    public void realNameRegister() {
        if (isLoggedIn()) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.setClass(GalvaFenGameSDK.getInstance().getContext(), GalvaFenMainActivity.class);
            // Action 3 asks GalvaFenMainActivity for the real-name flow. openUserCenter uses 4 on
            // the same Activity.
            bundle.putInt("action", 3);
            bundle.putString("galvafen_key_user_id", GalvaFenGameSDK.getInstance().getSdkUserId());
            intent.putExtras(bundle);

            startActivityWithParams(GalvaFenGameSDK.getInstance().getContext(), intent);
        }
    }

    /**
     * 防沉迷查询
     */
    public void queryAntiAddiction(boolean needStartGame) {
        AntiAddictionManager.getInstance().queryAntiAddiction(needStartGame);
    }

    public void queryAntiAddiction() {
        // Same query with needStartGame set to false.
        AntiAddictionManager.getInstance().queryAntiAddiction(false);
    }

    private void release() {
        // Any exception during cleanup is swallowed so that destroy handling does not throw.
        try {
            GalvaFenGameSDK.getInstance().removeListener(IGalvaFenSDKListener.class, instance);
            dismissExitDialog();
            exitDialog = null; // it belongs to the destroyed activity; the next exit builds one
        } catch (Exception ignore) {
            //Ignore
        }
    }

    private boolean isLoggedIn() {
        // A null SDK user ID is the only sign here that no user is logged in.
        if (GalvaFenGameSDK.getInstance().getSdkUserId() == null) {
            LogUtils.i("请先登录！");
            return false;
        }

        return true;
    }

    @Override
    public void onResult(int code, String msg) {
        // Only code 100003, the login success posted by handleLoginResult, is handled; it shows
        // the float menu. Every other code is ignored.
        switch (code) {
            case 100003:
                showFloatMenu();
                break;
            default:
                break;
        }
    }


    /**
     * 切换账号：先注销当前账号，再弹出登录界面
     */
    public void switchLogin() {
        //先注销当前账号
        handleLogout();

        //弹出登录界面
        openMainActivity();
    }

    /**
     * Callback for the login request. The password is saved only for non-guest accounts, and
     * guestLogin passes an empty one.
     */
    private class LoginCallback extends SDKCallback {

        private String password;

        public LoginCallback(String password) {
            this.password = password;
        }

        @Override
        public void onSuccess(Object data) {
            handleLoginResult((JSONObject) data);
        }

        @Override
        public void onFail(int code, String msg) {
            // On failure the token is blanked and 100004 reports the message. A toast also shows
            // it unless the code is 104.
            TokenStore.saveToken(""); //置空token
            GalvaFenGameSDK.getInstance().onResult(100004, msg);
            if (code != 104) {
                GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), msg);
            }
        }

        /**
         * 处理登录结果
         *
         * @param data 实体结果对象
         */
        public void handleLoginResult(JSONObject data) {
            if (data != null) {
                try {
                    String username = "";
                    if (data.containsKey("username")) {
                        username = data.getString("username");
                    }

                    String type = "";
                    if (data.containsKey("type")) {
                        type = data.getString("type");
                    }
                    //type为1代表游客，不记录游客账号密码
                    if ("1".equals(type)) {
                        // Guest path: the registration time is set once, and the stored username
                        // is removed.
                        saveRegistTime();
                        //并删除之前存储的用户名
                        TokenStore.remove("galvafen_key_username");
                    } else {
                        TokenStore.putString("galvafen_key_password", password);
                        TokenStore.putString("galvafen_key_username", username);
                    }

                    //保存登录信息
                    String datastr = data.toString();
                    // The full response JSON is both the saved token and the payload of result
                    // 100003, which in turn shows the float menu through onResult.
                    TokenStore.saveToken(datastr);

                    GameDataProxy.getInstance().addTag(2050, true);
                    GalvaFenGameSDK.getInstance().onResult(100003, datastr);
                } catch (JSONException e) {
                    // A JSONException while reading fields reports 100004 with "login fail!"
                    // before the token is saved, so the stored token is left as it was.
                    LogUtils.e("", e);
                    GalvaFenGameSDK.getInstance().onResult(100004, "login fail!");
                }

            } else {
                GalvaFenGameSDK.getInstance().onResult(100004, "data is null!");
            }
        }

    }

    /**
     * 打开用户中心，无登录信息时打开主界面
     */
    private void openUserCenter() {
        // With no stored token the main screen opens instead. With a token, action 4 asks
        // GalvaFenMainActivity for the user center.
        if (!TokenStore.hasToken()) {
            openMainActivity();
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.setClass(GalvaFenGameSDK.getInstance().getContext(), GalvaFenMainActivity.class);
            bundle.putInt("action", 4);
            bundle.putString("galvafen_key_user_id", GalvaFenGameSDK.getInstance().getSdkUserId());
            intent.putExtras(bundle);

            startActivityWithParams(GalvaFenGameSDK.getInstance().getContext(), intent);
        }
    }

    /**
     * Protected, so classes in this package such as DefaultUserModel can call it. The listener
     * receives AuthManager's result.
     */
    protected void userAuth(int authType, AuthUser.IAuthBindListener listener) {
        AuthManager.getInstance().bindAuth(authType, listener);
    }

    protected void queryUserAuthStatus(int authType, AuthUser.IAuthQueryListener listener) {
        AuthManager.getInstance().queryAuthStatus(authType, listener);
    }
}
