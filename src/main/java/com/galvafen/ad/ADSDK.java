/*
 * Keeps the ad SDK's single state: a weak reference to the host activity, the loaded ad plugin and
 * its params. init loads the plugin and params through AdPluginUtils and initializes the plugin.
 * Each load or show method then forwards to the plugin, with params built by
 * AdPluginUtils.generateAdParams from the plugin class, the stored params and the show case. When
 * calls arrive through the GalvaFenAdSDK proxy, the thread and isInit have already been checked.
 */
package com.galvafen.ad;

import android.app.Activity;

import com.galvafen.ad.common.IAdPlugin;
import com.galvafen.ad.common.ISDK;
import com.galvafen.ad.common.GalvaFenAdParams;
import com.galvafen.ad.common.GalvaFenAdShowCase;
import com.galvafen.ad.utils.AdPluginUtils;
import com.galvafen.sdk.common.utils.LogUtils;

import java.lang.ref.WeakReference;

public class ADSDK implements ISDK {

    private static ADSDK instance;
    /**
     * Weak so the SDK does not keep a finished activity alive; it is replaced on every init call.
     */
    private WeakReference<Activity> activityRef;
    private IAdPlugin mPlugin;
    private GalvaFenAdParams adParams;

    private ADSDK() {

    }

    public static ADSDK getInstance() {
        if (instance == null) {
            instance = new ADSDK();
        }
        return instance;
    }

    public Activity getActivity() {
        // If init was never called or the activity has been collected, this logs and ends the
        // process with System.exit(0) instead of returning null.
        if (activityRef == null || activityRef.get() == null) {
            LogUtils.e("context is null");
            System.exit(0);
        }
        return activityRef.get();
    }

    public GalvaFenAdParams getAdParams() {
        return adParams;
    }

    /**
     * 广告SDK内部初始化
     */
    @Override
    public synchronized void init(Activity activity) {
        LogUtils.d("ad sdk call init!");
        this.activityRef = new WeakReference<>(activity);
        // Loading runs only when there is no plugin or the plugin reports it is not initialized. A
        // repeat init after success just refreshes the activity, while a plugin whose initStatus
        // is still false gets loaded again.
        if (!isInit()) {
            this.mPlugin = AdPluginUtils.loadPlugin(getActivity());
            this.adParams = AdPluginUtils.loadParams(getActivity());
            mPlugin.init(adParams);
        }
    }

    /**
     * 广告SDK 是否已经初始化
     */
    public boolean isInit() {
        if (mPlugin == null) {
            return false;
        }
        return mPlugin.initStatus();
    }


    /**
     * 显示横幅广告
     */
    @Override
    public void loadBannerAd(GalvaFenAdShowCase showCase) {
        // mPlugin is null before init; through the proxy this point is reached only after isInit
        // is true.
        mPlugin.loadBannerAd(AdPluginUtils.generateAdParams(mPlugin.getClass(), adParams, showCase));
    }

    /**
     * 显示插屏广告
     */
    @Override
    public void showInteractionAd(GalvaFenAdShowCase showCase) {
        mPlugin.showInteractionAd(AdPluginUtils.generateAdParams(mPlugin.getClass(), adParams, showCase));
    }

    /**
     * 激励广告
     */
    @Override
    public void showRewardVideoAdA(GalvaFenAdShowCase showCase) {
        mPlugin.showRewardVideoAdA(AdPluginUtils.generateAdParams(mPlugin.getClass(), adParams, showCase));
    }

    /**
     * 显示闪屏广告
     */
    @Override
    public void showSplashAD(GalvaFenAdShowCase showCase) {
        mPlugin.showSplashAD(AdPluginUtils.generateAdParams(mPlugin.getClass(), adParams, showCase));
    }
}
