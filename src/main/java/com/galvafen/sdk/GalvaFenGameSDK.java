/*
 * Process-wide singleton through which the game drives the SDK: setup, login, payments, server
 * lists, user data, and forwarding of Activity lifecycle events. Configuration lives in the static
 * sdkParams. initAllConfigs fills it from GalvaFenApplication, init later adds the game config and
 * an optional local file, and setUserInfo adds the logged-in user model. The game Activity is held
 * weakly and the result callback is kept from init, so init must run before any call that reports
 * results or needs the Activity. User and payment work is handed to the UserManager and PayManager
 * singletons, while listeners are kept in a registry keyed by interface.
 */
package com.galvafen.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.galvafen.sdk.common.AuthUser;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.IBaseListener;
import com.galvafen.sdk.common.SdkCallbackHandler;
import com.galvafen.sdk.common.GalvaFenGameConfig;
import com.galvafen.sdk.common.bean.UserExtraData;
import com.galvafen.sdk.common.permission.PermissionManager;
import com.galvafen.sdk.common.utils.FileUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.StringUtils;
import com.galvafen.sdk.model.PayManager;
import com.galvafen.sdk.model.PayParams;
import com.galvafen.sdk.model.UserManager;
import com.galvafen.sdk.model.bean.GalvaFenUserModel;
import com.galvafen.sdk.plugins.PluginFactory;
import com.galvafen.sdk.proxy.GameDataProxy;
import com.galvafen.sdk.utils.ComponentFactory;
import com.galvafen.sdk.utils.GalvaFenServerManager;
import com.galvafen.sdk.widget.SDKSettingMgr;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 游戏SDK入口
 */
public class GalvaFenGameSDK {

    /**
     * Created lazily by getInstance on first use; every caller shares this one object.
     */
    private static GalvaFenGameSDK instance;
    /**
     * Shared configuration store, null until initAllConfigs runs; until then the user getters
     * return null and the key getters return an empty string, while getCurrChannel, getCurrFlag
     * and setUserInfo throw.
     */
    private static GalvaFenSDKParams sdkParams;
    /**
     * Fallback returned by getMasterID when the configured MASTER_ID is empty.
     */
    private static final String MASTER_ID_GALVAFEN = "25";

    /**
     * Held weakly so the SDK does not keep a destroyed Activity alive; getContext ends the process
     * if it is gone.
     */
    private WeakReference<Activity> weakActivity;
    private GalvaFenGameConfig mGameConfig;
    /**
     * Game callback stored by init; methods that report results through it assume init has run.
     */
    private IGalvaFenSDKCallBack sdkCallBack;
    private Application mApplication;
    /**
     * Bound to the main looper when the object is built, so the singleton can be created on any
     * thread and still post work to the UI thread.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Registry keyed by listener interface; each value is an ArrayList created on demand by
     * getOrCreateListeners.
     */
    private Map<Class<? extends IBaseListener>, Collection<? extends IBaseListener>> listeners = new HashMap<Class<? extends IBaseListener>, Collection<? extends IBaseListener>>();

    private GalvaFenGameSDK() {
    }

    public static GalvaFenGameSDK getInstance() {
        if (instance == null) {
            instance = new GalvaFenGameSDK();
            LogUtils.i("new GalvaFenGameSDK.....");
        }
        return instance;
    }

    public static final int TYPE_USER = 1;
    public static final int TYPE_PAY = 2;
    public static final int TYPE_VERSION = 3;
    public static final int TYPE_EXTEND = 4;

    public Application getApplication() {
        return mApplication;
    }

    public void setApplication(Application application) {
        this.mApplication = application;
    }

    /**
     * Returns a read-only view of the live list rather than a copy, so dispatch loops cannot
     * change it but see its current contents.
     */
    private <T extends IBaseListener> Collection<T> getListeners(Class<T> tag) {
        return Collections.unmodifiableCollection(getOrCreateListeners(tag));
    }

