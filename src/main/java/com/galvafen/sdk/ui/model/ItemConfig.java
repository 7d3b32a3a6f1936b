/*
 * Holds three settings for a list entry: a count, a visible flag and an enabled flag. All are set
 * in the constructor and can be changed through setters, with no checks or defaults applied here.
 */
package com.galvafen.sdk.ui.model;

/**
 * 列表条目配置
 *
 */
public class ItemConfig {
	private int count;
	private boolean visible;
	private boolean enabled;

	public ItemConfig(int count, boolean visible, boolean enabled) {
		super();
		this.count = count;
		this.visible = visible;
		this.enabled = enabled;
	}

	
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}


	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

}
