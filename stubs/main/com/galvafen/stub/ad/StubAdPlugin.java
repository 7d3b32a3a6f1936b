// Stand-in for an ad service (an ad network's SDK). It shows no real ad: each call "loads" and
// "shows" at once, then reports a click and a close through the game's listener.
package com.galvafen.stub.ad;

import com.galvafen.ad.common.BaseAdPlugin;
import com.galvafen.ad.common.GalvaFenAdParams;
import com.galvafen.ad.common.GalvaFenAdShowCase;
import com.galvafen.ad.common.IAdListener;
import com.galvafen.ad.common.IAdParamParser;
import com.galvafen.sdk.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class StubAdPlugin extends BaseAdPlugin<StubAdPlugin.AdRequest, StubAdPlugin.Parser> {

    /** Requests received, in order (read by tests). */
    public static final List<AdRequest> received = new ArrayList<>();

    private String appId = "";

    /** One ad request as the plugin gets it. */
    public static class AdRequest {
        public String kind;
        public String appId;
        public String adId;
        public String showId;
        public IAdListener listener;
    }

    public static class Parser implements IAdParamParser<AdRequest> {
        @Override
        public AdRequest parser(GalvaFenAdParams params, GalvaFenAdShowCase showCase) {
            AdRequest request = new AdRequest();
            request.appId = params.get("ad_app_id", "");
            request.adId = showCase.getAdId();
            request.showId = showCase.getShowId();
            request.listener = showCase.getAdListener();
            return request;
        }
    }

    @Override
    public void init(GalvaFenAdParams params) {
        appId = params.get("ad_app_id", "");
        LogUtils.d("stub ad init, app id " + appId);
    }

    @Override
    public boolean initStatus() {
        return appId.length() > 0;
    }

    @Override
    public void loadBannerAd(AdRequest request) {
        show("banner", request);
    }

    @Override
    public void showInteractionAd(AdRequest request) {
        show("interaction", request);
    }

    @Override
    public void showRewardVideoAdA(AdRequest request) {
        show("reward", request);
    }

    @Override
    public void showSplashAD(AdRequest request) {
        show("splash", request);
    }

    private void show(String kind, AdRequest request) {
        request.kind = kind;
        received.add(request);
        LogUtils.d("stub ad " + kind + " " + request.adId);
        // an unknown slot has no ad to load
        if (request.adId == null || request.adId.length() == 0) {
            request.listener.loadAdFinal("no ad for this slot");
            return;
        }
        request.listener.loadAdSuccess();
        request.listener.showAd();
        request.listener.onClickAD();
        request.listener.onClickClose();
    }
}
