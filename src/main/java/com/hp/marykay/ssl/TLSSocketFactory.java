/*
 * Wraps the platform's default HTTPS socket factory. Every createSocket overload forwards to that
 * delegate and passes the socket it gets back through enableTLS, which adds TLS 1.1 and 1.2 to the
 * protocols already enabled on it. The cipher suite lists come straight from the delegate.
 */
package com.hp.marykay.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The platform's default SSL socket factory, with TLS 1.1 and 1.2 enabled on every socket it makes
 * (older Android versions support them but leave them off).
 */
public class TLSSocketFactory extends SSLSocketFactory {

    /**
     * Read when the instance is constructed, so a default factory set later does not reach an
     * existing instance.
     */
    private final SSLSocketFactory delegate = HttpsURLConnection.getDefaultSSLSocketFactory();

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return enableTLS(delegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTLS(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLS(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLS(delegate.createSocket(address, port, localAddress, localPort));
    }

    private Socket enableTLS(Socket socket) {
        // A socket that is not an SSLSocket is returned untouched.
        if (socket instanceof SSLSocket) {
            SSLSocket ssl = (SSLSocket) socket;
            // The LinkedHashSet keeps the socket's existing order and drops duplicates, so {TLSv1,
            // TLSv1.2} becomes {TLSv1, TLSv1.2, TLSv1.1}.
            Set<String> protocols = new LinkedHashSet<String>(Arrays.asList(ssl.getEnabledProtocols()));
            protocols.add("TLSv1.1");
            protocols.add("TLSv1.2");
            // setEnabledProtocols throws IllegalArgumentException for a name the socket does not
            // support, and that exception would leave the createSocket call.
            ssl.setEnabledProtocols(protocols.toArray(new String[0]));
        }
        return socket;
    }
}
