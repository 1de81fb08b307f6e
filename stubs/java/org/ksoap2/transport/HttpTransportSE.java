/*
 * A small replacement for the ksoap2 library (no registry serves it): only the members the
 * app calls. Posts an envelope's SOAP 1.1 request to url and hands the answer to the envelope;
 * the connection comes from the subclass (getServiceConnection).
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;

public abstract class HttpTransportSE {
    protected Proxy proxy;
    protected String url;
    /** Connect timeout in milliseconds. */
    protected int timeout = 20000;
    /** Expected size of an answer (a buffer hint); 0 for none. */
    protected int contentLength;

    public HttpTransportSE(String url) {
        this(null, url);
    }

    public HttpTransportSE(Proxy proxy, String url) {
        this.proxy = proxy;
        this.url = url;
    }

    public HttpTransportSE(String url, int timeout) {
        this(null, url, timeout);
    }

    public HttpTransportSE(Proxy proxy, String url, int timeout) {
        this(proxy, url);
        this.timeout = timeout;
    }

    public HttpTransportSE(Proxy proxy, String url, int timeout, int contentLength) {
        this(proxy, url, timeout);
        this.contentLength = contentLength;
    }

    public abstract ServiceConnection getServiceConnection() throws IOException;

    /**
     * Sends the envelope's request with the given SOAPAction and parses the answer into the
     * envelope. An HTTP error other than a SOAP fault, a fault or a broken answer throws.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        byte[] request = envelope.createRequest();
        ServiceConnection conn = getServiceConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", "ksoap2-replacement");
            conn.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            conn.setRequestProperty("Connection", "close");
            conn.setFixedLengthStreamingMode(request.length);
            conn.connect();
            OutputStream os = conn.openOutputStream();
            os.write(request);
            os.flush();
            os.close();
            int code = conn.getResponseCode();
            InputStream is;
            if (code == 200) {
                is = conn.openInputStream();
            } else if (code == 500 && conn.getErrorStream() != null) {
                // a SOAP fault comes with status 500; parsing it throws
                is = conn.getErrorStream();
            } else {
                throw new IOException("HTTP request failed, HTTP status: " + code);
            }
            try {
                envelope.parseResponse(is);
            } finally {
                is.close();
            }
            if (code != 200) {
                throw new IOException("HTTP request failed, HTTP status: " + code);
            }
        } finally {
            conn.disconnect();
        }
    }
}
