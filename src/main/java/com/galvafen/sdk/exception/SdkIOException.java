/*
 * The base IOException for SDK errors; its constructors also accept a cause.
 */
package com.galvafen.sdk.exception;

import java.io.IOException;

public class SdkIOException extends IOException{

	private static final long serialVersionUID = 1L;

    public SdkIOException() {
        super();
    }

    public SdkIOException(String detailMessage) {
        super(detailMessage);
    }

    public SdkIOException(String detailMessage, Throwable cause) {
        // The detail message is set first and the cause is attached afterwards; initCause works
        // here because no cause has been set yet.
        super(detailMessage);
        this.initCause(cause);
    }

    public SdkIOException(Throwable cause) {
        // The detail message is copied from the cause, so a null cause throws
        // NullPointerException.
        super(cause.getMessage());
        this.initCause(cause);
    }
	
}
