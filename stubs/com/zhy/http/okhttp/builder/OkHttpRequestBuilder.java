// Stand-in for okhttputils' request builder base (com.zhy.http.okhttp): url(url) sets the URL, tag(tag) the tag.
package com.zhy.http.okhttp.builder;

import okhttp3.Request;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    protected String url;
    protected Object tag;

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    protected Request.Builder request() {
        return new Request.Builder().url(url).tag(tag);
    }
}
