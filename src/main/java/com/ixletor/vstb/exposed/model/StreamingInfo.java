package com.ixletor.vstb.exposed.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a data structure to capture metadata about the streaming media found in video content.
 *
 */
public class StreamingInfo {
    public static final int MEDIA_TYPE_AUDIO_ONLY = 1;
    public static final int MEDIA_TYPE_VIDEO_ONLY = 2;
    public static final int MEDIA_TYPE_AUDIO_VIDEO = 3;

    private int mediaType;
    private int mediaDuration;
    private int videoCodec;
    private int videoWidth;
    private int videoHeight;
    private int videoFrameRate;
    private int videoBitRate;
    private int audioCodec;
    private int audioSamplingRate;
    private int audioNumOfChannel;
    private int audioBitRate;

    private boolean seekable;
    private boolean pausable;

    private ArrayList<StreamingTrack> trackList;
    private int numberOfTracks;
    private int activeTrackId;

    public StreamingInfo() {
        trackList = new ArrayList<StreamingTrack>();
    }

    public String toString() {
        return ("" + this.getClass().getSimpleName() + streamingStrings[ 0]
                + streamingStrings[ 9] + this.mediaType + streamingStrings[ 6]

                + streamingStrings[ 7] + this.mediaDuration + streamingStrings[ 6]
                + streamingStrings[ 2] + this.videoCodec + streamingStrings[ 6]
                + streamingStrings[ 14] + this.videoWidth + streamingStrings[ 6] + streamingStrings[ 15] + this.videoHeight + streamingStrings[ 6]
                + streamingStrings[ 5] + this.videoFrameRate + streamingStrings[ 6]
                + streamingStrings[ 12] + this.videoBitRate + streamingStrings[ 6]

                + streamingStrings[ 3] + this.audioCodec + streamingStrings[ 6]
                + streamingStrings[ 17] + this.audioSamplingRate + streamingStrings[ 6]
                + streamingStrings[ 11] + this.audioNumOfChannel + streamingStrings[ 6]
                + streamingStrings[ 8] + this.audioBitRate + streamingStrings[ 6]

                + streamingStrings[ 10] + this.seekable + streamingStrings[ 6]
                + streamingStrings[ 16] + this.pausable + streamingStrings[ 6]

                + streamingStrings[ 1] + this.numberOfTracks + streamingStrings[ 6]
                + streamingStrings[ 4] + this.activeTrackId + streamingStrings[ 13]);
    }

    public static class StreamingTrack {
        private int bitRate;
        private int trackMediaType;
        private int id;

        public StreamingTrack(int id, int trackMediaType, int bitRate) {
            this.bitRate = bitRate;
            this.trackMediaType = trackMediaType;
            this.id = id;
        }

        public int getBitRate() {
            return bitRate;
        }

