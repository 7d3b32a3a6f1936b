/*
 * Declares callback types used by SDK tasks: Cancelable lets a running task be cancelled and
 * checked, and TaskCallback receives either a data result or a code result, each with a message.
 */
package com.galvafen.sdk.common;

public interface Task{

    interface TaskBase extends Task{

    }

    interface Cancelable extends TaskBase {
        void cancel();

        boolean isCanceled();
    }

    interface TaskCallback<T> extends TaskBase {
        void onDataResult(T r, String message);

        void onCodeResult(int code, String message);

    }



}
