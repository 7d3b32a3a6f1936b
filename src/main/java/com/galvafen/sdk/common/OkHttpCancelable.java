/*
 * Adapts an OkHttp Call to Task.Cancelable by passing cancel and the status check to the wrapped
 * call; a null call makes both methods throw.
 */
package com.galvafen.sdk.common;

import okhttp3.Call;

public class OkHttpCancelable implements Task.Cancelable {

    private Call call;
    public OkHttpCancelable(Call call){
        this.call = call;
    }

    @Override
    public void cancel() {
        call.cancel();
    }

    @Override
    public boolean isCanceled() {
        return call.isCanceled();
    }

}
