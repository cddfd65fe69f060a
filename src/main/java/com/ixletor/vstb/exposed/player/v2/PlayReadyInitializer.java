/*
 * Static entry points that pass DRM key and certificate input streams to the LibraryServiceManager
 * singleton. Each of the four setters calls a different stream method on that singleton and
 * returns nothing.
 */
package com.ixletor.vstb.exposed.player.v2;

import com.ixletor.vstb.core.LibraryServiceManager;

import java.io.InputStream;

public class PlayReadyInitializer {
  public static void setWMDRMKey(InputStream wmdrmKey) {
    LibraryServiceManager.getInstance().addStream(wmdrmKey);
  }

  public static void setWMDRMCertificate(InputStream wmdrmCert) {
    LibraryServiceManager.getInstance().removeStream(wmdrmCert);
  }

  public static void setPlayReadyKey(InputStream prKey) {
    LibraryServiceManager.getInstance().updateStream(prKey);
  }

  public static void setPlayReadyCertificate(InputStream prCert) {
    LibraryServiceManager.getInstance().replaceStream(prCert);
  }
}
