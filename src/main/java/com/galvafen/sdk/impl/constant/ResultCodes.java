/*
 * Holds the two integer result codes, success and failure.
 */
package com.galvafen.sdk.impl.constant;

public class ResultCodes {

    public static final int SUCCESS = 1000;
    public static final int FAILURE = -1000;
}
