/*
 * Forwards login, logout, account, real-name and floating-menu calls to a channel user component
 * from ComponentFactory; each forwarding method does nothing, or returns false, while init has not
 * set that component. Login results take a separate path: handleLogin passes a session id to
 * requestToken, which posts it to the token endpoint, parses the user model, stores it on the SDK
 * and starts an anti-addiction query. handleLogin then reports success or failure through the
 * shared SdkCallbackHandler and updates the logged-in flag kept there.
 */
package com.galvafen.sdk.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.AuthUser;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.SdkCallbackHandler;
import com.galvafen.sdk.common.bean.UserExtraData;
import com.galvafen.sdk.common.utils.ApkInstallStateUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.StringUtils;
import com.galvafen.sdk.common.utils.GalvaFenSharedPUtils;
import com.galvafen.sdk.model.bean.AccessToken;
import com.galvafen.sdk.model.bean.GalvaFenUserModel;
import com.galvafen.sdk.proxy.GameDataProxy;
import com.galvafen.sdk.utils.ComponentFactory;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;

public class UserManager {
    private static UserManager instance = null;
    private IUser userComponent;

    private UserManager() {
    }

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * Taken once when the singleton is built; it supplies the game's callback and the logged-in
     * flag used by handleLogin.
     */
    private SdkCallbackHandler resultHolder = SdkCallbackHandler.getInstance();

    public void init() {
        //初始化用户组件
        userComponent = (IUser) ComponentFactory.getInstance().initComponent(GalvaFenGameSDK.TYPE_USER);
    }

