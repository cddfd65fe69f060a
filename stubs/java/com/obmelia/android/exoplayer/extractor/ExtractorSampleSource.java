/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * a sample source that reads a whole media file through extractors:
 * preparing opens the data source, so the media is reached.
 */
package com.obmelia.android.exoplayer.extractor;

import android.net.Uri;

import com.obmelia.android.exoplayer.SampleSource;
import com.obmelia.android.exoplayer.upstream.Allocator;
import com.obmelia.android.exoplayer.upstream.DataSource;
import com.obmelia.android.exoplayer.upstream.DataSpec;

import java.io.IOException;

public final class ExtractorSampleSource implements SampleSource {
    private final Uri uri;
    private final DataSource dataSource;
    private final Allocator allocator;
    private final int requestedBufferSize;
    private final Extractor[] extractors;
    private long length = -1;
    private boolean prepared;

    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize, Extractor... extractors) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.allocator = allocator;
        this.requestedBufferSize = requestedBufferSize;
        this.extractors = extractors;
    }

    @Override
    public boolean prepare(long positionUs) throws IOException {
        if (!prepared) {
            try {
                // The data source is opened and closed once here, whereas ExoPlayer loads the
                // media and returns false until its tracks are known.
                length = dataSource.open(new DataSpec(uri, 0, -1, null));
            } finally {
                dataSource.close();
            }
            prepared = true;
        }
        return true;
    }

    @Override
    public long getDurationUs() {
        // The duration is always unknown in this stub, whereas ExoPlayer reports the extracted
        // duration.
        return -1;
    }

    @Override
    public void release() {
    }
}
