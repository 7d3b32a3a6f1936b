/*
 * Carries a mode number and an optional Bundle of extras to a fragment, and defines the Bundle key
 * names used for those extras. Nothing here reads or checks the keys; the class only holds the two
 * values.
 */
package com.galvafen.sdk.ui.model;

import android.os.Bundle;

/**
 * Fragment 参数传递实体
 */
public class FragmentArguments {
	public static final String KEY_ACCOUNT = "Fragment:param:account";
	public static final String KEY_PHONE = "Fragment:param:phone";
	public static final String KEY_SERIALIZABLE = "Fragment:param:serializable";
	public static final String KEY_SOURCE = "Fragment:param:source";
	public static final String KEY_AUTH_TYPE = "Fragment:param:auth:type";
	public static final String KEY_NAV_TITLE = "Fragment:param:auth:nav:title";
	public static final String KEY_NAV_CLOSE = "Fragment:param:auth:nav:close";
	public static final String KEY_NAV_BACK = "Fragment:param:auth:nav:back";
	public static final String KEY_SHOW_LAW = "Fragment:param:auth:show:law";


	/**
	 * mode stays 0 and extras stays null when the no-argument or mode-only constructor is used,
	 * until the setters change them.
	 */
	private int mode;
	private Bundle extras;

	public FragmentArguments() {
		super();
	}

	public FragmentArguments(int mode) {
		super();
		this.mode = mode;
	}

	public FragmentArguments(int mode, Bundle extras) {
		super();
		this.mode = mode;
		this.extras = extras;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public Bundle getExtras() {
		return extras;
	}

	public void setExtras(Bundle extras) {
		this.extras = extras;
	}

}