    /**
     * requestToken waits for the HTTP response string, so this method blocks its calling thread
     * until the request ends.
     */
    public void handleLogin(String sid) {
        AccessToken accessToken = UserManager.getInstance().requestToken(sid);
        if (accessToken == null) {
            LogUtils.e("Serious error occurred !! Can not get AccessToken , please check! ");
            // isLoggedIn is read before setLoggedIn, so the callback gets the state from before
            // this attempt; e.g. a failure after an earlier success passes true, and only then
            // does the flag become false.
            resultHolder.getCallback().onLoginResult(0, "Get accessToken error!", "", "", resultHolder.isLoggedIn());
            resultHolder.setLoggedIn(false);
        } else {
            // The floating menu is shown only when the SDK's showFloat setting allows it, and is
            // posted to the UI thread.
            if (GalvaFenGameSDK.getInstance().showFloat()) {
                GalvaFenGameSDK.getInstance().getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GalvaFenGameSDK.getInstance().showFloatMenu();
                    }
                });
            }
            // The open id is sent through wsSend before the game's callback runs.
            JSONObject json = new JSONObject();
            json.put("op_type", 10200);
            json.put("user_id", accessToken.getOpenid());
            GameDataProxy.getInstance().wsSend(json.toJSONString());
            // Same ordering as the failure branch: the callback receives the previous logged-in
            // flag, then it is set to true.
            resultHolder.getCallback().onLoginResult( 1, "Login success", accessToken.getOpenid(), accessToken.getToken(), resultHolder.isLoggedIn());
            GameDataProxy.getInstance().addTag(2200, true);
            resultHolder.setLoggedIn(true);
        }
    }


    /**
     * @param sid
     * @return 请求用户信息
     */
    AccessToken requestToken(String sid) {
        // userModel stays null until parsing succeeds, and each early failure returns null, which
        // handleLogin treats as a failed login; an exception thrown after assignment, such as from
        // the anti-addiction query, is logged but the parsed model is still returned.
        GalvaFenUserModel userModel = null;
        try {
            GameDataProxy.getInstance().addTag(2100, true);
            BLRequestParam httpParam = new BLRequestParam();
            httpParam.put("sid", sid);
            httpParam.put("install_status", ApkInstallStateUtils.getInstallStatusByKey("galvafen:apk:server:status", GalvaFenGameSDK.getInstance().getContext()));
            String resultStr = HttpUtil.getInstance().httpSynPost(Constant.SDK.URL.T_OAUTH_TOKEN, httpParam);
            if (TextUtils.isEmpty(resultStr)) {
                return null;
            }
            JSONObject object = JSONObject.parseObject(resultStr);
            String data = object.getString("data");
            int code = object.getIntValue("status");
            String message = object.getString("message");
            // The reply is read as {"status", "message", "data"}; any status other than 200,
            // including a missing one that getIntValue turns into 0, or an empty data field fails
            // and also deletes the saved galvafen_key_token2 preference.
            if (200 != code || StringUtils.isEmpty(data)) {
                LogUtils.e("get token fail!code:" + code + ",message:" + message);
                GalvaFenSharedPUtils.remove(GalvaFenGameSDK.getInstance().getContext(), "galvafen_key_token2");
                return null;
            }
            // GalvaFenUserModel is returned as the AccessToken, so it must stay a subtype of
            // AccessToken.
            userModel = JSON.parseObject(data, GalvaFenUserModel.class);
            // the model carries the access token, so only the open id is logged
            LogUtils.d("用户信息："+userModel.getOpenid());
            // The model is stored on the SDK before the anti-addiction query starts with
            // needStartGame true; that query is skipped when no user component exists.
            GameDataProxy.getInstance().addTag(2150, true);
            GalvaFenGameSDK.getInstance().setUserInfo(userModel);
            //查询实名认证接口
            UserManager.getInstance().queryAntiAddictionByFlag(true);
        } catch (JSONException e) {
            LogUtils.e("get token result json error!", e);
        } catch (Throwable e) {
            LogUtils.e("get token fail!", e);
        }
        return userModel;
    }

    public void login() {
        // Like the other forwarding calls that touch UI, the component check and call run on the
        // activity's UI thread, not the caller's.
        GalvaFenGameSDK.getInstance().getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == userComponent) {
                    return;
                }
                userComponent.login();
            }
        });
    }

    public void silenceLogin() {
        GalvaFenGameSDK.getInstance().getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == userComponent) {
                    return;
                }
                userComponent.silenceLogin();
            }
        });
    }

    public void logout() {
        GalvaFenGameSDK.getInstance().getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == userComponent) {
                    return;
                }
                userComponent.logout();
            }
        });
    }

    public void switchLogin() {
        // Runs on the caller's thread, as do the supports* checks below, which ask the component
        // by method name.
        if (null == userComponent) {
            return;
        }
        userComponent.switchLogin();
    }

    public boolean supportsSwitchLogin() {
        if (null == userComponent) {
            return false;
        }
        return userComponent.isSupportMethod("switchLogin");
    }

    public boolean supportsAccountCenter() {
        if (null == userComponent) {
            return false;
        }
        return userComponent.isSupportMethod("showAccountCenter");
    }

    public boolean supportsLogout() {
        if (null == userComponent) {
            return false;
        }
        return userComponent.isSupportMethod("logout");
    }

    public void showAccountCenter() {
        GalvaFenGameSDK.getInstance().getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == userComponent) {
                    return;
                }
                userComponent.showAccountCenter();
            }
        });
    }

    public void exit() {
        GalvaFenGameSDK.getInstance().getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == userComponent) {
                    return;
                }
                userComponent.exit();
            }
        });
    }

    public void submitExtraData(UserExtraData userExtraData) {
        // Returning early here also leaves RoleInfoManager's stored role untouched, and PayManager
        // reads the VIP level from it.
        if (null == userComponent) {
            return;
        }
        RoleInfoManager.getInstance().setRoleInfo(
                userExtraData.getServerID(),
                userExtraData.getServerName(),
                userExtraData.getRoleID(),
                userExtraData.getRoleName(),
                userExtraData.getRoleLevel(),
                userExtraData.getVip()
        );
        // Party, profession, gender and friend fields are overwritten with fixed placeholders
        // before the object reaches the component.
        userExtraData.setPartyID("1");
        userExtraData.setPartyName("无");
        userExtraData.setProfessionID("0");
        userExtraData.setProfession("无");
        userExtraData.setGender("无");
        userExtraData.setPartyRoleID("0");
        userExtraData.setPartyRoleName("无");
        userExtraData.setFriendList("无");
        userComponent.submitExtraData(userExtraData);
        // setOpenId runs after the component call returns, so the component sees the object
        // without this open id, while the log line below shows it.
        userExtraData.setOpenId(GalvaFenGameSDK.getInstance().getOpenId());

        LogUtils.i("submitExtraData #" + userExtraData.toString());
    }


    public void queryAntiAddiction() {
        if (null == userComponent) {
            return;
        }
        userComponent.queryAntiAddiction();
    }

    /**
     * Same query as queryAntiAddiction but passes needStartGame; requestToken calls this with true
     * after a successful login.
     */
    public void queryAntiAddictionByFlag(boolean needStartGame) {
        if (null == userComponent) {
            return;
        }
        userComponent.queryAntiAddiction(needStartGame);
    }

    public void userAuth(final int type, final AuthUser.IAuthBindListener authBindListener) {
        // The listener is passed through unchanged; the result reaches it through the component,
        // not through this class.
        GalvaFenGameSDK.getInstance().getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == userComponent) {
                    return;
                }
                userComponent.userAuth(type, authBindListener);
            }
        });
    }

    public void queryUserAuthStatus(int type, AuthUser.IAuthQueryListener authQueryListener) {
        // Unlike userAuth, this runs on the caller's thread.
        if (null == userComponent) {
            return;
        }
        userComponent.queryUserAuthStatus(type, authQueryListener);
    }

    /**
     * 实名制接口
     */
    public void realNameRegister() {
        if (null == userComponent) {
            return;
        }
        userComponent.realNameRegister();
    }

    public boolean supportsUserAuth() {
        if (null == userComponent) {
            return false;
        }
        return userComponent.isSupportMethod("userAuth");
    }

    public boolean supportsQueryUserAuthStatus() {
        if (null == userComponent) {
            return false;
        }
        return userComponent.isSupportMethod("queryUserAuthStatus");
    }

    public void showFloatMenu() {
        // The null check runs on the calling thread before the task is posted with
        // runOnMainThread.
        if (null == userComponent) {
            return;
        }
        GalvaFenGameSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                userComponent.showFloatMenu();
            }
        });
    }

    /**
     * Runs on the caller's thread, not the main thread like showFloatMenu.
     */
    public void hideFloatMenu() {
        if (null == userComponent) {
            return;
        }
        userComponent.hideFloatMenu();
    }
}
