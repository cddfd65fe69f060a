/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * a media chunk in a container, read by an extractor.
 */
package com.obmelia.android.exoplayer.chunk;

import com.obmelia.android.exoplayer.MediaFormat;
import com.obmelia.android.exoplayer.drm.DrmInitData;
import com.obmelia.android.exoplayer.upstream.DataSource;
import com.obmelia.android.exoplayer.upstream.DataSpec;

public class ContainerMediaChunk extends MediaChunk {
    public final long sampleOffsetUs;
    public final ChunkExtractorWrapper extractorWrapper;
    public final MediaFormat mediaFormat;
    public final DrmInitData drmInitData;

    public ContainerMediaChunk(DataSource dataSource, DataSpec dataSpec, int trigger, Format format, long startTimeUs, long endTimeUs,
                               int chunkIndex, long sampleOffsetUs, ChunkExtractorWrapper extractorWrapper, MediaFormat mediaFormat,
                               int adaptiveMaxWidth, int adaptiveMaxHeight, DrmInitData drmInitData, boolean isMediaFormatFinal, int parentId) {
        super(dataSource, dataSpec, trigger, format, startTimeUs, endTimeUs, chunkIndex);
        this.sampleOffsetUs = sampleOffsetUs;
        this.extractorWrapper = extractorWrapper;
        this.mediaFormat = mediaFormat;
        this.drmInitData = drmInitData;
    }
}
