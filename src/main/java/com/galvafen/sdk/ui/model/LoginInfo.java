/*
 * Holds a user's account, phone and login type (guest or normal) with getters and setters.
 * isComplete judges completeness from phone and account alone.
 */
package com.galvafen.sdk.ui.model;

import com.galvafen.sdk.common.utils.StringUtils;

/**
 * 用户登录信息
 *
 */
public class LoginInfo {
	public enum LoginType{
		GUEST, // 游客
		NORMAL // 普通用户
	}

	private String account; // 用户账号
	private String phone; // 用户手机号
	private LoginType loginType; // 用户类型
	
	public LoginInfo() {
		super();
	}

	public LoginInfo(String account, String phone, LoginType loginType) {
		super();
		this.account = account;
		this.phone = phone;
		this.loginType = loginType;
	}

	/**获取用户账号*/
	public String getAccount() {
		return account;
	}
	/**设置用户账号*/
	public void setAccount(String account) {
		this.account = account;
	}
	/**获取用户手机号*/
	public String getPhone() {
		return phone;
	}
	/**设置用户手机号*/
	public void setPhone(String phone) {
		this.phone = phone;
	}
	/**获取用户登录类型*/
	public LoginType getLoginType() {
		return loginType;
	}
	/**设置用户类型*/
	public void setLoginType(LoginType loginType) {
		this.loginType = loginType;
	}
	
	/**
	 * True only when StringUtils.isEmpty returns false for phone and account passed together;
	 * loginType plays no part.
	 */
	public boolean isComplete(){
		return ! StringUtils.isEmpty(phone, account);
	}


}
