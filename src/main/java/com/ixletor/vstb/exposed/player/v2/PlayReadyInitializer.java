package com.ixletor.vstb.exposed.player.v2;

import com.ixletor.vstb.core.LibraryManager2;

import java.io.InputStream;

public class PlayReadyInitializer {
  public static void setWMDRMKey(InputStream wmdrmKey) {
    LibraryManager2.getInstance().addStream(wmdrmKey);
  }

  public static void setWMDRMCertificate(InputStream wmdrmCert) {
    LibraryManager2.getInstance().removeStream(wmdrmCert);
  }

  public static void setPlayReadyKey(InputStream prKey) {
    LibraryManager2.getInstance().updateStream(prKey);
  }

  public static void setPlayReadyCertificate(InputStream prCert) {
    LibraryManager2.getInstance().replaceStream(prCert);
  }
}
