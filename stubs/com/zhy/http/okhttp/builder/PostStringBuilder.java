// Stand-in for okhttputils' string POST builder (com.zhy.http.okhttp): d(content), e(mediaType), c() builds.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {
    private String content;
    private MediaType mediaType = MediaType.parse("text/plain;charset=utf-8");

    public PostStringBuilder d(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder e(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public RequestCall c() {
        return new RequestCall(request().post(RequestBody.create(mediaType, content)).build());
    }
}
