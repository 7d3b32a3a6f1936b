/*
 * Holds an order's number, subject and payment channel; the channel is set from a text code and
 * stored as a PayChannel.
 */
package com.galvafen.sdk.ui.model;

/**
 * 订单信息实体<br>
 * payType: 支付类型<br>
 * orderNo: 订单号<br>
 * subject: 订单主题<br>
 */
public class OrderInfo {
	private PayChannel payType;
	private String orderNo;
	private String subject;

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public PayChannel getPayType() {
		return this.payType;
	}

	public void setPayType(String code) {
		this.payType = PayChannel.fromCode(code);
	}

	public enum PayChannel {
		ALIPAY, WEICHATPAY, EBANK, DEFAUL, WECHATWEB;

		/**
		 * Matches are exact and case-sensitive: "alipay", "wechatpay", "ebank", "wechatweb"; any
		 * other text gives DEFAUL, and a null code throws NullPointerException from equals.
		 */
		public static PayChannel fromCode(String code) {

			return code.equals("alipay") ? ALIPAY
					: (code.equals("wechatpay") ? WEICHATPAY : (code.equals("ebank") ? EBANK
							: (code.equals("wechatweb") ? WECHATWEB : DEFAUL)));
		}
	}
}
