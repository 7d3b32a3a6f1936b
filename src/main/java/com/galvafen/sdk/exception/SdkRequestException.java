/*
 * The subtype of SdkIOException for failed request starts; each constructor passes its arguments
 * to the parent unchanged.
 */
package com.galvafen.sdk.exception;

/**
 * 发起请求异常
 */
public class SdkRequestException extends SdkIOException{

    public SdkRequestException() {
		super();
	}

	public SdkRequestException(String detailMessage) {
		super(detailMessage);
	}

	public SdkRequestException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}

	public SdkRequestException(Throwable cause) {
		// Through SdkIOException the message is taken from the cause, so the cause must not be
		// null.
		super(cause);
	}

	private static final long serialVersionUID = 1L;

}
