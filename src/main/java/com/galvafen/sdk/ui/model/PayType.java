/*
 * Defines the payment methods offered, each with a code, a channel name, a display label, an icon
 * resource id and an enabled flag. Icon ids are looked up through the SDK context once, when the
 * enum class first loads. fromCode resolves either a code or a channel to a constant, and
 * getIconByChannel maps a bare channel name to an icon. The setters change the shared constants,
 * so every later user of a constant sees the change.
 */
package com.galvafen.sdk.ui.model;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.utils.StringUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;

import java.io.Serializable;

/**
 * 支付方式
 */
public enum PayType implements Serializable {
	ALIPAY("alipay_app", "alipay", "支付宝支付", GalvaFenResourceUtils.getDrawable(GalvaFenGameSDK.getInstance().getContext(),
			"xy_alipay_icon"),true),
	ALIPAYWEB("alipay_h5", "alipay", "支付宝支付", GalvaFenResourceUtils.getDrawable(GalvaFenGameSDK.getInstance().getContext(),
			"xy_alipay_icon"), false),
	WXPAY("wechat_app", "wechatpay", "微信支付", GalvaFenResourceUtils.getDrawable(GalvaFenGameSDK.getInstance().getContext(),
			"xy_weixin_icon"), false),
	WXWEBPAY("wechat_h5", "wechatweb", "微信支付", GalvaFenResourceUtils.getDrawable(GalvaFenGameSDK.getInstance().getContext(),
			"xy_weixin_icon"), false),
	EBANK("ebank_h5", "ebank", "网银支付", GalvaFenResourceUtils.getDrawable(GalvaFenGameSDK.getInstance().getContext(),
			"xy_wangyin_icon"), false),
	/**
	 * OTHER uses the empty constructor, which leaves code, channel and label null, iconRes 0 and
	 * enabled false.
	 */
	OTHER;

	private String code;

	private String channel;
	private int iconRes;
	private boolean enabled;
	private String label;

	/**
	 * -1 marks no icon; getDefaultIcon returns it, and so does getIconByChannel for names it does
	 * not know.
	 */
	private static final int NO_ICON = -1;

	private PayType() {
	}

	private PayType(String code, String channel, String label, int iconRes, boolean enabled) {
		this.code = code;
		this.channel = channel;
		this.iconRes = iconRes;
		this.enabled = enabled;
		this.label = label;
	}

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getIconRes() {
		return this.iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getLabel() {
		return this.label;
	}

	public String getChannel() {
		return this.channel;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public static PayType fromCode(String code) {
		for (PayType v : PayType.values()) {
			// Walks the constants in declaration order and checks each one's code, then its
			// channel. OTHER is skipped because its null code would make getCode().equals throw. A
			// channel match overwrites that constant's code: fromCode("alipay") returns ALIPAY,
			// the first constant with channel alipay, and ALIPAY.getCode() returns "alipay" from
			// then on. No match, null included, returns OTHER.
			if (v != PayType.OTHER && v.getCode().equals(code)) {
				return v;
			} else if (v != PayType.OTHER && v.getChannel().equals(code)) {
				v.setCode(code); 
				return v;
			}
		}
		return PayType.OTHER;
	}

	public static int getDefaultIcon() {
		return NO_ICON;
	}

	public static int getIconByChannel(String channel) {

		if (!StringUtils.isEmpty(channel)) {
			// Expects "wechat" here, not the "wechatpay" channel used by the constants; names that
			// match none of the three fall through to NO_ICON.
			if (channel.equals("wechat")) {
				return GalvaFenResourceUtils.getDrawable(GalvaFenGameSDK.getInstance().getContext(), "xy_weixin_icon");
			}
			if (channel.equals("ebank")) {
				return GalvaFenResourceUtils.getDrawable(GalvaFenGameSDK.getInstance().getContext(), "xy_wangyin_icon");
			}
			if (channel.equals("alipay")) {
				return GalvaFenResourceUtils.getDrawable(GalvaFenGameSDK.getInstance().getContext(), "xy_alipay_icon");
			}

		}
		return NO_ICON;
	}
}