    /**
     * 初始化sdk自身
     */
    private void initSDKSelf() {
        // Order matters: PermissionManager gets its context before loadLocalConfig checks file
        // permission, and the game config goes into sdkParams before the local file's entries are
        // written in.
        GameDataProxy.getInstance().addTag(1051);
        PermissionManager.getInstance().setContext(getContext());
        sdkParams.addParams(mGameConfig);
        loadLocalConfig();
        LogUtils.i("initSDKSelf config#" + mGameConfig.toString());
        LogUtils.d("initSDKSelf mActivity#" + getContext().toString());
        GameDataProxy.getInstance().init();
        //初始化自身sdk设置
        SDKSettingMgr.getInstance().initSDKSetting(getContext(), new SDKSettingMgr.SettingCallback() {
            @Override
            public void onInitFinished() {
                // Runs only once SDKSettingMgr reports that its settings are loaded, so the
                // connection and the plugins start after that point, not directly from init.
                GameDataProxy.getInstance().wsConnection();
                PluginFactory.getInstance().initPlugins();
            }
        });
    }


    //add and remove listeners
    public <T extends IBaseListener> void addListener(Class<T> clsType, T listener) {
        // ArrayList allows duplicates, so adding the same listener twice makes it receive each
        // event twice.
        Collection<T> targets = getOrCreateListeners(clsType);
        targets.add(listener);
    }

    public void addSDKListener(IGalvaFenSDKListener listener) {
        addListener(IGalvaFenSDKListener.class, listener);
    }

    public void addTokenListener(IGalvaFenTokenListener listener) {
        addListener(IGalvaFenTokenListener.class, listener);
    }

    public void addUserListener(IGalvaFenUserListener listener) {
        addListener(IGalvaFenUserListener.class, listener);
    }

    public <T extends IBaseListener> void removeListener(Class<T> targetTag, T listener) {
        // Removes one matching occurrence by equals; removing from a type with no registrations
        // just creates an empty list.
        Collection<T> targets = getOrCreateListeners(targetTag);
        targets.remove(listener);
    }

    /**
     * Synchronized so that two threads asking for a new type cannot each put their own list and
     * lose registrations; the unchecked cast holds because only this method stores values, and it
     * always keys them by the listener's own type.
     */
    public synchronized <T extends IBaseListener> Collection<T> getOrCreateListeners(Class<T> tag) {
        Collection<T> typeListeners = (Collection<T>) listeners.get(tag);
        if (typeListeners == null) {
            typeListeners = new ArrayList<T>();
            listeners.put(tag, typeListeners);
        }
        return typeListeners;
    }

    public GalvaFenSDKParams getSdkParams() {
        return sdkParams;
    }

    @Deprecated
    public void checkUpdate() {
    }

    //init the SDK and set after login back will ,call
    public void init(Activity context, GalvaFenGameConfig config, IGalvaFenSDKCallBack callBack) {
        // The tag is logged before validation, so it is recorded even when init then throws; null
        // arguments are rejected in the order callback, config, Activity.
        GameDataProxy.getInstance().addTag(1050, true);
        if (callBack == null) {
            throw new NullPointerException("The IGalvaFenSDKCallBack can not be null!");
        }
        if (config == null) {
            throw new NullPointerException("The GalvaFenGameConfig can't be null!");
        }
        if (context == null) {
            throw new NullPointerException("The Activity can't be null!");
        }
        sdkCallBack = callBack;
        weakActivity = new WeakReference<>(context);
        mGameConfig = config;
        // Relies on sdkParams from initAllConfigs, which GalvaFenApplication calls in
        // attachBaseContext; without it addParams throws NullPointerException.
        initSDKSelf();
    }

    /**
     * 初始化配置
     */
    public void initAllConfigs(Context context) {
        // ComponentFactory is initialised before it supplies the configuration; calling this again
        // replaces sdkParams, and with it any user info or file values added since.
        ComponentFactory.getInstance().init(context);
        sdkParams = ComponentFactory.getInstance().getSDKConfigData(context);
    }

    /**
     * 是否处于debug状态
     *
     * @return
     */
    public boolean isDebug() {
        return Constant.isDebug;
    }

    /**
     * 是否是白名单
     *
     * @return
     */
    public boolean isWhiteIP() {
        // Reads the user model stored by setUserInfo, so this is false before login.
        if (sdkParams != null && sdkParams.contains("key_sdk_user_info")) {
            return ((GalvaFenUserModel) sdkParams.getObject("key_sdk_user_info")).isWhiteIP();
        }
        return false;
    }

    //login
    public void login() {
        LogUtils.i("login");
        GameDataProxy.getInstance().addTag(2000, true);
        UserManager.getInstance().login();
    }

