// Stand-in for okhttputils' callback (com.zhy.http.okhttp) with the hooks this project overrides:
// onBefore, inProgress (download progress), onError and onResponse.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {

    public void onBefore(Request request, int id) {
    }

    /** progress runs from 0 to 1 over total bytes. */
    public void inProgress(float progress, long total, int id) {
    }

    /** Turns the response into the result; runs off the main thread. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
