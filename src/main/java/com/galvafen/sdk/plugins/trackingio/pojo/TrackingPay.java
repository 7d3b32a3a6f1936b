/*
 * Carries one payment for GalvaFenData.setTrackingPay, which forwards it only if legal() accepts
 * it. Currency and pay channel start at "CNY" and "alipay" and fall back to them when set to an
 * empty string. The Currency and PayChannel constants hold the accepted spellings.
 */
package com.galvafen.sdk.plugins.trackingio.pojo;

import com.galvafen.sdk.common.utils.LogUtils;

public class TrackingPay {

	private String transactionId;
	private String currencyType;
	private String productName;
	private String productId;
	private String contentType;
	private String payChannel;
	private int productCount;
	private int currencyAmount;

	public TrackingPay() {

		setCurrencyType("CNY");
		setPayChannel("alipay");
	}

	public String getContentType() {
		return contentType;
	}

	public int getCurrencyAmount() {
		return currencyAmount;
	}

	public String getCurrencyType() {
		return currencyType;
	}

	public String getPayChannel() {
		return payChannel;
	}

	public int getProductCount() {
		return productCount;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public boolean legal() {

		LogUtils.i("TrackingPay: " + toString());

		// Same rule as TrackingOrder: an empty transaction id or an amount below 1 fails. A null
		// id, the product fields and the channel are not checked.
		if ("".equals(this.getTransactionId())) {
			return false;

		} else if (this.getCurrencyAmount() < 1) {
			return false;
		}
		return true;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/*
	 * 货币金额
	 */
	public void setCurrencyAmount(int currencyAmount) {
		this.currencyAmount = currencyAmount;
	}

	/*
	 * “CNY”或“USD”，空串时使用“CNY”
	 */
	void setCurrencyType(String currencyType) {

		if ("".equals(currencyType)) {
			this.currencyType = "CNY";

		} else {
			this.currencyType = currencyType;
		}
	}

	/*
	 * "alipay"(支付宝)/"weixinpay"(微信支付)/"yeepay"(易宝支付)/"unionpay"(银联支付)
	 */
	public void setPayChannel(String payChannel) {

		// Only "" falls back. Null is stored as given, and any other text is kept without checking
		// it against PayChannel.
		if ("".equals(payChannel)) {
			this.payChannel = "alipay";

		} else {
			this.payChannel = payChannel;
		}
	}

	/*
	 * 道具的数量
	 */
	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}

	/*
	 * 道具的代码名
	 */
	public void setProductId(String productId) {
		this.productId = productId;
	}

	/*
	 * 道具的显示名
	 */
	public void setProductName(String productName) {
		this.productName = productName;
	}

	/*
	 * 订单编号
	 */
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	@Override
	public String toString() {

		// Fields are listed in a fixed order, with unset strings shown as "null" and unset counts
		// as 0, and legal() logs this text.
		StringBuffer buff = new StringBuffer();
		buff.append("[ ");

		buff.append("transactionId:").append(getTransactionId()).append(", ");
		buff.append("currencyType:").append(getCurrencyType()).append(", ");
		buff.append("currencyAmount:").append(getCurrencyAmount()).append(", ");
		buff.append("productName:").append(getProductName()).append(", ");
		buff.append("productId:").append(getProductId()).append(", ");
		buff.append("productCount:").append(getProductCount()).append(", ");
		buff.append("payChannel:").append(getPayChannel()).append(", ");
		buff.append("contentType:").append(getContentType());

		buff.append(" ]");

		return buff.toString();
	}

	/**
	 * These are plain string constants, so nothing forces the setters to receive one of these
	 * values.
	 */
	public interface Currency {

		String CURRENCY_CNY = "CNY";
		String CURRENCY_USD = "USD";
	}

	public interface PayChannel {

		String ALIPAY = "alipay";
		String WEIXINPAY = "weixinpay";
		String YEEPAY = "yeepay";
		String UNIONPAY = "unionpay";
	}
}