    //判断是否支持切换账号功能
    @Deprecated
    public boolean hasSwitchLogin() {
        return UserManager.getInstance().supportsSwitchLogin();
    }

    @Deprecated
    public void switchLogin() {
    }

    /**
     * 账号中心
     */
    public boolean hasAccountCenter() {
        LogUtils.i("hasAccountCenter");
        return UserManager.getInstance().supportsAccountCenter();
    }

    public void showAccountCenter() {
        LogUtils.i("showAccountCenter");
        UserManager.getInstance().showAccountCenter();
    }

    //判断是否支持登出功能
    @Deprecated
    public boolean hasLogout() {
        return UserManager.getInstance().supportsLogout();
    }

    //调用sdk的登出方法
    public void logout() {
        LogUtils.i("logout");
        UserManager.getInstance().logout();
    }

    //退出游戏时需要以下，调用sdk的退出方法
    public void exit() {
        LogUtils.i("exit");
        UserManager.getInstance().exit();
    }

    /**
     * 请求可用服务器列表，需先登录
     */
    public void requestAvailableServer() {
        LogUtils.i("requestAvailableServer");
        // A null user id means setUserInfo has not stored a model yet; the game then gets error
        // 1000025 through its callback and no request is sent.
        if (getInstance().getSdkUserId() == null) {
            sdkCallBack.onServerListResult(1000025, "请先登录", "");
            return;
        }
        GameDataProxy.getInstance().addTag(3000, true);
        GalvaFenServerManager.getInstance().requestServers();
    }

    //向游戏发起支付请求
    public void pay(PayParams params) {
        PayManager.getInstance().pay(params);
    }

    //back to game screen if use server selector
    public void onServerResult(int code, String msg, String strRetJson) {
        LogUtils.i("GalvaFenSDK Action onServerResult:code:" + String.valueOf(code) + ";msg:" + msg + " , strRetJson:" + strRetJson);
        // Only code 1 adds the tag; every code is forwarded to the game callback.
        if (code == 1) {
            GameDataProxy.getInstance().addTag(3050, true);
        }
        sdkCallBack.onServerListResult(code, msg, strRetJson);
    }

    //if the action result is show cb msg;else nothing
    public void onResult(int code, String msg) {
        LogUtils.i("GalvaFenSDK Action Result:code:" + String.valueOf(code) + ";msg:" + msg);
        // The shared handler is given the stored callback on every call before dispatching, so it
        // always uses the one set by init.
        SdkCallbackHandler.getInstance().setCallback(sdkCallBack).dispatchCallback(code, msg);
    }


    //getData after onActivityCallBack will be use: getSdkUserID,getOpenId
    public String getSdkUserId() {
        // The three user getters read the model that setUserInfo stores under key_sdk_user_info,
        // and return null before sdkParams exists or before login.
        if (sdkParams == null) {
            return null;
        }
        if (sdkParams.contains("key_sdk_user_info")) {
            return ((GalvaFenUserModel) sdkParams.getObject("key_sdk_user_info")).getSdkUserID();
        }
        return null;
    }

    public String getSdkUserExt() {
        if (sdkParams == null) {
            return null;
        }
        if (sdkParams.contains("key_sdk_user_info")) {
            return ((GalvaFenUserModel) sdkParams.getObject("key_sdk_user_info")).getUserExt();
        }
        return null;
    }

    public String getOpenId() {
        if (sdkParams == null) {
            return null;
        }
        if (sdkParams.contains("key_sdk_user_info")) {
            return ((GalvaFenUserModel) sdkParams.getObject("key_sdk_user_info")).getOpenid();
        }
        return null;
    }

    public String getMasterID() {
        // An empty value falls back to "25"; a value that is 0 after trimming, such as " 0 ",
        // throws RuntimeException; any other value, such as " 7 ", is returned untrimmed. It needs
        // sdkParams set by initAllConfigs.
        String masterID = GalvaFenGameSDK.getInstance().getSdkParams().getString("MASTER_ID");
        if (StringUtils.isEmpty(masterID)) {
            masterID = MASTER_ID_GALVAFEN;
        } else if (masterID.trim().equals("0")) {
            throw new RuntimeException("MASTER cannot be 0");
        }
        return masterID;
    }

    public String getAppId() {
        // Returns an empty string before initAllConfigs, and afterwards whatever getString gives
        // for the key.
        if (sdkParams == null) {
            return "";
        }
        return sdkParams.getString("key_appID");
    }

