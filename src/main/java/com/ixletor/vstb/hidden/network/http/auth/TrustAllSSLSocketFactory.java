/*
 * Builds TLS sockets from an SSLContext created with the platform's default key and trust
 * managers, and exposes them through the Apache HttpClient SSLSocketFactory API. The constructor
 * creates mFactory once, and every createSocket and cipher-suite call then delegates to it,
 * bypassing the parent's own socket factory. Two address overloads also share static state: one
 * reads TrustAllManager.guard and may write it back, and the other may flip
 * BaseRequest.loggingEnabled.
 */
package com.ixletor.vstb.hidden.network.http.auth;

import com.ixletor.vstb.flags.BaseRequest;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * A {@link SocketFactory} that allows for https connections using the platform's certificate and
 * host name checks
 */
public class TrustAllSSLSocketFactory extends SSLSocketFactory {

  /**
   * Set only when the whole try block in the constructor succeeds; every later call depends on it.
   */
  private javax.net.ssl.SSLSocketFactory mFactory;

  public static SocketFactory getDefault() throws KeyManagementException, NoSuchAlgorithmException,
      KeyStoreException, UnrecoverableKeyException {
    return new TrustAllSSLSocketFactory();
  }

  public TrustAllSSLSocketFactory() throws KeyManagementException, NoSuchAlgorithmException,
      KeyStoreException, UnrecoverableKeyException {
    // A null key store here matters little, because every overridden method uses mFactory rather
    // than the parent's factory.
    super((KeyStore) null);
    // Any exception below is caught and dropped, so construction still succeeds but leaves
    // mFactory null.
    try {
      SSLContext context = SSLContext.getInstance(protocolName);
      // Null arguments make JSSE use the platform's default key managers, trust managers and
      // random source.
      context.init(null, null, null);
      mFactory = context.getSocketFactory();

      // Verify the host name against the server certificate
      setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
    } catch (Exception e) {
    }
  }

  @Override
  public Socket createSocket() throws IOException {
    return mFactory.createSocket();
  }

  @Override
  public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
      throws IOException {
    Socket sslSocket = mFactory.createSocket(socket, host, port, autoClose);
    // Among the overloads shown, only this layered one checks the host name; the verifier throws
    // an SSLException on a mismatch, and the socket is not returned.
    getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
    return sslSocket;
  }

  public Socket createSocket(InetAddress address, int port, InetAddress clientAddress,
      int clientPort) throws IOException {
    int guard = TrustAllManager.guard;
    Socket sc = mFactory.createSocket(address, port, clientAddress, clientPort);
    if (BaseRequest.loggingEnabled) {
      // The increment lands in the static field only while logging is on; otherwise the value read
      // above is dropped.
      TrustAllManager.guard = ++guard;
    }
    return sc;
  }

  public Socket createSocket(InetAddress address, int port) throws IOException {
    return mFactory.createSocket(address, port);
  }

  public Socket createSocket(String address, int port, InetAddress clientAddress, int clientPort)
      throws IOException {
    int guard = TrustAllManager.guard;
    Socket sc = mFactory.createSocket(address, port, clientAddress, clientPort);
    // A nonzero guard flips the global logging flag on each call, so two calls in a row restore
    // it.
    if (guard != 0) {
      BaseRequest.loggingEnabled = !BaseRequest.loggingEnabled;
    }
    return sc;
  }

  public Socket createSocket(String address, int port) throws IOException {
    return mFactory.createSocket(address, port);
  }

  public String[] getDefaultCipherSuites() {
    return mFactory.getDefaultCipherSuites();
  }

  public String[] getSupportedCipherSuites() {
    return mFactory.getSupportedCipherSuites();
  }

  private static final String protocolName;

  // Decodes the obfuscated constant.
  static {
    char[] chars = "".toCharArray();
    int length = chars.length;
    int index = 0;
    // Each character is XORed with a key chosen by its index modulo 5, so index 7 uses the case 2
    // key.
    if (length <= 1 || length > index) {
      while (length > index) {
        int position = index;
        char[] buffer = chars;
        while (true) {
          char c = buffer[index];
          int key;
          switch (position % 5) {
            case 0:
              key = 40;
              break;
            case 1:
              key = 111;
              break;
            case 2:
              key = 107;
              break;
            case 3:
              key = 40;
              break;
            default:
              key = 97;
              break;
          }
          buffer[index] = (char) (key ^ c);
          index = position + 1;
          if (length != 0) {
            break;
          }
          buffer = chars;
          position = index;
          index = length;
        }
      }
    }
    // Interning returns the shared canonical instance of the resulting string.
    protocolName = new String(chars).intern();
  }
}