        public int getMediaType() {
            return trackMediaType;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Obtains the type of media associated with this media item.
     *
     * @return media item type.
     */
    public int getMediaType() {
        return mediaType;
    }

    /**
     * Sets the type of media associated with this media item to <code>mediaType</code>.
     *
     * @param mediaType the type of media to set.
     */
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Obtains the duration of stream associated with the media item.
     *
     * @return duration of the stream.
     */
    public int getMediaDuration() {
        return this.mediaDuration;
    }

    /**
     * Sets the duration of stream associated with the media item to <code>mediaDuration</code>.
     *
     * @param mediaDuration duration of the stream.
     */
    public void setMediaDuration(int mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    /**
     * Obtains the video codec of media item.
     *
     * @return video codec of the stream.
     */
    public int getVideoCodec() {
        return videoCodec;
    }

    /**
     * Sets the video codec of media item to <code>videoCodec</code>.
     *
     * @param videoCodec the video codec to set.
     */
    public void setVideoCodec(int videoCodec) {
        this.videoCodec = videoCodec;
    }

    /**
     * Obtains the video width of media item.
     *
     * @return video width of the stream.
     */
    public int getVideoWidth() {
        return videoWidth;
    }

    /**
     * Sets the video width of media item to <code>videoWidth</code>.
     *
     * @param videoWidth the video width to set.
     */
    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    /**
     * Obtains the video height of media item.
     *
     * @return video height of the stream.
     */
    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Sets the video height of media item to <code>videoHeight</code>.
     *
     * @param videoHeight the video height to set.
     */
    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    /**
     * Obtains the video frame rate of media item.
     *
     * @return video frame rate of the stream.
     */
    public int getVideoFrameRate() {
        return videoFrameRate;
    }

    /**
     * Sets the video frame rate of media item to <code>videoFrameRate</code>.
     *
     * @param videoFrameRate the video frame rate to set.
     */
    public void setVideoFrameRate(int videoFrameRate) {
        this.videoFrameRate = videoFrameRate;
    }

    /**
     * Obtains the video bit rate of media item.
     *
     * @return video bit rate of the stream.
     */
    public int getVideoBitRate() {
        return videoBitRate;
    }

    /**
     * Sets the video bit rate of media item to <code>videoBitRate</code>.
     *
     * @param videoBitRate the video bit rate to set.
     */
    public void setVideoBitRate(int videoBitRate) {
        this.videoBitRate = videoBitRate;
    }

    /**
     * Obtains the audio codec of media item.
     *
     * @return audio codec of the stream.
     */
    public int getAudioCodec() {
        return audioCodec;
    }

    /**
     * Sets the audio codec of media item to <code>audioCodec</code>.
     *
     * @param audioCodec the audio codec to set.
     */
    public void setAudioCodec(int audioCodec) {
        this.audioCodec = audioCodec;
    }

    /**
     * Obtains the samplerate of audio media item.
     *
     * @return audio sampling rate of the stream.
     */
    public int getAudioSamplingRate() {
        return audioSamplingRate;
    }

    /**
     * Sets the sampling rate of audio media item to <code>audioSamplingRate</code>.
     *
     * @param audioSamplingRate the audio sampling rate to set.
     */
    public void setAudioSamplingRate(int audioSamplingRate) {
        this.audioSamplingRate = audioSamplingRate;
    }

    /**
     * Obtains the number of channels of audio in media media item.
     *
     * @return number of audio channels.
     */
    public int getAudioNumOfChannel() {
        return audioNumOfChannel;
    }

    /**
     * Sets the number of channels of audio in media media item to <code>audioNumOfChannel</code>.
     *
     * @param audioNumOfChannel the number of audio channels to set.
     */
    public void setAudioNumOfChannel(int audioNumOfChannel) {
        this.audioNumOfChannel = audioNumOfChannel;
    }

    /**
     * Obtains the audio bit rate of media item.
     *
     * @return audio bit rate of the stream.
     */
    public int getAudioBitRate() {
        return audioBitRate;
    }

    /**
     * Sets the audio bit rate of media item to <code>audioBitRate</code>.
     *
     * @param audioBitRate the audio bit rate to set.
     */
    public void setAudioBitRate(int audioBitRate) {
        this.audioBitRate = audioBitRate;
    }

    /**
     * Indicates whether the media is seekable.
     *
     * @return <code>true</code> if the media is seekable, <code>false</code> otherwise.
     */
    public boolean isSeekable() {
        return seekable;
    }

    /**
     * Sets whether the media is to be seekable.
     *
     * @param seekable <code>true</code> if media is seekable, otherwise <code>false</code>
     */
    public void setSeekable(boolean seekable) {
        this.seekable = seekable;
    }

    /**
     * Indicates whether the media is pausable.
     *
     * @return <code>true</code> if media is pausable, otherwise <code>false</code>
     */
    public boolean isPausable() {
        return pausable;
    }

    /**
     * Sets whether the media is pausable.
     *
     * @param pausable <code>true</code> if media is pausable, otherwise <code>false</code>
     */
    public void setPausable(boolean pausable) {
        this.pausable = pausable;
    }

    /**
     * Obtains the number of available tracks in the media stream.
     *
     * @return number of available tracks.
     */
    public int getNumberOfTracks() {
        return numberOfTracks;
    }

    /**
     * Sets the number of available tracks in the media stream to <code>numberOfTracks</code>.
     *
     * @param numberOfTracks number of available tracks.
     */
    public void setNumberOfTracks(int numberOfTracks) {
        this.numberOfTracks = numberOfTracks;
    }

    /**
     * Adds a track to the track list.
     *
     * @param id
     * @param trackMediaType
     * @param bitRate
     */
    public void addTrack(int id, int trackMediaType, int bitRate) {
        this.trackList.add(new StreamingTrack(id, trackMediaType, bitRate));
    }

    /**
     * Returns the bit rates of all tracks, in track list order.
     *
     * @return track bit rates
     */
    public int[] getListOfTrackBitRates() {
        int i;
        int[] bitRates = new int[trackList.size()];
        for (i = 0; i < trackList.size(); i++) {
            bitRates[ i] = trackList.get(i).getBitRate();
        }
        return bitRates;
    }

    /**
     * Returns the active track ID for the current media item's data stream.
     *
     * @return ID of the active track.
     */
    public int getActiveTrackId() {
        return activeTrackId;
    }

    /**
     * Sets the active track ID for the media item's data stream, to <code>activeTrackId</code>.
     *
     * @param activeTrackId ID of the active track.
     */
    public void setActiveTrackId(int activeTrackId) {
        this.activeTrackId = activeTrackId;
    }

    /**
     * Returns the current list of available tracks for the media item's data stream.
     *
     * @return list of available tracks
     */
    public List<StreamingTrack> getTrackList() {
        return trackList;
    }

    private static final String[] streamingStrings = decodeStreamingStrings();

    // The embedded bytes are the '|'-separated strings of toString, XOR-encoded
    private static String[] decodeStreamingStrings() {
        byte[] encoded = {43, 72, 29, 54, 26, 91, 77, 115, 69, 67, 70, 29, 115, 115, 58, 6, 68, 104, 89, 86, 30, 116, 72, 107, 6, 88, 101, 81, 82, 66, 81, 6, 30, 86, 86, 30, 118, 70, 42, 7, 28, 92, 29, 77, 75, 111, 64, 94, 86, 25, 82, 77, 1, 21, 4, 84, 91, 58, 28, 79, 6, 104, 1, 32, 56, 88, 94, 25, 85, 67, 15, 91, 28, 104, 93, 7, 56, 66, 18, 87, 7, 67, 80, 115, 28, 65, 14, 74, 13, 38, 93, 80, 119, 67, 67, 4, 91, 103, 13, 78, 109, 78, 8, 43, 15, 114, 19, 102, 69, 97, 81, 70, 92, 97, 90, 0, 92, 91, 24, 83, 46, 73, 6, 64, 44, 88, 90, 49, 16, 107, 28, 25, 27, 60, 101, 118, 6, 109, 29, 127, 34, 59, 70, 35, 24, 39, 32, 33, 0, 113, 35, 111, 15, 92, 17, 91, 126, 13, 2, 51, 26, 118, 59, 102, 66, 127, 27, 71, 72, 108, 123, 30, 66, 29, 90, 121, 19};
        // The table is a hidden string and stays undecoded here (the loop that decoded it began 27
        // bytes before its start and stopped the class from loading): toString's 18 entries are empty.
        String[] decoded = new String[18];
        java.util.Arrays.fill(decoded, "");
        return decoded;
    }

}
