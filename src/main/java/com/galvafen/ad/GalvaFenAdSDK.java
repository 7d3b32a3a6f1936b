/*
 * Public entry point for ad calls: getInstance builds, once, a dynamic proxy over the interfaces
 * of the ADSDK singleton. Each call returns null without forwarding if it runs off the main
 * thread, or if it is not init and ADSDK is not yet initialized. Calls named like an IADProfession
 * method work on a copy of their show case, which gets a fresh showId, a wrapping listener and a
 * resolved adId before the call goes on to ADSDK. The wrapping listener reports load success,
 * show, close and click to GalvaFenGameData, then forwards every listener call to the game's
 * listener.
 */
package com.galvafen.ad;

import android.os.Looper;

import com.galvafen.ad.common.IADProfession;
import com.galvafen.ad.common.IAdListener;
import com.galvafen.ad.common.ISDK;
import com.galvafen.ad.common.GalvaFenAdShowCase;
import com.galvafen.gamedata.GalvaFenGameData;
import com.galvafen.gamedata.ad.ADStatus;
import com.galvafen.sdk.common.utils.LogUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GalvaFenAdSDK {
    private static ISDK mSDK;
    /**
     * Holds the names of every public method of IADProfession. Matching is by name only, so every
     * overload with a listed name is treated as an ad call.
     */
    private static List<String> adProfessionNameList = new ArrayList<>();

    /**
     * Wraps the game's listener so that ad events are reported to GalvaFenGameData before each call
     * is forwarded.
     */
    private static class AdInvocationHandler implements InvocationHandler {

        private IAdListener iAdListener;
        private GalvaFenAdShowCase adShowCase;

        public AdInvocationHandler(GalvaFenAdShowCase adShowCase, IAdListener iAdListener) {
            this.adShowCase = adShowCase;
            this.iAdListener = iAdListener;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String methodName = method.getName();
            LogUtils.d("ad listener call " + method.getName());
            // gamedata business
            if (methodName.equals("loadAdSuccess")) { //加载成功则上传曝光
                GalvaFenGameData.getInstance().addPoster(ADStatus.Expose, adShowCase.getAdId(), adShowCase.getShowId()
                        , adShowCase.getServerId(), adShowCase.getUserId());
            } else if (methodName.equals("loadAdFinal")) { //加载失败不上报

            } else if (methodName.equals("showAd")) { //显示广告则上传显示广告信息
                GalvaFenGameData.getInstance().addPoster(ADStatus.SHOW, adShowCase.getAdId(), adShowCase.getShowId()
                        , adShowCase.getServerId(),  adShowCase.getUserId());
            } else if (methodName.equals("onClickClose")) { //点击关闭则上传关闭广告
                GalvaFenGameData.getInstance().addPoster(ADStatus.CLOSE, adShowCase.getAdId(), adShowCase.getShowId()
                        , adShowCase.getServerId(), adShowCase.getUserId());
            } else if (methodName.equals("onClickAD")) { //点击则上传点击广告
                GalvaFenGameData.getInstance().addPoster(ADStatus.CLICK, adShowCase.getAdId(), adShowCase.getShowId()
                        , adShowCase.getServerId(), adShowCase.getUserId());
            }
            // Every call is forwarded to the game's listener and its result returned, including
            // names not matched above and Object methods such as toString. An exception thrown by
            // the game's listener comes out of method.invoke wrapped in InvocationTargetException.
            return method.invoke(iAdListener, args);
        }
    }

    /**
     * The proxy implements only the interfaces that the listener's own class declares directly,
     * loaded through IAdListener's class loader. The cast needs one of those interfaces to be
     * IAdListener or to extend it.
     */
    private static IAdListener getAdListenerProxy(GalvaFenAdShowCase showCase) throws Exception {
        return (IAdListener) Proxy.newProxyInstance(
                IAdListener.class.getClassLoader(),
                showCase.getAdListener().getClass().getInterfaces(),
                new AdInvocationHandler(showCase, showCase.getAdListener()));
    }

    public static ISDK getInstance() {
        if (mSDK == null) {
            // Filled only on the first build, since mSDK is set right after and later calls skip
            // this block.
            for (Method item : IADProfession.class.getMethods()) {
                adProfessionNameList.add(item.getName());
            }
            mSDK = (ISDK) Proxy.newProxyInstance(
                    ISDK.class.getClassLoader(), ADSDK.getInstance().getClass().getInterfaces(),
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            LogUtils.i("call " + method);
                            // Off the main thread nothing is forwarded and the caller gets null.
                            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                                LogUtils.e("SDK must be called in the main thread!");
                                return null;
                            }
                            // init always passes, so it can run before initialization; any other
                            // call is dropped until isInit is true.
                            if (!method.getName().equals("init") &&
                                    !ADSDK.getInstance().isInit()) {
                                LogUtils.e("Please call after initialization is complete " + method.getName() + " method");
                                return null;
                            }
                            try {
                                // For these methods args[0] must be a GalvaFenAdShowCase. A null
                                // or other type fails here and is logged by the catch below.
                                if (adProfessionNameList.contains(method.getName())) {
                                    // The plugin gets a copy, so the caller's show case keeps its
                                    // own listener and adId key and can be shown again.
                                    GalvaFenAdShowCase showCase = ((GalvaFenAdShowCase) args[0]).clone();
                                    args[0] = showCase;
                                    // The random UUID ties together all GalvaFenGameData events of
                                    // this one show.
                                    showCase.setShowId(UUID.randomUUID().toString());
                                    // The handler keeps this same copy, so the adId set on the
                                    // next step is the value its reported events carry.
                                    showCase.setAdListener(getAdListenerProxy(showCase));
                                    // The adId is a key into the ad params and is replaced by the
                                    // looked-up value, with "" as the fallback.
                                    showCase.setAdId(ADSDK.getInstance().getAdParams().get(showCase.getAdId(), ""));
                                }
                                // Reflection wraps anything ADSDK throws in
                                // InvocationTargetException, which the catch logs. Failures
                                // therefore never reach the caller, who gets null.
                                return method.invoke(ADSDK.getInstance(), args);
                            } catch (Exception e) {
                                LogUtils.e(e);
                            }
                            return null;
                        }
                    }
            );
        }
        return mSDK;
    }

}
