/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * a data source for any URI: HTTP(S) through DefaultHttpDataSource, and
 * files from the file system.
 */
package com.obmelia.android.exoplayer.upstream;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class DefaultUriDataSource implements DataSource {
    private final DataSource httpDataSource;
    private DataSource dataSource;
    private RandomAccessFile file;

    public DefaultUriDataSource(Context context, TransferListener listener, String userAgent) {
        this.httpDataSource = new DefaultHttpDataSource(userAgent, null, listener);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        // Every scheme other than http and https is read as a file path, and the context is
        // unused; ExoPlayer's source also opens asset and content URIs.
        final String scheme = dataSpec.uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            dataSource = httpDataSource;
            return dataSource.open(dataSpec);
        }
        try {
            file = new RandomAccessFile(dataSpec.uri.getPath(), "r");
        } catch (FileNotFoundException e) {
            throw new IOException("Unable to open " + dataSpec.uri, e);
        }
        file.seek(dataSpec.position);
        return dataSpec.length == -1 ? file.length() - dataSpec.position : dataSpec.length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return dataSource != null ? dataSource.read(buffer, offset, readLength) : file.read(buffer, offset, readLength);
    }

    @Override
    public void close() throws IOException {
        if (dataSource != null) {
            dataSource.close();
            dataSource = null;
        }
        if (file != null) {
            file.close();
            file = null;
        }
    }
}
