/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * holds the manifest of a stream: the last one loaded, or null.
 */
package com.obmelia.android.exoplayer.util;

import com.obmelia.android.exoplayer.upstream.DataSource;
import com.obmelia.android.exoplayer.upstream.UriLoadable;

public class ManifestFetcher<T> {
    private final String manifestUri;
    private final DataSource dataSource;
    private final UriLoadable.Parser<T> parser;
    private volatile T manifest;

    public ManifestFetcher(String manifestUri, DataSource dataSource, UriLoadable.Parser<T> parser) {
        this.manifestUri = manifestUri;
        this.dataSource = dataSource;
        this.parser = parser;
    }

    public T getManifest() {
        return manifest;
    }
}
