package com.galvafen.sdk;

import com.galvafen.sdk.common.IBaseListener;

public interface IGalvaFenTokenListener extends IBaseListener {

    /** The logged-in user model as JSON. */
    void onTokenCallback(String userJson);
}
