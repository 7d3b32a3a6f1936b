/*
 * Sends a WeChat app payment request, built from server-supplied JSON fields, through a single
 * IWXAPI instance. pay first checks that WeChat is installed and shows a toast instead when it is
 * not. Otherwise it registers the app id, fills a PayReq with the seven values and sends it. The
 * last app id used is kept for getAppId.
 */
package com.galvafen.sdk.ui.model;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.GalvaFenToast;

/**
 * 微信支付管理类
 */
public class WeChatPayManager {
	private static WeChatPayManager instance = null;
	/**
	 * Stays null until a pay call gets past the install check.
	 */
	private String appId = null;

	/**
	 * Created with a null app id when the singleton is built, using the SDK's context at that
	 * moment; pay registers the real id later.
	 */
	private final IWXAPI api = WXAPIFactory.createWXAPI(GalvaFenGameSDK.getInstance().getContext(), null);

	private WeChatPayManager() {
		
	}

	public static WeChatPayManager getInstance() {
		if (instance == null) {
			instance = new WeChatPayManager();
		}
		return instance;
	}

	public void pay(JSONObject jsonObject) {


		if (!api.isWXAppInstalled()) {
			GalvaFenToast.showToastLong(GalvaFenGameSDK.getInstance().getContext(), "您尚未安装\"微信App\",请先安装后再返回支付");
		} else {

			String appId = jsonObject.getString("appid");
			this.appId = appId;
			// Keys are read exactly as named, all lower case, such as "partnerid" and "noncestr",
			// and their values go into PayReq unchanged.
			String partnerId = jsonObject.getString("partnerid");
			String prepayId = jsonObject.getString("prepayid");
			String packageValue = jsonObject.getString("package");
			String nonceStr = jsonObject.getString("noncestr");
			String timeStamp = jsonObject.getString("timestamp");
			String sign = jsonObject.getString("sign");

			// registerApp is called with this JSON's appid before sendReq on every payment.
			api.registerApp(appId);

			PayReq req = new PayReq();
			req.appId = appId;
			req.partnerId = partnerId;
			req.prepayId = prepayId;
			req.packageValue = packageValue;
			req.nonceStr = nonceStr;
			req.timeStamp = timeStamp;
			req.sign = sign;
			api.sendReq(req);
		}

	}

	public String getAppId() {
		return this.appId;
	}

}
