package com.galnotra.sdk.account.interfaces.impl;

import com.galnotra.sdk.core.async.ResultCallback;

/** An account call that answers its latest callback. */
public abstract class BaseAccountImpl<T, E> {
    private ResultCallback<T, E> callback;

    public ResultCallback<T, E> getCallback() {
        return callback;
    }

    public void setCallback(ResultCallback<T, E> callback) {
        this.callback = callback;
    }
}
