package com.obmelia.drmagent.v2;

import android.content.Context;

import com.obmelia.drmagent.v2.download.DownloadManager;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;
import com.obmelia.drmagent.v2.subtitles.SideloadedSubtitleManager;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Represents a single piece of protected content.
 */
public interface DRMContent {

   /**
    * Shared constant quality levels and tracks. They are mutable objects with public fields, so
    * any change made to one of them is seen by every user of the constant.
    */
   final static AudioQualityLevel DEFAULT_AUDIO_QUALITY_LEVEL = new AudioQualityLevel(0);
   /**
    * Marks content with one video rendition: unknown profile and level, zero bitrate, width and
    * height, and no metadata.
    */
   final static VideoQualityLevel SINGLE_VIDEO_QUALITY_LEVEL = new VideoQualityLevel(VideoProfile.UNKNOWN, VideoProfileLevel.UNKNOWN, 0, 0, 0, Collections.<String, String>emptyMap());
   /**
    * Marks audio-only content; width and height are 0 because there is no picture.
    */
   final static VideoQualityLevel AUDIO_ONLY_VIDEO_QUALITY_LEVEL = new VideoQualityLevel(VideoProfile.AUDIO_ONLY, VideoProfileLevel.NONE, 0, 0, 0,
         Collections.<String, String>emptyMap());
   /**
    * The single and default tracks carry no quality levels and no metadata, so
    * getAudioQualityLevels on them returns an empty list.
    */
   final static AudioTrack SINGLE_AUDIO_TRACK = new AudioTrack("single", "single", Collections.<AudioQualityLevel>emptyList(), Collections.<String, String>emptyMap());
   final static AudioTrack DEFAULT_AUDIO_TRACK = new AudioTrack("default", "default", Collections.<AudioQualityLevel>emptyList(),
         Collections.<String, String>emptyMap());
   final static SubtitleTrack NO_SUBTITLE_TRACK = new SubtitleTrack("none", "none", SubtitleTrackType.SUBTITLE, Collections.<String, String>emptyMap(),
         FourCC.UNKNOWN);
   final static SubtitleTrack DEFAULT_SUBTITLE_TRACK = new SubtitleTrack("default", "default", SubtitleTrackType.SUBTITLE,
         Collections.<String, String>emptyMap(), FourCC.UNKNOWN);

   /**
    * A mutable holder for the tracks and quality levels to fetch in download-and-play mode;
    * callers set the public fields directly after using the empty constructor.
    */
   public class DownloadAndPlayRequest {
      /**
       * Arrays.asList gives a fixed-size list, so add or remove on this default list throws
       * UnsupportedOperationException; assign a new list instead of editing it. The subtitle list
       * below can be edited in place.
       */
      public List<AudioTrack> mAudioTracks = Arrays.asList(DEFAULT_AUDIO_TRACK);
      public List<SubtitleTrack> mSubtitleTracks = new ArrayList<SubtitleTrack>();
      /**
       * Left null by default; the caller sets it before the request is used.
       */
      public VideoQualityLevel mVideoQualityLevel;
      public AudioQualityLevel mAudioQualityLevel = DEFAULT_AUDIO_QUALITY_LEVEL;

      /**
       * Make a default DownloadAndPlayRequest and assume that the user will set the values explicitly
       */
      public DownloadAndPlayRequest() {
      }
   }

   /**
    * Define the audio codec for the audio track
    *
    */
   public enum AudioCodec {
      UNKNOWN,
      MP3,
      AAC_LC,
      HE_AAC,
      WMA,
      MIXED,
      NONE,
      DTSE, /* DTS-EXPRESS */
      AC3,
      EC3
     }

   /**
    * Define the video codec for the video track
    *
    */
   public enum VideoCodec {
      UNKNOWN,
      H264,
      VC1,
      H265,
      NONE
     }

