package com.midalor.androidversion.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import org.ksoap2.transport.ServiceConnection;

/**
 * HttpTransportSE1 的连接：HttpURLConnection，timeout 为连接超时，timeout1 为读取超时（0 为不限）。
 */
public class ServiceConnectionSE1 implements ServiceConnection {
    private final HttpURLConnection connection;

    public ServiceConnectionSE1(Proxy proxy, String url, int timeout, int timeout1) throws IOException {
        URL u = new URL(url);
        connection = (HttpURLConnection) (proxy == null ? u.openConnection() : u.openConnection(proxy));
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout1);
    }

    @Override
    public void setRequestProperty(String key, String value) {
        connection.setRequestProperty(key, value);
    }

    @Override
    public void setRequestMethod(String method) throws IOException {
        connection.setRequestMethod(method);
    }

    @Override
    public void setFixedLengthStreamingMode(int length) {
        connection.setFixedLengthStreamingMode(length);
    }

    @Override
    public void connect() throws IOException {
        connection.connect();
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    @Override
    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    @Override
    public InputStream openInputStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    public InputStream getErrorStream() {
        return connection.getErrorStream();
    }

    @Override
    public void disconnect() {
        connection.disconnect();
    }
}