    public String getAppKey() {
        if (sdkParams == null) {
            return "";
        }
        return sdkParams.getString("key_appKey");
    }

    public String getSecretKey() {
        if (sdkParams == null) {
            return "";
        }
        return sdkParams.getString("key_appSecret");
    }

    /**
     * 获取当前渠道
     *
     * @return
     */
    public int getCurrChannel() {
        if (sdkParams == null) {
            throw new NullPointerException("sdkParams is null!");
        }
        // galvafen_channel has the form channel_flag; for "2001_0" the split gives ["2001", "0"]
        // and this returns 2001. A non-numeric first part makes Integer.valueOf throw
        // NumberFormatException.
        if (!sdkParams.contains("galvafen_channel")) {
            //默认渠道
            return 1000;
        }
        String channelValue = sdkParams.getString("galvafen_channel");
        String[] parts = channelValue.split("_");
        return Integer.valueOf(parts[0]);
    }

    /**
     * 获取敏感标记
     *
     * @return
     */
    public int getCurrFlag() {
        if (sdkParams == null) {
            throw new NullPointerException("sdkParams is null!");
        }
        if (!sdkParams.contains("galvafen_channel")) {
            //默认是安全渠道
            return 1;
        }
        String channelValue = sdkParams.getString("galvafen_channel");
        String[] parts = channelValue.split("_");
        // Without a flag part, as in "2001", the default 1 is returned; for "2001_0" the second
        // part gives 0.
        if (parts.length < 2) {
            return 1;
        }
        return Integer.valueOf(parts[1]);
    }

    public Activity getContext() {
        // A missing or collected Activity does not produce a null result: the method logs a stack
        // trace and ends the process with System.exit(0). So any call that needs the Activity,
        // made before init or after the Activity is gone, terminates the app.
        if (weakActivity == null || weakActivity.get() == null) {
            LogUtils.e("The main actvity was destroyed!");
            LogUtils.e("xy log out :" + Log.getStackTraceString(new Throwable()));
            System.exit(0);
        }
        return weakActivity.get();
    }

    //为了让用户、支付、版本等同时监听一个Activity事件
    public void onStart() {
        LogUtils.i("onStart");
        // The game Activity must call these forwarding methods from its own lifecycle. Each one
        // notifies every IActivityCallback listener first and then GameDataProxy, except
        // onRestart, onNewIntent and onActivityResult, which reach only the listeners.
        for (IActivityCallback listener : getListeners(IActivityCallback.class)) {
            listener.onStart();
        }
        GameDataProxy.getInstance().onStart();
    }

    //for the sdk
    public void onResume() {
        LogUtils.i("onResume");
        for (IActivityCallback listener : getListeners(IActivityCallback.class)) {
            listener.onResume();
        }
        GameDataProxy.getInstance().onResume();
    }

    //for the sdk
    public void onPause() {
        LogUtils.i("onPause");
        for (IActivityCallback listener : getListeners(IActivityCallback.class)) {
            listener.onPause();
        }
        GameDataProxy.getInstance().onPause();
    }

    //for the sdk
    public void onRestart() {
        LogUtils.i("onRestart");
        for (IActivityCallback listener : getListeners(IActivityCallback.class)) {
            listener.onRestart();
        }
    }

    //for the sdk
    public void onStop() {
        LogUtils.i("onStop");
        for (IActivityCallback listener : getListeners(IActivityCallback.class)) {
            listener.onStop();
        }
        GameDataProxy.getInstance().onStop();
    }

    //for the sdk
    public void onNewIntent(Intent intent) {
        LogUtils.i("onNewIntent");
        for (IActivityCallback listener : getListeners(IActivityCallback.class)) {
            listener.onNewIntent(intent);
        }
    }

    //for the sdk
    public void onDestroy() {
        LogUtils.i("onDestroy");
        for (IActivityCallback listener : getListeners(IActivityCallback.class)) {
            listener.onDestroy();
        }
        GameDataProxy.getInstance().onDestroy();
    }

