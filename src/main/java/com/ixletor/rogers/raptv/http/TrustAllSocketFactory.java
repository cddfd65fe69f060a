/*
 * TLS socket factory for Apache HttpClient that creates sockets from one shared SSLContext built
 * with TrustAllManager. Before returning a socket, it checks the server certificate against the
 * host name. connectSocket opens a new or supplied socket using the timeouts from HttpParams,
 * while the layered createSocket wraps an already connected socket.
 */
package com.ixletor.rogers.raptv.http;

import com.ixletor.rogers.raptv.debug.AppLogger;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class TrustAllSocketFactory
		implements
		LayeredSocketFactory {

	/**
	 * Built on first use and shared by every instance; the class lock in getSslContext guards it.
	 */
	private static SSLContext sslContext = null;

	private static synchronized SSLContext getSslContext()
			throws IOException {
		if (sslContext == null) {
			try {
				sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null,
						new TrustManager[] { new TrustAllManager() },
						null);
			} catch (final Exception exception) {
				// Any setup failure, including a missing trust manager, reaches the socket caller
				// as an IOException.
				throw new IOException(exception);
			}
		}
		return sslContext;
	}


	@Override
	public final Socket connectSocket(final Socket socket,
			final String host,
			final int port,
			final InetAddress localAddress,
			final int localPort,
			final HttpParams params)
			throws IOException,
			ConnectException {
		final int connTimeout =
				HttpConnectionParams.getConnectionTimeout(params);
		final int soTimeout = HttpConnectionParams.getSoTimeout(params);
		final InetSocketAddress remoteAddress =
				new InetSocketAddress(host, port);
		(new Object[1])[0] = socket;
		AppLogger.flush();
		final SSLSocket newSocket =
				(SSLSocket)(socket != null ? socket : createSocket());
		// Binds only when a local address or port is requested. A negative port becomes 0, which
		// lets the system choose one.
		if (localAddress != null || localPort > 0) {
			// we need to bind explicitly
			final int localPortToUse =
					localPort < 0 ? 0 : localPort;
			newSocket.bind(new InetSocketAddress(localAddress,
					localPortToUse));
		}
		// connTimeout bounds the connect and soTimeout then bounds each read; 0 in either means no
		// limit.
		newSocket.connect(remoteAddress, connTimeout);
		newSocket.setSoTimeout(soTimeout);
		verifyHost(newSocket, host);
		return newSocket;
	}

	@Override
	public final Socket createSocket()
			throws IOException {
		return getSslContext().getSocketFactory().createSocket();
	}

	@Override
	public final boolean isSecure(final Socket socket) {
		// Every socket from this factory is TLS.
		return true;
	}

	@Override
	public final Socket createSocket(final Socket socket,
			final String host,
			final int port,
			final boolean autoclose)
			throws IOException,
			UnknownHostException {
		final SSLSocket sslSocket = (SSLSocket) getSslContext().getSocketFactory()
				.createSocket(socket, host, port, autoclose);
		verifyHost(sslSocket, host);
		return sslSocket;
	}

	/**
	 * Closes the socket and throws when its certificate does not name the host.
	 */
	private static void verifyHost(final SSLSocket sslSocket, final String host)
			throws IOException {
		try {
			SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslSocket);
		} catch (final IOException exception) {
			sslSocket.close();
			throw exception;
		}
	}

	@Override
	public final int hashCode() {
		// Every instance hashes to the same constant, which matches equals treating all instances
		// of this class as equal.
		return new HashCodeBuilder(293, 31).toHashCode();
	}

	@Override
	public final boolean equals(final Object object) {
		boolean equal = false;
		if (object != null) {
			if (object == this) {
				equal = true;
			} else if (object.getClass() == getClass()) {
				equal = true;
			}
		}
		return equal;
	}

}
