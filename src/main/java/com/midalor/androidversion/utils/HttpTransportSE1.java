/*
 * Extends the SOAP HTTP transport with a second timeout, timeout1, which goes to
 * ServiceConnectionSE1 along with the proxy, url and timeout each time a connection is created.
 */
package com.midalor.androidversion.utils;

import java.io.IOException;
import java.net.Proxy;

import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.ServiceConnection;

public class HttpTransportSE1 extends HttpTransportSE {
    private int timeout1;

    public HttpTransportSE1(String url) {
        super(url);
    }

    public HttpTransportSE1(Proxy proxy, String url) {
        super(proxy, url);
    }

    public HttpTransportSE1(String url, int timeout) {
        super(url, timeout);
    }

    public HttpTransportSE1(Proxy proxy, String url, int timeout) {
        super(proxy, url, timeout);
    }

    /**
     * Only the constructors taking timeout1 set it. The others leave it at 0, and getServiceConnection
     * passes that 0 on.
     */
    public HttpTransportSE1(String url, int timeout, int timeout1) {
        super(url, timeout);
        this.timeout1 = timeout1;
    }

    public HttpTransportSE1(
        Proxy proxy, String url, int timeout,
        int timeout1) {
        super(proxy, url, timeout);
        this.timeout1 = timeout1;
    }

    @Override
    public ServiceConnection getServiceConnection() throws IOException {
        // HttpTransportSE gets its connection here, so each request uses a new
        // ServiceConnectionSE1. The proxy, url and timeout fields were set by the superclass
        // constructors.
        return new ServiceConnectionSE1(this.proxy, this.url, this.timeout, this.timeout1);
    }
}