   /**
    * Values which map to the video profile, these are used to determine what to decode
    *
    */
   public enum VideoProfile {
      UNKNOWN,
      AUDIO_ONLY,
      H264_MAIN_PROFILE,
      H264_EXTENDED_PROFILE,
      H264_HIGH_PROFILE,
      H264_BASE_PROFILE,
      NONE
   }

   /**
    * Values which map to the video profile level, these are used to determine what to decode
    *
    */
   public enum VideoProfileLevel {
      UNKNOWN,
      ONE,
      ONE_DOT_ONE,
      ONE_DOT_TWO,
      ONE_DOT_THREE,
      TWO,
      TWO_DOT_ONE,
      TWO_DOT_TWO,
      THREE,
      THREE_DOT_ONE,
      THREE_DOT_TWO,
      FOUR,
      FOUR_DOT_ONE,
      FOUR_DOT_TWO,
      FIVE,
      FIVE_DOT_ONE,
      NONE
    }

   /**
    * Represents the type of track which one is talking about
    */
   public enum SubtitleTrackType {
      /**
       * Unknown type
       */
      UNKNOWN,
      /**
       * Sub-titles, i.e. simple text hopefully in a known language
       */
      SUBTITLE,
      /**
       * In-band (or sideloaded) closed captions, this is a (usually) much more complicated format to deal with
       */
      CLOSED_CAPTIONS
    }

   /**
    * Defines the possible formats for timed-text type subtitles
    */
   public enum FourCC {
      UNKNOWN,
      TTML,
      DFXP,
      SUB,
      // a format that consists of samples that indicates what is shown, line wrapping and timing
      SRT,
      VTT
     }

   /**
    * A structure that defines a given track of audio.
    * <br/>
    * You can access and modify the parameters if you want as a result this is value object.
    *
    */
   public class AudioTrack implements Serializable {

      /**
       * The audio codec for this audio track
       * @see AudioCodec
       */
      public AudioCodec mAudioCodec = AudioCodec.UNKNOWN;

      /**
       * The language of the track
       */
      public String mLanguage;

      /**
       * A name, something like 'English spoken' or 'Italian distorted'
       */

      public String mName;
      /**
       * A list containing all of the available quality levels of this Audio Track.
       */
      public List<AudioQualityLevel> mAudioQualityLevels;

      /**
       * Additional metadata for the track
       */
      public Map<String, String> mMetaData;

      /**
      * No-argument constructor, the fields are set directly
      */
      public AudioTrack() {
         // no-op
      }

      public AudioTrack(String language, String name, List<AudioQualityLevel> qualityLevels, Map<String, String> metaData) {
         mLanguage = language;
         mName = name;
         mAudioQualityLevels = qualityLevels;
         mMetaData = metaData;
      }

      /**
       * Returns an empty list instead of null when no quality levels are set, so callers can loop
       * over the result without a null check. The returned list is the field itself, not a copy.
       */
      public List<AudioQualityLevel> getAudioQualityLevels() { return (mAudioQualityLevels == null) ? Collections.<AudioQualityLevel>emptyList() : mAudioQualityLevels; }

      /**
       * Gives an empty map rather than null when no metadata is set; a non-null map is returned as
       * is, so changes to it change the track.
       */
      public Map<String, String> getMetaData() { return (mMetaData == null) ? Collections.<String, String>emptyMap() : mMetaData; }

      @Override
      public String toString() {
         return "AudioTrack{" +
            "mAudioCodec=" + mAudioCodec +
            ", mLanguage='" + mLanguage + '\'' +
            ", mName='" + mName + '\'' +
            ", mAudioQualityLevels=" + mAudioQualityLevels +
            ", mMetaData=" + mMetaData +
            "} " + super.toString();
      }

