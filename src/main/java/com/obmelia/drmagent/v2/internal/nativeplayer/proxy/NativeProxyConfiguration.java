package com.obmelia.drmagent.v2.internal.nativeplayer.proxy;

import android.os.Build;

public class NativeProxyConfiguration
{

  /**
   * Local streaming proxy port.
   */
  int _port;


  String _url;


  /**
   * SSL defaults to on only from API level HONEYCOMB_MR1 upward.
   */
  boolean _useSSL = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;


  int _bufferSize = 10000;


  String _uuid;


  /**
   * boolean that if true only allows connections from localhost
   */
  boolean _localhostOnly;


  /**
   * boolean that indicates wether or not SSL client certificate validation is required. (true= required, false= not required)
   */
  boolean _sslClientValidation;


  /**
   * int used to indicate by how much we should multiply the buffer's size when passing it for decryption
   */
  int _decryptBufferSizeMultiplier;


  long _handle;


  public NativeProxyConfiguration()
  {
    // A port of 0 is the default value at construction.
    _port = 0;
    _localhostOnly = true;
    _sslClientValidation = false;
  }

}
