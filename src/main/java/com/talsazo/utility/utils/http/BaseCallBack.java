package com.talsazo.utility.utils.http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Outcome of one NetworkUtils request: onBefore runs on the calling thread before it is sent, the
 * others on the main thread. onError gets a non-2xx status (with a null exception), onFailure a
 * connection or read error.
 */
public abstract class BaseCallBack<T> {

    public void onBefore(Request request) {
    }

    public abstract void onSuccess(Call call, Response response, T result);

    public abstract void onError(Call call, int statusCode, Exception e);

    public abstract void onFailure(Call call, IOException e);
}