      @Override
      public boolean equals(Object o) {
         if (this == o) return true;
         if (!(o instanceof AudioTrack)) return false;

         AudioTrack that = (AudioTrack)o;

         // Tracks are equal only when codec, quality levels, metadata, language and name all
         // match; hashCode below uses the same five fields.
         if (mAudioCodec != that.mAudioCodec) return false;
         if ( (mAudioQualityLevels != null) ? !mAudioQualityLevels.equals(that.mAudioQualityLevels) : that.mAudioQualityLevels != null )
            return false;
         if ( (mMetaData != null) ? !mMetaData.equals(that.mMetaData) : that.mMetaData != null ) return false;
         if ( (mLanguage != null) ? !mLanguage.equals(that.mLanguage) : that.mLanguage != null ) return false;
         if ( (mName != null) ? !mName.equals(that.mName) : that.mName != null ) return false;

         return true;
      }

      @Override
      public int hashCode() {
         int result = mLanguage != null ? mLanguage.hashCode() : 0;
         result = 31 * result + ( (mName != null) ? mName.hashCode() : 0 );
         result = 31 * result + ( (mAudioCodec != null) ? mAudioCodec.hashCode() : 0 );
         result = 31 * result + ( (mAudioQualityLevels != null) ? mAudioQualityLevels.hashCode() : 0 );
         result = 31 * result + ( (mMetaData != null) ? mMetaData.hashCode() : 0 );
         return result;
      }
   }

   /**
    * A structure that defines a given track of subtitles / sub-titles
    * <br/>
    * You can access and modify the parameters if you want as a result this is value object.
    *
    */
   public class SubtitleTrack implements Serializable {

      /**
       * The language of the track
       */
      public String mLanguage;

      /**
       * A name, something like 'English spoken' or 'Italian distorted'
       */

      public String mName;

      /**
       *
       * The 'fourcc' of the sub-title track
       */
      public FourCC mFourCC;

      /**
       * The type of track we are talking about, i.e. subtitle, or online close captioning.
       */
      public SubtitleTrackType mType;

      /**
       * Additional metadata for the track
       */
      public Map<String, String> mMetaData;

      /**
      * No-argument constructor, the fields are set directly
      */
      public SubtitleTrack() {
         // The codec is preset to UNKNOWN so a track built with no arguments never has a null
         // format; type, language, name and metadata stay null until set.
         this.mFourCC = FourCC.UNKNOWN;
      }

      public SubtitleTrack(String language, String name, SubtitleTrackType type, Map<String, String> metaData, FourCC fourCC) {
         mLanguage = language;
         mName = name;
         mType = type;
         mFourCC = fourCC;
         mMetaData = metaData;
      }

      public Map<String, String> getMetaData() {
         return (mMetaData == null) ? Collections.<String, String>emptyMap() : mMetaData;
      }

      @Override
      public String toString() {
         return "SubtitleTrack{" +
            "mLanguage='" + mLanguage + '\'' +
            ", mName='" + mName + '\'' +
            ", mType='" + mType + '\'' +
            ", mFourCC='" + mFourCC + '\'' +
            ", mMetaData=" + mMetaData +
            '}';
      }

      @Override
      public boolean equals(Object o) {
         if (this == o) return true;
         if (!(o instanceof SubtitleTrack)) return false;

         SubtitleTrack that = (SubtitleTrack)o;

         if ( (mLanguage != null) ? !mLanguage.equals(that.mLanguage) : that.mLanguage != null ) return false;
         if ( (mName != null) ? !mName.equals(that.mName) : that.mName != null ) return false;
         // Type and format are enums, so they are compared by reference, which also treats two
         // nulls as equal.
         if (mType != that.mType) return false;
         if (mFourCC != that.mFourCC) return false;
         if ( (mMetaData != null) ? !mMetaData.equals(that.mMetaData) : that.mMetaData != null ) return false;
         if ( (mFourCC != null) ? !mFourCC.equals(that.mFourCC) : that.mFourCC != null ) return false;

         return true;
      }

