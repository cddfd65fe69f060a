/*
 * Holds a snapshot of one piece of content's cache: its state, URI, durations, read and write
 * times, and the cached video quality level, audio tracks and subtitle tracks, all passed to the
 * constructor. The on-disk size is the only value filled in later. It is fetched from
 * CacheManager2 by cache name and then kept in the object. getDownloadAndPlayRequest turns the
 * snapshot into a DRMContent.DownloadAndPlayRequest that asks for the same cached selection again.
 */
package com.obmelia.drmagent.v2;

import com.obmelia.drmagent.v2.internal.cache.CacheManager2;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class DRMCacheInfo {
   private URI mURI = null;
   private DRMCacheState mDRMCacheState;
   private long mDurationCached;
   private long mDuration;
   /**
    * Null until getCachedDataSize runs; because equals and hashCode read it, an instance can
    * compare differently before and after that call.
    */
   private Long mCachedDataSize; // Set when requested
   private long mLastWrite;
   private long mLastRead;
   private DRMContent.VideoQualityLevel mCachedVideoQualityLevel;
   private List<DRMContent.AudioTrack> mCachedAudioTracks;
   private List<DRMContent.SubtitleTrack> mCachedSubtitleTracks;
   /**
    * Key passed to CacheManager2 for the size lookup; it is left out of equals, hashCode and
    * toString.
    */
   private final String mCacheName;

   /**
    * The track lists are stored as given, not copied, so the getters hand back the caller's own
    * list objects.
    */
   public DRMCacheInfo(URI uri,
         String cacheName,
         DRMCacheState drmCacheState,
         DRMContent.VideoQualityLevel cachedVideoQualityLevel,
         List<DRMContent.AudioTrack> cachedAudioTracks,
         List<DRMContent.SubtitleTrack> cachedSubtitleTracks,
         long duration,
         long durationCached,
         long lastRead,
         long lastWrite) {
      mCacheName = cacheName;
      mDRMCacheState = drmCacheState;
      mDurationCached = durationCached;
      mLastRead = lastRead;
      mLastWrite = lastWrite;
      mURI = uri;
      mCachedVideoQualityLevel = cachedVideoQualityLevel;
      mCachedAudioTracks = cachedAudioTracks;
      mCachedSubtitleTracks = cachedSubtitleTracks;
      mDuration= duration;
   }

   public DRMCacheState getDRMCacheState() {
      return mDRMCacheState;
   }

   /**
    * With useCachedValue true, the first call queries the disk and later calls reuse that number;
    * false forces a fresh query that also replaces the stored value.
    */
   public long getCachedDataSize(boolean useCachedValue) {
      if (!useCachedValue || mCachedDataSize == null) {
         // Need to calculate the size on disk
         mCachedDataSize = CacheManager2.getSpaceOccupied(mCacheName);
      }
      return mCachedDataSize;
   }

   public long getDurationCached() { return mDurationCached; }
   public long getLastRead() { return mLastRead; }
   public long getLastWrite() { return mLastWrite; }
   public URI getURI() { return mURI; }
   public DRMContent.VideoQualityLevel getCachedVideoQualityLevel() { return mCachedVideoQualityLevel; }
   public List<DRMContent.AudioTrack> getCachedAudioTracks() { return mCachedAudioTracks; }
   public long getDuration() { return mDuration; }
   public List<DRMContent.SubtitleTrack> getCachedSubtitleTracks() {
      return mCachedSubtitleTracks;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof DRMCacheInfo)) return false;

      DRMCacheInfo that = (DRMCacheInfo)o;

      if ( (mCachedDataSize != null) ? !mCachedDataSize.equals(that.mCachedDataSize) : that.mCachedDataSize != null ) return false;
      if (mDuration != that.mDuration) return false;
      if (mDurationCached != that.mDurationCached) return false;
      if (mLastRead != that.mLastRead) return false;
      if (mLastWrite != that.mLastWrite) return false;
      if ( (mCachedAudioTracks != null) ? !mCachedAudioTracks.equals(that.mCachedAudioTracks) : that.mCachedAudioTracks != null )
         return false;
      if ( (mCachedSubtitleTracks != null) ? !mCachedSubtitleTracks.equals(that.mCachedSubtitleTracks) : that.mCachedSubtitleTracks != null )
         return false;
      if ( (mCachedVideoQualityLevel != null) ? !mCachedVideoQualityLevel.equals(that.mCachedVideoQualityLevel) : that.mCachedVideoQualityLevel != null )
         return false;
      // The state is compared by identity with != rather than equals.
      if (mDRMCacheState != that.mDRMCacheState) return false;
      if ( (mURI != null) ? !mURI.equals(that.mURI) : that.mURI != null ) return false;

      return true;
   }

   @Override
   public int hashCode() {
      int result = mURI != null ? mURI.hashCode() : 0;
      result = 31 * result + ( (mDRMCacheState != null) ? mDRMCacheState.hashCode() : 0 );
      // Each long is folded into an int by XOR-ing its high and low 32 bits, e.g. 0x100000002
      // gives 1 ^ 2 = 3.
      result = 31 * result + (int)(mDurationCached ^ (mDurationCached >>> 32));
      result = 31 * result + (int)(mDuration ^ (mDuration >>> 32));
      result = 31 * result + ( (mCachedDataSize != null) ? mCachedDataSize.hashCode() : 0 );
      result = 31 * result + (int)(mLastWrite ^ (mLastWrite >>> 32));
      result = 31 * result + (int)(mLastRead ^ (mLastRead >>> 32));
      result = 31 * result + ( (mCachedVideoQualityLevel != null) ? mCachedVideoQualityLevel.hashCode() : 0 );
      result = 31 * result + ( (mCachedAudioTracks != null) ? mCachedAudioTracks.hashCode() : 0 );
      result = 31 * result + ( (mCachedSubtitleTracks != null) ? mCachedSubtitleTracks.hashCode() : 0 );
      return result;
   }

   @Override
   public String toString() {
      return "DRMCacheInfo{" +
            "mURI=" + mURI +
            ", mDRMCacheState=" + mDRMCacheState +
            ", mDurationCached=" + mDurationCached +
            ", mDuration=" + mDuration +
            ", mCachedDataSize=" + mCachedDataSize +
            ", mLastWrite=" + mLastWrite +
            ", mLastRead=" + mLastRead +
            ", mCachedVideoQualityLevel=" + mCachedVideoQualityLevel +
            ", mCachedAudioTracks=" + mCachedAudioTracks +
            ", mCachedSubtitleTracks=" + mCachedSubtitleTracks +
            '}';
   }

   public DRMContent.DownloadAndPlayRequest getDownloadAndPlayRequest() {
      DRMContent.DownloadAndPlayRequest downloadAndPlayRequest = new DRMContent.DownloadAndPlayRequest();
      // Copies the cached lists into new ArrayLists so that edits to the request leave this object
      // untouched; a null track list here makes the ArrayList constructor throw
      // NullPointerException.
      downloadAndPlayRequest.mAudioTracks = new ArrayList<DRMContent.AudioTrack>(mCachedAudioTracks);
      downloadAndPlayRequest.mSubtitleTracks = new ArrayList<DRMContent.SubtitleTrack>(mCachedSubtitleTracks);
      downloadAndPlayRequest.mVideoQualityLevel = mCachedVideoQualityLevel;
      // This class has no field for an audio quality level, so the request always gets the default
      // level.
      downloadAndPlayRequest.mAudioQualityLevel = DRMContent.DEFAULT_AUDIO_QUALITY_LEVEL;
      return downloadAndPlayRequest;
   }
}