    //for the sdk
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogUtils.i("onActivityResult");
        for (IActivityCallback listener : getListeners(IActivityCallback.class)) {
            listener.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go only to PermissionManager, not to the IActivityCallback listeners.
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //在主线程显示悬浮按钮
    @Deprecated
    public void showFloatMenu() {
        // Needs a live Activity; without one, getContext ends the process.
        getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserManager.getInstance().showFloatMenu();
            }
        });
    }

    //隐藏悬浮按钮
    @Deprecated
    public void hideFloatMenu() {
    }

    /**
     * 是否显示悬浮按钮
     *
     * @return
     */
    public boolean showFloat() {
        // Throws NullPointerException if init has not stored a config.
        return mGameConfig.isShowFloat();
    }

    /**
     * 游戏数据统计传递数据
     *
     * @param userExtraData 必填
     */
    public void submitExtraData(UserExtraData userExtraData) {
        // The same data goes both to the user module and to GameDataProxy's event stream.
        UserManager.getInstance().submitExtraData(userExtraData);
        GameDataProxy.getInstance().addGameDataEvent(userExtraData);
    }

    @Deprecated
    public void realNameRegister() {
    }

    /**
     * 查询防沉迷系统信息
     */
    public void queryAntiAddiction() {
        UserManager.getInstance().queryAntiAddiction();
    }

    /**
     * 平台用户认证
     *
     * @param listener
     */
    public void userAuth(int type, AuthUser.IAuthBindListener listener) {
        // When user auth is unsupported the call does nothing and the listener is never called.
        if (UserManager.getInstance().supportsUserAuth()) {
            UserManager.getInstance().userAuth(type, listener);
        }
    }

    public void queryAuthPhone(AuthUser.IAuthQueryListener listener) {
        if (UserManager.getInstance().supportsQueryUserAuthStatus()) {
            // The two query methods differ only in the code they pass, and both stay silent when
            // status queries are unsupported.
            UserManager.getInstance().queryUserAuthStatus(1048577, listener);
        }
    }

    public void queryAuthID(AuthUser.IAuthQueryListener listener) {
        if (UserManager.getInstance().supportsQueryUserAuthStatus()) {
            UserManager.getInstance().queryUserAuthStatus(1048578, listener);
        }
    }

    public void runOnMainThread(Runnable r) {
        if (mainThreadHandler != null) {
            // mainThreadHandler is set when the object is built, so this branch is taken; post
            // always queues r, so it runs later on the main thread even when the caller is already
            // on it.
            mainThreadHandler.post(r);
        } else {
            getContext().runOnUiThread(r);
        }
    }


    public void setUserInfo(GalvaFenUserModel userModel) {
        if (sdkParams == null) {
            throw new NullPointerException("sdkParams is null!");
        }
        // Token listeners receive the model serialised by fastjson right after it is stored, so
        // getSdkUserId already returns the new id inside their callback.
        sdkParams.mustPut("key_sdk_user_info", userModel);
        for (IGalvaFenTokenListener listener : getListeners(IGalvaFenTokenListener.class)) {
            listener.onTokenCallback(JSON.toJSONString(userModel));
        }
    }

    public void loadLocalConfig() {
        try {
            // Nothing is loaded without file permission or when the file text is empty, and any
            // read or parse exception is logged and swallowed, so init continues.
            if (!PermissionManager.getInstance().hasFilePermission()) {
                return;
            }
            String configText = FileUtils.fileReadToStr(FileUtils.getSecurityPath(getContext(), "config") + File.separator + "config.cr").trim();
            if (StringUtils.isEmpty(configText)) {
                return;
            }
            // Each top-level JSON entry is written into sdkParams under its key; key_isDebugState,
            // if present, also sets the global debug flag that isDebug reads.
            Map<String, Object> fileParams = JSON.parseObject(configText, HashMap.class);
            for (Map.Entry<String, Object> entry : fileParams.entrySet()) {
                getSdkParams().mustPut(entry.getKey(), entry.getValue());
            }
            if (getSdkParams().contains("key_isDebugState")) {
                Constant.isDebug = getSdkParams().getBoolean("key_isDebugState");
            }
            // This tag is logged only when the file was actually applied.
            GameDataProxy.getInstance().addTag(1100, true);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * 调用SDK的静默登录方法
     */
    public void silenceLogin() {
        LogUtils.i("silenceLogin");
        // Logs the same tag as login before handing off to the silent login flow.
        GameDataProxy.getInstance().addTag(2000, true);
        UserManager.getInstance().silenceLogin();
    }
}