      @Override
      public int hashCode() {
         int result = mLanguage != null ? mLanguage.hashCode() : 0;
         result = 31 * result + ( (mName != null) ? mName.hashCode() : 0 );
         result = 31 * result + ( (mType != null) ? mType.hashCode() : 0 );
         result = 31 * result + ( (mFourCC != null) ? mFourCC.hashCode() : 0 );
         result = 31 * result + ( (mMetaData != null) ? mMetaData.hashCode() : 0 );
         return result;
      }
   }

   /**
    * One selectable video rendition, described by codec, profile, level, bitrate, size, metadata
    * and a set of selector key/value pairs.
    */
   public class VideoQualityLevel implements Serializable {

      /**
       * Selector keys mapped to their sets of values, added via addSelector()
       */
      public Map<String, Set<String>> mSelectors = new HashMap<String, Set<String>>();

      /**
       * The video profile
       */
      public VideoProfile mVideoProfile = VideoProfile.UNKNOWN;

      /**
       * The video profile level, combined with the video profile this class can help to determine what to decode
       * in order to get the 'best' possible quality
       */
      public VideoProfileLevel mVideoProfileLevel = VideoProfileLevel.UNKNOWN;

      /**
       * The video codec used
       */
      public VideoCodec mVideoCodec = VideoCodec.UNKNOWN;

      /**
       * The bitrate
       */
      public int mBitRate;

      /**
       * The width of the resource, or 0 when not applicable (for example audio only)
       */
      public int mWidth;

      /**
       * The height of the resource, or 0 when not applicable (for example audio only)
       */
      public int mHeight;
      /**
       * Additional metadata for the video quality level, it can be any string keys with mapped to any string value.
      *
      * @see DRMContent#getMetaData(DRMMetaData)
      */
      public Map<String, String> mMetaData;

      /**
      * No-argument constructor, the fields are set directly
      */
      public VideoQualityLevel() {
      }

      /**
       * Leaves the codec at UNKNOWN; use the overload below to set it.
       */
      public VideoQualityLevel(VideoProfile profile, VideoProfileLevel level, int bitRate, int width, int height, Map<String, String> metaData) {
         mVideoProfile = profile;
         mVideoProfileLevel = level;
         mBitRate = bitRate;
         mHeight = height;
         mWidth = width;
         mMetaData = metaData;
      }
      public VideoQualityLevel(VideoCodec videoCodec, VideoProfile profile, VideoProfileLevel level, int bitRate, int width, int height, Map<String, String> metaData) {
         mVideoCodec = videoCodec;
         mVideoProfile = profile;
         mVideoProfileLevel = level;
         mBitRate = bitRate;
         mHeight = height;
         mWidth = width;
         mMetaData = metaData;
      }

      @Override
      public String toString() {
         return "VideoQualityLevel{" +
            "mSelectors=" + mSelectors +
            ", mVideoProfile=" + mVideoProfile +
            ", mVideoProfileLevel=" + mVideoProfileLevel +
            ", mVideoCodec=" + mVideoCodec +
            ", mBitRate=" + mBitRate +
            ", mWidth=" + mWidth +
            ", mHeight=" + mHeight +
            ", mMetaData=" + mMetaData +
            "} " + super.toString();
      }

      @Override
      public boolean equals(Object o) {
         if (this == o) return true;
         if (!(o instanceof VideoQualityLevel)) return false;

         VideoQualityLevel that = (VideoQualityLevel)o;

         // Compares every field, selectors included, so adding a selector changes equality and the
         // hash code. A level held in a hash set or used as a map key must not get new selectors
         // while stored there.
         if (mBitRate != that.mBitRate) return false;
         if (mHeight != that.mHeight) return false;
         if (mWidth != that.mWidth) return false;
         if ( (mSelectors != null) ? !mSelectors.equals(that.mSelectors) : that.mSelectors != null ) return false;
         if ( (mMetaData != null) ? !mMetaData.equals(that.mMetaData) : that.mMetaData != null ) return false;
         if (mVideoCodec != that.mVideoCodec) return false;
         if (mVideoProfile != that.mVideoProfile) return false;
         if (mVideoProfileLevel != that.mVideoProfileLevel) return false;

         return true;
      }

