/*
 * Creates TLS client sockets for commons-httpclient from one SSLContext, built on first use with a
 * trust manager whose checks return without throwing. All four createSocket overloads take their
 * socket factory from that context. Only the overload given HttpConnectionParams applies a connect
 * timeout: it creates an unconnected socket, binds it locally if asked, then connects.
 */
package com.symetor.uass.httpclient.apache.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/** 信任所有证书的SSL套接字工厂(sslTrust) */
public class EasySSLProtocolSocketFactory implements SecureProtocolSocketFactory {

	private SSLContext context;

	/**
	 * Builds the context once and keeps it in the field. Any failure from getInstance or init is
	 * rethrown as an IOException that carries the original as its cause.
	 */
	private SSLContext getContext() throws IOException {
		if (context == null) {
			try {
				SSLContext c = SSLContext.getInstance("TLS");
				c.init(null, new TrustManager[] { new X509TrustManager() {
					public void checkClientTrusted(X509Certificate[] chain, String authType) {
					}

					public void checkServerTrusted(X509Certificate[] chain, String authType) {
					}

					public X509Certificate[] getAcceptedIssuers() {
						return new X509Certificate[0];
					}
				} }, null);
				context = c;
			} catch (Exception e) {
				throw new IOException(e.getMessage(), e);
			}
		}
		return context;
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
		return getContext().getSocketFactory().createSocket(host, port, localAddress, localPort);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
			HttpConnectionParams params) throws IOException {
		// No params gives a timeout of 0, which Socket.connect treats as waiting without limit.
		int timeout = params == null ? 0 : params.getConnectionTimeout();
		Socket socket = getContext().getSocketFactory().createSocket();
		// Binding comes before connect so that the chosen local address and port become the source
		// of the connection. With a null local address, the system picks both.
		if (localAddress != null) {
			socket.bind(new InetSocketAddress(localAddress, localPort));
		}
		socket.connect(new InetSocketAddress(host, port), timeout);
		return socket;
	}

	public Socket createSocket(String host, int port) throws IOException {
		return getContext().getSocketFactory().createSocket(host, port);
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return getContext().getSocketFactory().createSocket(socket, host, port, autoClose);
	}
}
