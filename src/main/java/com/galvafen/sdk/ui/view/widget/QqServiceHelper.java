/*
 * Opens a customer-service chat. If none of four known chat-app packages is installed, it shows a
 * long toast with a resource-based hint. Otherwise it launches XYSafeWebViewActivity with a chat
 * address, taken from the customerChatUrl setting in SDKSettingMgr when that setting is present
 * and from the built-in constant if not. All work uses the context held by the GalvaFenGameSDK
 * singleton.
 */
package com.galvafen.sdk.ui.view.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.widget.SDKSettingMgr;

import java.util.List;

public class QqServiceHelper {

    /**
     * Finding any one of these four package names counts as a usable chat client.
     */
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String TIM_PACKAGE = "com.tencent.tim";
    private static final String QQ_LITE_PACKAGE = "com.tencent.qqlite";
    private static final String MOBILE_QQI_PACKAGE = "com.tencent.mobileqqi";

    /**
     * The default chat address, used unless SDK settings supply customerChatUrl.
     */
    public static final String CUSTOMER_CHAT_URL = "http://q.url.cn/YOUR_CHAT_ID?_type=wpa&qidian=true";

    private static boolean isQqInstalled() {
        Context context = GalvaFenGameSDK.getInstance().getContext();
        PackageManager packageManager = context.getPackageManager();
        // Flag 0 asks for basic info on every installed package. A null list yields false, and the
        // loop stops at the first matching name.
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                String packageName = installedPackages.get(i).packageName;
                if (packageName.equals(QQ_PACKAGE)
                        || packageName.equals(TIM_PACKAGE)
                        || packageName.equals(QQ_LITE_PACKAGE)
                        || packageName.equals(MOBILE_QQI_PACKAGE)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void openCustomerService() {
        if (!isQqInstalled()) {
            Toast.makeText(
                    GalvaFenGameSDK.getInstance().getContext(),
                    GalvaFenResourceUtils.getString(
                            GalvaFenGameSDK.getInstance().getContext(),
                            "xy_toast_hit_install_qq_or_tim"),
                    Toast.LENGTH_LONG)
                    .show();
        } else {
            String customerChatUrl = CUSTOMER_CHAT_URL;
            SDKSettingMgr sdkSettingMgr = SDKSettingMgr.getInstance();
            // The setting is read only when hasSupport reports it, so the constant stays as the
            // fallback.
            if (sdkSettingMgr.hasSupport("customerChatUrl")) {
                customerChatUrl = sdkSettingMgr.getSupportString("customerChatUrl");
            }
            Intent intent = new Intent(GalvaFenGameSDK.getInstance().getContext(), XYSafeWebViewActivity.class);
            // The address reaches the web view activity as an extra under its URL_KEY.
            intent.putExtra(XYSafeWebViewActivity.URL_KEY, customerChatUrl);
            GalvaFenGameSDK.getInstance().getContext().startActivity(intent);
        }
    }
}