      @Override
      public int hashCode() {
         int result = mVideoProfile != null ? mVideoProfile.hashCode() : 0;
         result = 31 * result + ( (mVideoProfileLevel != null) ? mVideoProfileLevel.hashCode() : 0 );
         result = 31 * result + ( (mVideoCodec != null) ? mVideoCodec.hashCode() : 0 );
         result = 31 * result + mBitRate;
         result = 31 * result + mWidth;
         result = 31 * result + mHeight;
         result = 31 * result + ( (mSelectors != null) ? mSelectors.hashCode() : 0 );
         result = 31 * result + ( (mMetaData != null) ? mMetaData.hashCode() : 0 );
         return result;
      }

      /**
       * Adds a value under the given selector key of this video quality level.
       */
      public void addSelector(String selectKey, String selectValue) {

         // Builds a multimap: each key holds a set of values, created on first use. Adding the
         // same key and value twice keeps only one copy, since a HashSet ignores duplicates.
         Set<String> selectionValues = mSelectors.get(selectKey);
         if (selectionValues == null) {
            selectionValues = new HashSet<String>();
            // Assumes mSelectors is not null; the field is public, and if it is set to null this
            // call throws NullPointerException, though the read methods below treat null as empty.
            mSelectors.put(selectKey, selectionValues);
         }
         selectionValues.add(selectValue);
      }

      /**
       *
       * @return returns true when selectors are set on the video quality level
       */
      public boolean hasSelectors() {
         // Returns false both when the map is null and when it has no keys.
         return mSelectors != null && !mSelectors.isEmpty();
      }

      public List<String> getSelectors() {
         // Returns a new list of the keys, so changing it does not change this level. HashMap
         // gives no fixed key order.
         return (mSelectors == null) ? Collections.<String>emptyList() : new ArrayList<String>(mSelectors.keySet());
      }

      public List<String> getSelectorValues(String selectKey) {
         // Unknown keys give an empty list, not null. Known keys give a copy of their value set in
         // no fixed order.
         return (mSelectors == null || !mSelectors.containsKey(selectKey)) ? Collections.<String>emptyList() : new ArrayList<String>(mSelectors.get(selectKey));
      }

      public Map<String, String> getMetaData() {
         return (mMetaData == null) ? Collections.<String, String>emptyMap() : mMetaData;
      }
   }

   /**
    * An audio rendition. Equality and the hash use only the bitrate, so two levels with the same
    * bitrate and different codecs count as equal and collapse into one entry in sets and maps.
    */
   public class AudioQualityLevel implements Serializable {

      /**
       * The audio bitrate
       */
      public int mBitRate;

      /***
       * The 'name' or the codec for the audio, if it is known
       */
      public AudioCodec mAudioCodec = AudioCodec.UNKNOWN;

      /**
       *
       * @param bitrate the audio bitrate
       */
      public AudioQualityLevel(int bitrate) {
         this.mBitRate = bitrate;
      }

      @Override
      public String toString() {
         // The output shows only the bitrate; the codec is not printed.
         return "AudioQualityLevel{" +
            "mBitRate=" + mBitRate +
            "} " + super.toString();
      }

      @Override
      public boolean equals(Object o) {
         if (this == o) return true;
         if (!(o instanceof AudioQualityLevel)) return false;
         AudioQualityLevel that = (AudioQualityLevel)o;
         return mBitRate == that.mBitRate;
      }

      @Override
      public int hashCode() {
         // Returns the bitrate itself, which agrees with equals because that is the only field
         // compared.
         return mBitRate;
      }
   }

   /**
    * Gets the state of the content.
    *
    * @return the {@link DRMContentState} associated with this content
    */
   public DRMContentState getDRMContentState();

