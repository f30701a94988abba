/*
 * Implements the update library's HTTP proxy on top of OkHttpUtils. GET and POST hand the response
 * text or the exception straight to the caller's callback. Downloads write to a file and relay
 * start, progress, error and the finished file. Parameter maps become string values sorted by key,
 * except in JSON-post mode, where POST sends the whole map as a JSON body. Downloads are tagged
 * with their own URL, so cancelDownload must be given that same URL.
 */
package com.talsazo.utility.http;

import androidx.annotation.NonNull;

import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xutil.net.JsonUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

public class OKHttpUpdateHttpService implements IUpdateHttpService {

    /**
     * Read on every asyncPost call, so changing this public field later affects only later posts.
     */
    public boolean jsonPost = false;

    /**
     * Defaults to form-encoded POST.
     */
    public OKHttpUpdateHttpService() {
        this(false);
    }

    public OKHttpUpdateHttpService(boolean isJsonPost) {
        this.jsonPost = isJsonPost;
    }

    /**
     * conversion params: Map<String, Object> to Map<String, String>
     */
    public final Map<String, String> toSortedParams(Map<String, Object> params) {
        // ascending sort
        Map<String, String> sort = new TreeMap<>();

        // Values must be non-null because each one is turned into text with toString(). The
        // TreeMap orders keys naturally, so {b=2, a=1} becomes {a="1", b="2"}.
        Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> set = iterator.next();
            sort.put(set.getKey(), set.getValue().toString());
        }
        return sort;
    }

    @Override
    public void asyncGet(@NonNull String url, @NonNull Map<String, Object> params,
                         @NonNull final IUpdateHttpService.Callback callback) {

        // Sends the sorted, stringified params with the GET request; the success callback receives
        // the raw body text.
        OkHttpUtils.get().url(url).params(toSortedParams(params)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

                callback.onError(e);
            }

            @Override
            public void onResponse(String response, int id) {

                callback.onSuccess(response);
            }
        });


    }

    /**
     * Picks the request by jsonPost. A JSON body is built from the original values, not their
     * strings, with a UTF-8 JSON media type. Otherwise form fields come from toSortedParams. Both
     * paths share one callback.
     */
    @Override
    public void asyncPost(@NonNull String url, @NonNull Map<String, Object> params,
                          @NonNull final Callback callback)
    {

        (jsonPost
                ? OkHttpUtils.postString().url(url).content(JsonUtil.toJson(params)).mediaType(MediaType.parse("application/json; charset=utf-8")).build()
                : OkHttpUtils.post().url(url).params(toSortedParams(params)).build()).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

                callback.onError(e);
            }

            @Override
            public void onResponse(String response, int id) {

                callback.onSuccess(response);
            }
        });
    }

    @Override
    public void cancelDownload(String url) {

        // Cancels requests whose tag equals this URL. Only download sets a tag, so GET and POST
        // calls are not matched by it.
        OkHttpUtils.getInstance().cancelTag(url);
    }

    @Override
    public void download(@NonNull String url, @NonNull String path, @NonNull String fileName, @NonNull final DownloadCallback callback) {

        // The tag is the URL itself, which is what cancelDownload looks up.
        OkHttpUtils.get().url(url).tag(url)
                .build()
                .execute(new FileCallBack(path, fileName) {
                    @Override
                    public void onBefore(Request request, int id) {

                        // The base class runs its own setup before the caller is told the download
                        // started.
                        super.onBefore(request, id);
                        callback.onStart();
                    }

                    @Override
                    public void inProgress(final float progress, final long total, int id) {

                        // Progress and total are forwarded exactly as FileCallBack reports them.
                        callback.onProgress(progress, total);
                    }


                    @Override
                    public void onError(Call call, Exception e, int id) {

                        callback.onError(e);
                    }

                    @Override
                    public void onResponse(File file, int id) {

                        callback.onSuccess(file);
                    }
                });
    }

}
