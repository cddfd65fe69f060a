/*
 * Extends the default HTTP data source to keep, for each open-close cycle, the opened spec, the
 * length that open reports and a running count of bytes read. open stores the spec before
 * connecting, read adds each positive result to the count, and close calls super.close first. Only
 * after super.close returns does close clear all three fields, so the next open starts from zero.
 */
package com.obmelia.drmagent.v2.internal.exoplayer.http;

import com.obmelia.android.exoplayer.upstream.DataSpec;
import com.obmelia.android.exoplayer.upstream.DefaultHttpDataSource;
import com.obmelia.android.exoplayer.upstream.HttpDataSource;
import com.obmelia.android.exoplayer.upstream.TransferListener;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.http.ConnectionOpener;

public class InsideHttpDataSource extends DefaultHttpDataSource {

  private String logTag = "InsideDefaultHttpDataSource";
  private DataSpec dataSpec;
  private long contentLength;
  private int bytesRead;

  public InsideHttpDataSource(String userAgent, TransferListener listener) {
    super(userAgent, null, listener);
  }

  public InsideHttpDataSource(String userAgent, TransferListener listener, int connectTimeoutMillis, int readTimeoutMillis) {
    super(userAgent, null, listener, connectTimeoutMillis, readTimeoutMillis);
  }

  @Override
  public void close() throws HttpDataSource.HttpDataSourceException {
    super.close();
    if(DRMUtilities.isDetailEnabled()) {
      // Detail messages are only built, not written.
      new StringBuilder("   URL:   ").append(dataSpec.uri);
      new StringBuilder("   Bytes: ").append(bytesRead).append("/").append(contentLength);
    }
    bytesRead = 0;
    contentLength = 0;
    dataSpec = null;
  }

  @Override
  public long open(final DataSpec dataSpec) throws HttpDataSource.HttpDataSourceException {
    // Stored before super.open, so the spec stays set even when connecting throws.
    this.dataSpec = dataSpec;

    // Reads the shared setting; the value is not used here.
    ConnectionOpener.ProxyDetails details = DRMUtilities.nativeListener;

    // Connect to the stream
    contentLength = super.open(dataSpec);

    if (DRMUtilities.isDetailEnabled()) {
      // Detail messages are only built, not written.
      new StringBuilder("   URL:        ").append(dataSpec.uri);
      // The range line is built only for a nonzero start with a known length: position 100 and
      // length 50 give "100 -> 150". A range starting at 0 is left out.
      if (dataSpec.position != 0 && dataSpec.length != -1) {
        new StringBuilder("   Byte Range: ").append(dataSpec.position).append(" -> ").append(dataSpec.position + dataSpec.length);
      }
    }
    return contentLength;
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws HttpDataSource.HttpDataSourceException {
    // Track how much we downloaded.
    int read = super.read(buffer, offset, readLength);
    // Only positive results are added, so the -1 returned at end of input never lowers the total.
    if (read > 0) {
      bytesRead += read;
    }
    return read;
  }
}