   /**
    * Use this method to get the {@link DRMScheme} of the content, such as 'Playready'
    *
    * @return the {@link DRMScheme}
    */
   public DRMScheme getDRMScheme();

   /**
    * Use this method to get the {@link DRMContentFormat} of the content, such as 'Smooth Streaming'
    *
    * @return the {@link DRMContentFormat}
    */
   public DRMContentFormat getDRMContentFormat();

   /**
    * Gets whether the content is protected or not.
    *
    * @return true if the content is protected, false otherwise
    */
   public boolean isProtected();

   /**
    * Gets whether the content is headerless or not.
    *
    * @return true if the content is headerless, false if the header is still present in the data
    */
  public boolean isHeaderless();

   /**
    * Gets whether the content is multi key or not.
    *
    * @return true if there are multiple keys inside the content, false otherwise
    */
   public boolean isMultiKey();

   /**
    * Gets whether this content handle was opened in DownloadAndPlay mode or not.
    *
    * @return true if the content was opened to do a download and play, false for regular progressive playback
    */
   public boolean isDownloadAndPlay();

   /**
   * The UUID for the downloadAndPlay.
   *
   * @return the download and play UUID
   */
   public UUID getDownloadAndPlayIdentifier();

   /**
    * Gets the MIME type of the content.
    *
    * @return the mime type of the content
    */
   public String getContentType();

   // --------------------------------------------
   // APIs related to getting and setting metadata
   // --------------------------------------------

   /**
    * Gets the value of the given metadata property.
    */
   public String getMetaData(DRMMetaData metaDataProperty);

   /**
    * Sets custom data for this content.
    */
   public void setCustomData(String customData);

   // --------------------------------------------

   /**
    * Gets the associated DRMRights for the content
    *
    * @return the {@link DRMRights} for the content
    */
   public DRMRights getDRMRights();

   /**
   * Enables DownloadAndPlay for this content using the given request.
   */

   public UUID enableDownloadAndPlay(DownloadAndPlayRequest downloadAndPlayRequest) throws DRMAgentException;

   /**
    * Opens the content for playback.
    *
    * @return a playback URI
    */
    public URI open();

   /**
    * Opens the content for playback, using the given handler for license acquisition.
    *
    * @param licenseAcquisitionHandler an instance of DRMLicenseAcquisitionHandler that will be used to license the content.
    *
    * @return a playback URI
    */
    public URI open(DRMLicenseAcquisitionHandler licenseAcquisitionHandler);

    /**
    * Prepares the underlying media player for playback and will return a fully configured player
    * that can be used immediately for playing content.
    * @param context Current Application Context.
    * @return a fully configured MediaPlayer ready for use.
    */
    public MediaPlayer retrieveMediaPlayer(final Context context, DRMLicenseAcquisitionHandler licenseAcquisitionHandler) throws Exception;

    /**
   * Prepares the underlying media player for playback and will return a fully configured player
   * that can be used immediately for playing content.
   *
   * @param context Current Application Context.
   * @return a fully configured MediaPlayer ready for use.
   */
   public MediaPlayer retrieveMediaPlayer(final Context context);

   /**
   * Performs an integrity check of the cached data of this content.
   */
   public boolean performCacheIntegrityCheck(boolean retrieveDRMRights);


   /**
   * Applies a specific key value selector to the video quality levels.
   *
   * @param key the key for the MetaData selector (as a key value pair)
   */
   public void applyVideoQualityLevelSelector(String key, String value);

   /**
    * Gets a list of all available video quality levels available for this content.
    *
    * @return a list of {@link VideoQualityLevel}
    */
   public List<VideoQualityLevel> getVideoQualityLevels();

   /**
    * Gets a list of all of the selected video quality levels.
    *
    * @return a list of {@link VideoQualityLevel}
    */
   public List<VideoQualityLevel> getSelectedVideoQualityLevels();

