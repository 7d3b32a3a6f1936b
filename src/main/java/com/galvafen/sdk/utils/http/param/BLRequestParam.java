package com.galvafen.sdk.utils.http.param;

import java.util.HashMap;

/**
 * Request parameters, sent form-encoded.
 */
public class BLRequestParam<V> extends HashMap<String, V> {
}
