// Stand-in for okhttputils' callback (com.zhy.http.okhttp) under the names this project overrides:
// c = before the request, a = download progress, d = error, e = result.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {

    public void c(Request request, int id) {
    }

    /** progress runs from 0 to 1 over total bytes. */
    public void a(float progress, long total, int id) {
    }

    /** Turns the response into the result; runs off the main thread. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void d(Call call, Exception e, int id);

    public abstract void e(T response, int id);
}
