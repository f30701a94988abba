// Stand-in for the XHttp2 client settings (com.xuexiang.xhttp2), written from this project's calls.
package com.xuexiang.xhttp2;

public class XHttp {
    private static final XHttp INSTANCE = new XHttp();
    private long timeout;

    public static XHttp getInstance() {
        return INSTANCE;
    }

    /** Timeout of each request in ms. */
    public XHttp setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }
}
