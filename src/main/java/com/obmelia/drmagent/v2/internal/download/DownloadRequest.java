package com.obmelia.drmagent.v2.internal.download;

import com.obmelia.drmagent.v2.DRMContent;

import java.util.List;

/**
 * Request object which is used to pass parameters through to
 * {@link CacheLookup#openSession(DownloadRequest)}
 */
public class DownloadRequest {

    /**
     * Video quality level for the download planning.
     */
    public DRMContent.VideoQualityLevel videoQualityLevel;

    /**
     * Audio tracks to be downloaded.
     */
    public List<DRMContent.AudioTrack> audioTracks;

    /**
     * Subtitle tracks to be downloaded.
     */
    public List<DRMContent.SubtitleTrack> subtitleTracks;


    public DownloadRequest() {
    }

    /**
     * A shallow copy: the track lists are shared with the source request, not duplicated.
     */
    public DownloadRequest(DownloadRequest request) {
        videoQualityLevel = request.videoQualityLevel;
        audioTracks = request.audioTracks;
        subtitleTracks = request.subtitleTracks;
    }
}