   /**
     * This method is used to specify the video quality levels which you would like to use
     * during playback.
     */

   public void setVideoQualityLevels(List<DRMContent.VideoQualityLevel> videoQualityLevels);

   /**
    * The audio tracks offered by this content.
    */
   public List<AudioTrack> getAudioTracks();

   /**
    * The audio track currently in use.
    */
   public AudioTrack getAudioTrack();

   /**
    * The audio quality level currently in use.
    */
   AudioQualityLevel getAudioQualityLevel();

   /**
    * The subtitle tracks offered by this content.
    */
   public List<SubtitleTrack> getSubtitleTracks();

   /**
    * Selects the subtitle track to use.
    */
   public void setSubtitleTrack(SubtitleTrack subtitleTrack);

   /**
    * The subtitle track currently selected.
    */
   public SubtitleTrack getSubtitleTrack();

   /**
   * Enables closed captions.
   */
   public void enableCloseCaptions();

   /**
    * This will allow the developer to start the content consumption portion of DRMAgent.
    */
   
   public void startConsumption();

   /**
    * This will stop consumption of the opened content.
    */
   public void stopConsumption();

   /**
    * Stops content playback.
    */
   public void stopPlayback();

   /**
    * Sets the listener notified of events for this content.
    */
   public void setDRMContentListener(DRMContentListener listener);

   /**
    * Deletes the rights stored for this content.
    */
   public void deleteRights();
   /**
    * Returns the URI the content was opened from, as distinct from the playback URI that open()
    * returns.
    */
   public URI getOriginalContentURI();

   /**
    * Returns the listener set by setDRMContentListener.
    */
   public DRMContentListener getDRMContentListener();

   /**
    * Returns a ContentSessionStore for this DRMContent object.  This can be used by DRM implementations to store
    * session or other related info.
    */
   public abstract Map<String, Object> getDRMContentSessionStore();

   /**
    * Sets the DownloadEventListener on this content.
    */
   public void setDownloadEventListener(DownloadManager.DownloadEventListener downloadEventListener);


   /**
    * Returns the DownloadEventListener that is currently associated with this DRMContent object.
    */
   public DownloadManager.DownloadEventListener getDownloadEventListener();
   
   /**
    * Sets a DRMSession UUID
    */
   public void setSessionID(UUID sessionID);
   
   /**
    * Returns a DRMSession UUID
    */
   
   public UUID getSessionID();
   
   /**
    * Returns the cached DRMRights of the content
    */
   
   public DRMRights getCachedDRMRights();

   /**
    * Returns true if the content is live.
    */
   public boolean isLive();

   /**
    * Specify the URL to use for obtaining the license for this specific content handle.
    *
    * @param laUrlOverride the URL to use for license acquisition
    */
   public void setLaUrlOverride(String laUrlOverride);

   /**
    * Embeds the licenses into the content.
    */
   public void embedLicenses();

   /**
    * Returns whether cached data exists for this content.
    */
   public boolean hasCachedData();

   /**
    * Removes the cached data of this content.
    */
   public boolean clearCachedData();

   /**
    * Retrieves a license challenge for the given DRM scheme and license acquisition URL.
    */
   public String retrieveChallenge(final DRMScheme drmScheme, String laUrl);

   /**
    * Retrieves a license challenge for the given DRM scheme.
    */
   public String retrieveChallenge(final DRMScheme drmScheme);


   /**
    * Sets the HDMI output control.
    */
   public void setHDMIControl(HDMIControl control);

   /**
    * Releases the resources held for this content.
    */
   void release();

   /**
    * Returns true when more than one video quality level is available.
    */
   boolean hasMultipleVideoQualityLevels();

   /**
    * Returns the manager for subtitles loaded from outside the stream.
    */
   public SideloadedSubtitleManager getSideloadedSubtitleManager();

    /**
     * Gets information about the cached data of this content.
     */
    DRMCacheInfo getDRMCacheInfo();
}
