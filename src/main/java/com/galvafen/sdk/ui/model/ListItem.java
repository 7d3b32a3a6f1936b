/*
 * Plain holder for a list entry's name, URL and integer code; these start as null, null and 0
 * until set.
 */
package com.galvafen.sdk.ui.model;

/**
 * 列表条目实体
 * 
 */
public class ListItem {
	
	private String name;
	private String url;
	private int code;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

}
