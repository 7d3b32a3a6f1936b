/*
 * An IOException carrying an integer code, an optional override message and a result string.
 * getMessage prefers the override message and otherwise falls back to the detail message.
 */
package com.galvafen.sdk.exception;

import android.text.TextUtils;

public class SdkCodeException extends SdkIOException {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays 0 when a constructor without a code is used.
	 */
	private int code;
	private String message;
	private String result;

    public SdkCodeException() {
		super();
	}

    public SdkCodeException(int code) {
    	super();
        this.code = code;
    }

	public SdkCodeException(int code, String detailMessage) {
		super(detailMessage);
		this.code = code;
	}
	public SdkCodeException(int code, String detailMessage, Throwable cause) {
		super(detailMessage, cause);
		this.code = code;
	}

	public SdkCodeException(int code, Throwable cause) {
		super(cause);
		this.code = code;
	}
    public SdkCodeException(String detailMessage) {
        super(detailMessage);
    }
    public SdkCodeException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }

    public SdkCodeException(Throwable cause) {
        super(cause);
    }
	
	public int getCode() {
		return code;
	}

	/**
	 * Takes precedence in getMessage only when non-empty; null or "" falls back to the
	 * constructor's detail message.
	 */
	public void setMessage(String message){
		this.message = message;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	@Override
	public String getMessage() {
		if (!TextUtils.isEmpty(message)){
			return message;
		}
		return super.getMessage();
	}

	@Override
	public String toString() {
		// For example, code 5 with message "x" and no result gives "code: 5, msg: x, result:
		// null".
		return "code: " + code + ", msg: " + getMessage() + ", result: " + result;
	}
}
