/*
 * Wraps the data plugin front end for game code. Each method first records a fixed tag code with
 * GameDataProxy and then passes its argument on to GalvaFenData, which may still drop it as
 * invalid. The single instance is created on the first getInstance call.
 */
package com.galvafen.sdk.plugins.trackingio;

import com.galvafen.sdk.plugins.PluginLookup;
import com.galvafen.sdk.plugins.trackingio.pojo.TrackingOrder;
import com.galvafen.sdk.plugins.trackingio.pojo.TrackingPay;
import com.galvafen.sdk.plugins.trackingio.pojo.TrackingUser;
import com.galvafen.sdk.proxy.GameDataProxy;

/**
 * Entry point that adds a tag code through GameDataProxy and forwards each call to GalvaFenData.
 */
public class GalvaFenTrackingIO {

	private static GalvaFenTrackingIO trackIO;

	private GalvaFenData xyData;

	private GalvaFenTrackingIO() {

		// PluginLookup matches the simple name "GalvaFenData" case-insensitively and returns
		// GalvaFenData.newInstance(), so this field is the shared GalvaFenData. If this runs
		// before PluginFactory.initPlugins, that instance holds no plugins.
		xyData = (GalvaFenData) new PluginLookup().createPlugin(GalvaFenData.class.getSimpleName());
	}

	public static GalvaFenTrackingIO getInstance() {

		if (trackIO == null) {
			//不加DLCK
			trackIO = new GalvaFenTrackingIO();
		}
		return trackIO;
	}


	/**
	 * 统计游戏中的关键操作
	 */
	public void setTrackingEvent(String key, String value) {
		GameDataProxy.getInstance().addTag(5005);

		xyData.setTrackingEvent(key, value);
	}

	/**
	 * 统计账号登录
	 */
	public void setTrackingLogin(TrackingUser user) {
		GameDataProxy.getInstance().addTag(5002);

		xyData.setTrackingLogin(user);
	}

	/**
	 * 统计账户注册
	 */
	public void setTrackingRegister(TrackingUser user) {
		GameDataProxy.getInstance().addTag(5001);

		xyData.setTrackingRegister(user);
	}

	/**
	 * 统计订单
	 */
	public void setTrackingOrder(TrackingOrder order) {
		GameDataProxy.getInstance().addTag(5003);

		xyData.setTrackingOrder(order);
	}

	/**
	 * 统计游戏的付费支出情况
	 */
	public void setTrackingPay(TrackingPay pay) {
		GameDataProxy.getInstance().addTag(5004);

		xyData.setTrackingPay(pay);
	}
}
