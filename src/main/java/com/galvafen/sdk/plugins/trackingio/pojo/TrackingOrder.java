/*
 * Carries one order request for GalvaFenData.setTrackingOrder, which forwards it only if legal()
 * accepts it.
 */
package com.galvafen.sdk.plugins.trackingio.pojo;

import com.galvafen.sdk.common.utils.LogUtils;

public class TrackingOrder {

	private String transactionId;
	private String currencyType;
	private String extension;
	private int currencyAmount;

	public TrackingOrder() {

		// The setter is private, so every order reports CNY.
		setCurrencyType("CNY");

	}

	private void setCurrencyType(String type) {

		this.currencyType = type;
	}

	/*
	 * 货币金额
	 */
	public int getCurrencyAmount() {
		return currencyAmount;
	}

	public String getCurrencyType() {
		return currencyType;
	}

	public String getExtension() {
		return extension;
	}

	/*
	 * 订单编号
	 */
	public String getTransactionId() {
		return transactionId;
	}

	public boolean legal() {

		LogUtils.i("TrackingOrder: " + toString());

		// Only the empty string is rejected, and a null transaction id passes because
		// "".equals(null) is false. An amount of 0 or below fails, so 1 is the smallest accepted
		// value.
		if ("".equals(this.getTransactionId())) {
			return false;

		} else if (this.getCurrencyAmount() < 1) {
			return false;
		}
		return true;
	}

	public void setCurrencyAmount(int currencyAmount) {
		this.currencyAmount = currencyAmount;
	}

	/*
	 * 自定义字段
	 */
	public void setExtension(String extension) {

		this.extension = extension;
	}

	public void setTransactionId(String transactionId) {

		this.transactionId = transactionId;
	}

	@Override
	public String toString() {

		// Null fields are appended as the text "null", and legal() logs this text before checking.
		StringBuffer buff = new StringBuffer();
		buff.append("[ ");

		buff.append("transactionId:").append(getTransactionId()).append(", ");
		buff.append("currencyType:").append(getCurrencyType()).append(", ");
		buff.append("extension:").append(getExtension()).append(", ");
		buff.append("currencyAmount:").append(getCurrencyAmount());

		buff.append(" ]");

		return buff.toString();
	}
}
