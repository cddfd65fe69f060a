/*
 * Describes a cached media download as a root URL, one video track and keyed audio and subtitle
 * tracks, and turns it into a binary stream and back. Each track holds an ordered list of chunks,
 * and each chunk holds a list of part targets. save writes the URL, the video track, then counted
 * audio and subtitle tracks, and load reads them back in that same order, so write and read field
 * orders must stay in step. Tracks and part targets write a type ordinal and a version before
 * their fields, and readers branch on that stored version to read older layouts. Streams below
 * version 5 are migrated from an older flat layout into one video track and one audio track.
 */
package com.obmelia.drmagent.v2.internal.cache;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds on to cached info for a media file
 */
public final class CachedMediaInfo extends CacheItem {

	/**
	 * Ordinals are written to the stream and indexed by readTrack, so reordering or inserting
	 * constants changes how stored tracks are read back.
	 */
	public enum TrackType {
		AUDIO, VIDEO, SUBTITLE
	}
	
	/**
	 * Ordinals are written by PartTarget.write and indexed by readTarget, so the constant order is
	 * part of the stored format.
	 */
	public enum PartTargetType {
		HTTP, BASIC
	}

	/**
	 * One stored target of a chunk: a cache name and target string plus its owning chunk.
	 * Subclasses add their own fields through writeFields and readFields, which run after the
	 * shared header.
	 */
	public static class PartTarget {
		/**
		 * Version the target was read with; readTarget and HttpPartTarget.readFields pick the
		 * layout from it, and newly built targets get 8.
		 */
		private int version;
		private PartTargetType type;
		public String cacheName;
		public String target;
		/**
		 * Owning chunk, set by readTarget; equals compares only its index and hashCode leaves it
		 * out.
		 */
		public CachedChunk chunk;

		protected final int getVersion() {
			return version;
		}

		/**
		 * Lets subclasses set both a type and a version other than the default 8.
		 */
		public PartTarget(final PartTargetType type, final int version) {
			this(type);
			this.version = version;
		}

		private PartTarget(final PartTargetType type) {
			this.type = type;
			this.version = 8;
		}

		/**
		 * Used by readTarget for BASIC targets, keeping the stored version so the matching layout
		 * is read.
		 */
		private PartTarget(final int version) {
			this.type = PartTargetType.BASIC;
			this.version = version;
		}

		public PartTarget() {
			this.type = PartTargetType.BASIC;
			this.version = 8;
		}

		/**
		 * Writes the type ordinal, the literal version 8 whatever the version field holds, then
		 * cacheName and target joined as one UTF string, then subclass fields. A target read in an
		 * old layout therefore comes back in the joined layout after a rewrite. Because readTarget
		 * splits the joined string at 65 characters, the round trip gives back the same two fields
		 * only when cacheName is exactly 65 characters long.
		 */
		public final void write(final DataOutputStream stream) throws IOException {
			stream.writeInt(type.ordinal());
			stream.writeInt(8);
			stream.writeUTF(cacheName + target);
			writeFields(stream);
		}

		/**
		 * Reads the header written by write, builds the subclass for the stored type ordinal, then
		 * reads cache name and target in the layout for the stored version and finally the
		 * subclass fields. An ordinal outside PartTargetType makes values() throw
		 * ArrayIndexOutOfBoundsException before the switch runs.
		 */
		public static PartTarget readTarget(final CachedChunk chunk, final DataInputStream stream) throws IOException {
			final PartTargetType cachedMediaInfoPartTargetType = PartTargetType.values()[stream.readInt()];
			final int vers = stream.readInt();

			final PartTarget partTarget;
			switch (cachedMediaInfoPartTargetType) {
				case HTTP:
					partTarget = new HttpPartTarget(vers);
					break;
				case BASIC:
					partTarget = new PartTarget(vers);
					break;
				default:
					throw new DRMAgentException("Unhandled cached media infor part type: " + cachedMediaInfoPartTargetType, DRMError.CACHE_CONSISTENCY_ERROR);
			}
			partTarget.chunk = chunk;
			// Reassigned after construction; for both constants the constructors have already set
			// the same value.
			partTarget.type = cachedMediaInfoPartTargetType;
			// Versions below 6 store the two strings separately, in this order.
			if (partTarget.version < 6) {
				partTarget.cacheName = stream.readUTF();
				partTarget.target = stream.readUTF();
			} else {
				// cache name and target are stored joined; the cache name is the first 65 characters
				final String nameAndTargetString = stream.readUTF();
				// substring throws StringIndexOutOfBoundsException when the stored string is
				// shorter than 65 characters.
				partTarget.cacheName = nameAndTargetString.substring(0, 65);
				partTarget.target = nameAndTargetString.substring(65);
			}
			// Subclass fields come last, matching the order in write.
			partTarget.readFields(stream);
			return partTarget;
		}

		protected void readFields(final DataInputStream stream) throws IOException {
        // default empty impl
		}

		protected void writeFields(final DataOutputStream stream) throws IOException {
			// default empty impl
		}

		/**
		 * Compares version, cacheName, type and target, and for the owning chunk only whether both
		 * are null or both share the same index.
		 */
		@Override
		public boolean equals(final Object o) {
			if (this == o) return true;
			if (!(o instanceof PartTarget)) return false;

			final PartTarget partTarget = (PartTarget) o;

			if (version != partTarget.version)
				return false;
			if (cacheName != null ? !cacheName.equals(partTarget.cacheName) : partTarget.cacheName != null)
				return false;
			if (type != partTarget.type)
				return false;
			if (chunk != null ? partTarget.chunk == null || chunk.index != partTarget.chunk.index : partTarget.chunk != null)
				return false;
			return !(target != null ? !target.equals(partTarget.target) : partTarget.target != null);

		}

		/**
		 * Built from the fields equals compares except the chunk, so equal targets always hash
		 * alike.
		 */
		@Override
		public int hashCode() {
			int result = (type != null ? type.hashCode() : 0);
			result = 31 * result + version;
			result = 31 * result + (cacheName != null ? cacheName.hashCode() : 0);
			result = 31 * result + (target != null ? target.hashCode() : 0);
			// the parent chunk is not part of the hash
			return result;
		}

		@Override
		public String toString() {
			return "CachedMediaInfoPartTarget{" +
					"mCachedMediaInfoPartTargetType=" + type +
					", mVersion=" + version +
					", mCacheName='" + cacheName + "'" +
					", mTarget='" + target + "'" +
					"}";
		}
	}

	/**
		Part target for an HTTP byte range given by index and length
	 */
	public static final class HttpPartTarget extends PartTarget {
		/**
		 * Start and length of the byte range; both default to 0, which isValid rejects because the
		 * length is not positive.
		 */
		public int index;
		public int length;

		public HttpPartTarget() {
			super(PartTargetType.HTTP, 8);
		}

		/**
		 * Backwards compatible constructor supporting version migration.
		 */
		public HttpPartTarget(final int version) {
			super(PartTargetType.HTTP, version);
		}

		/**
		 * A range counts only with a positive length and a non-negative index; for example index 0
		 * with length 0 is invalid, while index 0 with length 1 is valid.
		 */
		public final boolean isValid() {
			return length > 0 && index >= 0;
		}

		/**
		 * Writes a presence flag and the two ints only for a valid range, so on read an invalid
		 * range comes back as index 0 and length 0.
		 */
		@Override
		protected final void writeFields(final DataOutputStream stream) throws IOException {
			final boolean valid = isValid();
			stream.writeBoolean(valid);
			if (valid) {
				stream.writeInt(index);
				stream.writeInt(length);
			}
		}

		/**
		 * Below version 6 the two ints are stored with no flag; getVersion returns the version
		 * readTarget passed to the constructor.
		 */
		@Override
		protected final void readFields(final DataInputStream stream) throws IOException {
			if (getVersion() < 6) {
				index = stream.readInt();
				length = stream.readInt();
			} else {
				if (stream.readBoolean()) {
					index = stream.readInt();
					length = stream.readInt();
				}
			}
		}

		/**
		 * Compares only index and length; the inherited type, version, cache name, target and
		 * chunk are not checked, and hashCode uses the same two fields.
		 */
		@Override
		public final boolean equals(final Object o) {
			if (this == o)
				return true;
			if (!(o instanceof HttpPartTarget))
				return false;

			final HttpPartTarget that = (HttpPartTarget) o;

			if (index != that.index)
				return false;
			return length == that.length;

		}

		@Override
		public final int hashCode() {
			int result = index;
			result = 31 * result + length;
			return result;
		}
	

		@Override
		public final String toString() {
			return "CachedMediaInfoPartTargetHttp{" +
					"mIndex=" + index +
					", mLength=" + length +
					"} " + super.toString();
		}

	}

	/**
		A chunk of a cached track together with its part targets
	 */
	public static final class CachedChunk {

		/**
		 * Written with writeUTF, so it must be non-null when the track is saved.
		 */
		public String name;
		/**
		 * Drives the enabled chunk count, the playable duration and the downloaded size.
		 */
		public boolean complete;
		public List<PartTarget> parts = new LinkedList<PartTarget>();
		/**
		 * Starts at -1 when unset; getTotalDuration adds each value as it is.
		 */
		public float duration = -1;
		public CachedTrack track;
		public int index = -1;//index by zero

		/**
		 * Does not add this CachedChunk to parent CachedTrack chunks list
		 */
		public CachedChunk(final CachedTrack track) {
			this.track = track;
		}

		/**
		 * Scratch buffer that only receives the two header ints being skipped; its contents are
		 * never read.
		 */
		private static byte[] sCouldDrop = new byte[8];

		/**
		 * Reads the layout writeTrack writes for each chunk: two header ints, name, duration,
		 * index, complete flag, part count, then each part through readTarget with this chunk as
		 * owner. The chunk is not added to the track here; readTrack collects it.
		 */
		public static CachedChunk readChunk(final CachedTrack track, final DataInputStream stream) throws IOException {
			// skips the two header ints written in front of each chunk
			stream.readFully(sCouldDrop, 0, 8);
			final CachedChunk chunk = new CachedChunk(track);
			chunk.name = stream.readUTF();
			chunk.duration = stream.readFloat();
			chunk.index = stream.readInt();
			chunk.complete = stream.readBoolean();
			final int partCount = stream.readInt();

			for (int i = 0; i < partCount; ++i) {
				final PartTarget partTarget = PartTarget.readTarget(chunk, stream);
				chunk.parts.add(partTarget);
			}
			return chunk;
		}

		/**
		 * parts are compared with List.equals, which calls each PartTarget equals in order, so the
		 * same targets in a different order make the chunks unequal.
		 */
		@Override
		public final boolean equals(final Object o) {
			if (this == o) return true;
			if (!(o instanceof CachedChunk)) return false;

			final CachedChunk that = (CachedChunk) o;

			if (this.complete != that.complete)
				return false;
			if (Float.compare(that.duration, this.duration) != 0)
				return false;
			if (this.index != that.index) return false;
			if (this.name != null ? !this.name.equals(that.name) : that.name != null)
				return false;
			return !(this.parts != null ? !this.parts.equals(that.parts) : that.parts != null);

		}

		@Override
		public final int hashCode() {
			int result = (this.name != null ? this.name.hashCode() : 0);
			result = 31 * result + (this.parts != null ? this.parts.hashCode() : 0);
			// +0.0f maps to 0, the same as its bit pattern, while other values use floatToIntBits,
			// consistent with the Float.compare check in equals.
			result = 31 * result + (this.duration != +0.0f ? Float.floatToIntBits(this.duration) : 0);
			result = 31 * result + index;
			result = 31 * result + (this.complete ? 1 : 0);
			return result;
		}
	}

	/**
		Holds on to a cached track: video, audio or subtitle.
	 */
	public static abstract class CachedTrack {
		private TrackType type;
		/**
		 * Version the track was read with; subclass readFields branches on it, while writeTrack
		 * always stamps 8.
		 */
		protected int version;
		/**
		 * Null until a chunk is added or getChunks is called; readTrack leaves it null when the
		 * stored count is 0.
		 */
		private List<CachedChunk> chunks;

		public CachedTrack(final TrackType type, final int version) {
			this.version = version;
			this.type = type;
		}

		public final TrackType getType() {
			return type;
		}

		/**
		 * Creates the list on first call so callers never get null; the returned list is the live
		 * one, so changes to it change the track.
		 */
		public final List<CachedChunk> getChunks() {
			if (chunks == null) {
				chunks = new LinkedList<CachedChunk>();
			}
			return chunks;
		}

		/**
		 * Appends without setting the chunk's track or index; callers set those first, as load
		 * does.
		 */
		public final void addChunk(final CachedChunk animationChunk) {
			if (this.chunks == null) {
				this.chunks = new LinkedList<CachedChunk>();
			}
			this.chunks.add(animationChunk);
		}

		/**
		 * Layout: type ordinal, version 8, chunk count, then per chunk the header ints 0 and 8,
		 * name, duration, index, complete flag, part count and parts, and finally subclass fields.
		 * The interrupt check runs after each chunk, so a long write can stop with a
		 * DRMAgentException and leave the stream partly written.
		 */
		final void writeTrack(final DataOutputStream stream) throws IOException {
			stream.writeInt(type.ordinal());
			stream.writeInt(8);

			if (chunks != null) {
				stream.writeInt(chunks.size());
				for (final CachedChunk chunk : chunks) {
					stream.writeInt(0);
					stream.writeInt(8);

					stream.writeUTF(chunk.name);
					stream.writeFloat(chunk.duration);
					stream.writeInt(chunk.index);
					stream.writeBoolean(chunk.complete);

					final int partTargetCount = chunk.parts.size();

					// the number of targets
					stream.writeInt(partTargetCount);
					for (final PartTarget partTarget : chunk.parts) {
						partTarget.write(stream);
					}
					if (Thread.currentThread().isInterrupted()) {
						throw new DRMAgentException("Interrupted while writing out cached media info parts", DRMError.INTERRUPTED);
					}
				}
			} else {
				// A null list is written as zero chunks, which readTrack reads back as null.
				stream.writeInt(0);
			}

			writeFields(stream);
		}

		/**
		 * Picks the subclass from the stored type ordinal and passes the stored version on, so
		 * subclass readFields can select older layouts. Chunks are read before subclass fields,
		 * mirroring writeTrack; an ordinal outside TrackType throws from values().
		 */
		static CachedTrack readTrack(final DataInputStream stream) throws IOException {
			final TrackType type = TrackType.values()[stream.readInt()];
			final int version = stream.readInt();
			final CachedTrack track;
			switch (type) {
				case AUDIO:
					track = new CachedAudioTrack(version);
					break;
				case VIDEO:
					track = new CachedVideoTrack(version);
					break;
				case SUBTITLE:
					track = new CachedSubtitleTrack(version);
					break;
				default:
					throw new DRMAgentException("Unhandled cached media info track type: " + type);
			}
			final List<CachedChunk> chunks;
			final int chunkCount = stream.readInt();
			if (chunkCount > 0) {
				chunks = new LinkedList<CachedChunk>();
				for (int k = 0; k < chunkCount; ++k) {
					final CachedChunk cachedChunk = CachedChunk.readChunk(track, stream);
					chunks.add(cachedChunk);
				}
			} else {
				chunks = null;
			}
			// Assigned after every chunk is read; each chunk already points at this track through
			// readChunk.
			track.chunks = chunks;
			track.readFields(stream);
			return track;
		}

		protected abstract void readFields(DataInputStream stream) throws IOException;

		protected abstract void writeFields(DataOutputStream stream) throws IOException;

		@Override
		public boolean equals(final Object o) {
			if (this == o) return true;
			if (!(o instanceof CachedTrack)) return false;

			final CachedTrack that = (CachedTrack) o;

			if (version != that.version)
				return false;
			if (chunks != null ? !chunks.equals(that.chunks) : that.chunks != null)
				return false;
			return !(type != that.type);

		}

		@Override
		public int hashCode() {
			int result = version;
			result = 31 * result + (type != null ? type.hashCode() : 0);
			result = 31 * result + (chunks != null ? chunks.hashCode() : 0);
			return result;
		}
	}

	/**
	 * Its DRMContent.AudioTrack is also the key under which CachedMediaInfo stores it.
	 */
	public static final class CachedAudioTrack extends CachedTrack {
		private DRMContent.AudioTrack track;

		public CachedAudioTrack(final int version) {
			super(TrackType.AUDIO, version);
		}

		public CachedAudioTrack(final DRMContent.AudioTrack track) {
			super(TrackType.AUDIO, 8);
			this.track = track;
		}

		public final DRMContent.AudioTrack getAudioTrack() {
			return track;
		}

		/**
		 * Reads an optional language behind a flag, the name, a codec ordinal, then from version 8
		 * a counted map of key and value pairs; older versions get the immutable empty map. The
		 * rebuilt track gets an empty list as its third constructor argument.
		 */
		@Override
		protected final void readFields(final DataInputStream stream) throws IOException {
			String languageCode = null;
			final boolean includeLanguageCode = stream.readBoolean();
			if (includeLanguageCode)
				languageCode = stream.readUTF();
			final String name = stream.readUTF();
			final DRMContent.AudioCodec cachedMediaInfoAudioCodec = DRMContent.AudioCodec.values()[stream.readInt()];
			final Map<String, String> metaData;
			if (version < 8) {
				metaData = Collections.emptyMap();
			} else {
				metaData = new HashMap<String, String>();
				final int metaDataSize = stream.readInt();
				for (int i = 0; i < metaDataSize; ++i) {
					metaData.put(stream.readUTF(), stream.readUTF());
				}
			}
			track = new DRMContent.AudioTrack(languageCode, name, Collections.emptyList(), metaData);
			track.mAudioCodec = cachedMediaInfoAudioCodec;
		}

		/**
		 * Always writes the metadata count, the version 8 layout matching the 8 that writeTrack
		 * stamps. The count comes from mMetaData and the entries from getMetaData, so both must
		 * give the same number of entries for a reader to stay aligned.
		 */
		@Override
		protected final void writeFields(final DataOutputStream stream) throws IOException {
			final boolean includeLanguageCode = track.mLanguage != null;
			stream.writeBoolean(includeLanguageCode);
			if (includeLanguageCode)
				stream.writeUTF(track.mLanguage);
			stream.writeUTF(track.mName);
			stream.writeInt(track.mAudioCodec.ordinal());

			stream.writeInt(track.mMetaData.size());
			for (final Map.Entry<String, String> mapEntry : track.getMetaData().entrySet()) {
				stream.writeUTF(mapEntry.getKey());
				stream.writeUTF(mapEntry.getValue());
			}
		}

		@Override
		public final boolean equals(final Object o) {
			if (this == o) return true;
			if (!(o instanceof CachedAudioTrack)) return false;
			if (!super.equals(o)) return false;

			final CachedAudioTrack that = (CachedAudioTrack) o;

			return !(this.track != null ? !this.track.equals(that.track) : that.track != null);

		}

		@Override
		public final int hashCode() {
			int result = super.hashCode();
			result = 31 * result + (this.track != null ? this.track.hashCode() : 0);
			return result;
		}
	}

	public static final class CachedVideoTrack extends CachedTrack {
		private DRMContent.VideoQualityLevel qualityLevel;
		/**
		 * 0 means not yet known; getTotalDuration then fills it from the chunk durations.
		 */
		private float totalDuration;

		public final DRMContent.VideoQualityLevel getQualityLevel() {
			return qualityLevel;
		}

		public CachedVideoTrack(final int version) {
			super(TrackType.VIDEO, version);
		}

		public CachedVideoTrack(final DRMContent.VideoQualityLevel qualityLevel, final float totalDuration) {
			super(TrackType.VIDEO, 8);
			this.qualityLevel = qualityLevel;
			this.totalDuration = totalDuration;
		}

		/**
		 * Codec, profile and profile level go out as ordinals, then bit rate, width, height, total
		 * duration and counted metadata, in the order readFields reads them; qualityLevel must be
		 * set.
		 */
		@Override
		protected final void writeFields(final DataOutputStream stream) throws IOException {
			stream.writeInt(qualityLevel.mVideoCodec.ordinal());
			stream.writeInt(qualityLevel.mVideoProfile.ordinal());
			stream.writeInt(qualityLevel.mVideoProfileLevel.ordinal());
			stream.writeInt(qualityLevel.mBitRate);
			stream.writeInt(qualityLevel.mWidth);
			stream.writeInt(qualityLevel.mHeight);
			stream.writeFloat(totalDuration);

			stream.writeInt(qualityLevel.mMetaData.size());
			for (final Map.Entry<String, String> mapEntry : qualityLevel.getMetaData().entrySet()) {
				stream.writeUTF(mapEntry.getKey());
				stream.writeUTF(mapEntry.getValue());
			}
		}

		/**
		 * Reads the same order as writeFields; metadata is read only from version 8, and older
		 * streams get the immutable empty map.
		 */
		@Override
		protected final void readFields(final DataInputStream stream) throws IOException {
			final DRMContent.VideoCodec cachedMediaInfoVideoCodec = DRMContent.VideoCodec.values()[stream.readInt()];
			final DRMContent.VideoProfile cachedMediaInfoVideoProfile = DRMContent.VideoProfile.values()[stream.readInt()];
			final DRMContent.VideoProfileLevel cachedMediaInfoVideoProfileLevel = DRMContent.VideoProfileLevel.values()[stream.readInt()];
			final int bitRate = stream.readInt();
			final int width = stream.readInt();
			final int height = stream.readInt();
			totalDuration = stream.readFloat();
			final Map<String, String> metaData;
			if (version < 8) {
				metaData = Collections.emptyMap();
			} else {
				metaData = new HashMap<String, String>();
				final int metaDataSize = stream.readInt();
				for (int i = 0; i < metaDataSize; ++i) {
					metaData.put(stream.readUTF(), stream.readUTF());
				}
			}
			qualityLevel = new DRMContent.VideoQualityLevel(cachedMediaInfoVideoCodec, cachedMediaInfoVideoProfile, cachedMediaInfoVideoProfileLevel, bitRate, width, height, metaData);
		}

		/**
		 * Sums chunk durations when the stored total is 0 and keeps the result. Example: chunks of
		 * 4.0, 4.0 and 2.5 give 10.5. When the sum itself is 0, as with no chunks, it is
		 * recomputed on each call.
		 */
		public final float getTotalDuration() {
			if (totalDuration == 0.0f) {
				float sumDuration = 0.0f;
				for (final CachedChunk chunk : getChunks()) {
					sumDuration += chunk.duration;
				}
				totalDuration = sumDuration;
			}
			return totalDuration;
		}

		/**
		 * Counts the chunks up to and including the last complete one; 0 if the first chunk is not complete.
		 */
		public final int getEnabledChunkCount() {
			// Example: complete flags true, true, false, false give 4 minus the two trailing
			// incomplete chunks, so 2; flags false, true, false give 0 because the first chunk is
			// incomplete. Needs at least one chunk, since isLastChunkEnabled reads the last one.
			final List<CachedChunk> chunks = getChunks();
			int enabledChunkCount = chunks.size();
			// When the last chunk is complete every chunk counts, whatever the earlier flags.
			if (!isLastChunkEnabled(chunks)) {
				if (chunks.get(0).complete) {
					// Walks back from the end, dropping each incomplete chunk until the first
					// complete one.
					final ListIterator<CachedChunk> iterator = chunks.listIterator(chunks.size());
					while (iterator.hasPrevious()) {
						final CachedChunk chunk = iterator.previous();
						if (!chunk.complete) {
							--enabledChunkCount;
						} else
							break;
					}
				} else {
					enabledChunkCount = 0;
				}
			}
			return enabledChunkCount;
		}

		/**
		 * @return the total duration without the trailing incomplete chunks, or 0 if the first chunk is not complete
		 */
		public final float getPlayableDuration() {
			// Starts from getTotalDuration, which may be the stored total rather than the chunk
			// sum, and subtracts trailing incomplete chunks. Example: durations 4, 4, 2 with flags
			// true, false, false and no stored total give 10 minus 2 minus 4, so 4.
			final List<CachedChunk> chunks = getChunks();
			float duration = getTotalDuration();
			if (!isLastChunkEnabled(chunks)) {
				final ListIterator<CachedChunk> iterator;
				if (chunks.get(0).complete) {
					iterator = chunks.listIterator(chunks.size());
					while (iterator.hasPrevious()) {
						final CachedChunk chunk = iterator.previous();
						if (!chunk.complete) {
							duration -= chunk.duration;
						} else
							break;
					}
				} else {
					duration = 0;
				}
			}
			return duration;
		}

		public final boolean isComplete() {
			return isLastChunkEnabled(getChunks());
		}

		/**
		 * Expects at least one chunk; with an empty list get(-1) throws IndexOutOfBoundsException.
		 */
		private static boolean isLastChunkEnabled(final List<CachedChunk> chunks) {
			return chunks.get(chunks.size() - 1).complete;
		}

		@Override
		public final boolean equals(final Object o) {
			if (this == o) return true;
			if (!(o instanceof CachedVideoTrack)) return false;
			if (!super.equals(o)) return false;

			final CachedVideoTrack that = (CachedVideoTrack) o;

			if (Float.compare(that.totalDuration, this.totalDuration) != 0)
				return false;
			return !(this.qualityLevel != null ? !this.qualityLevel.equals(that.qualityLevel) : that.qualityLevel != null);

		}

		@Override
		public final int hashCode() {
			int result = super.hashCode();
			result = 31 * result + (this.qualityLevel != null ? this.qualityLevel.hashCode() : 0);
			result = 31 * result + (this.totalDuration != +0.0f ? Float.floatToIntBits(this.totalDuration) : 0);
			return result;
		}

		@Override
		public final String toString() {
			return "CachedMediaInfoVideoTrack{" +
					"mTotalDuration=" + totalDuration +
					", mVideoQualityLevel=" + qualityLevel +
					"} " + super.toString();
		}
	}

	public static final class CachedSubtitleTrack extends CachedTrack {
		private DRMContent.SubtitleTrack track;

		public CachedSubtitleTrack(final int version) {
			super(TrackType.SUBTITLE, version);
		}

		public CachedSubtitleTrack(final DRMContent.SubtitleTrack track) {
			super(TrackType.SUBTITLE, 8);
			this.track = track;
		}

		public final DRMContent.SubtitleTrack getSubtitleTrack() {
			return track;
		}

		/**
		 * Order differs from audio: name first, then the optional language. Versions below 7 store
		 * no type and get the first SubtitleTrackType constant; metadata exists only from version
		 * 8. The FourCC is not stored and comes back as UNKNOWN.
		 */
		@Override
		protected final void readFields(final DataInputStream stream) throws IOException {
			final String name = stream.readUTF();
			String languageCode = null;
			final boolean includeLanguageCode = stream.readBoolean();
			if (includeLanguageCode)
				languageCode = stream.readUTF();
			final int typeOrdinal;
			if (version < 7) {
				typeOrdinal = 0;
				// WARNING do not invert the order of SubtitleTrackType or the downloaded content cache will be unusable
			} else {
				typeOrdinal = stream.readInt();
			}
			final Map<String, String> metaData;
			if (version < 8) {
				metaData = Collections.emptyMap();
			} else {
				metaData = new HashMap<String, String>();
				final int metaDataSize = stream.readInt();
				for (int i = 0; i < metaDataSize; ++i) {
					metaData.put(stream.readUTF(), stream.readUTF());
				}
			}
			track = new DRMContent.SubtitleTrack(languageCode, name, DRMContent.SubtitleTrackType.values()[typeOrdinal], metaData, DRMContent.FourCC.UNKNOWN);
		}

		/**
		 * Writes the version 8 order that readFields reads: name, language flag and value, type
		 * ordinal, counted metadata.
		 */
		@Override
		protected final void writeFields(final DataOutputStream stream) throws IOException {
			stream.writeUTF(track.mName);

			final boolean includeLanguageCode = track.mLanguage != null;
			stream.writeBoolean(includeLanguageCode);
			if (includeLanguageCode)
				stream.writeUTF(track.mLanguage);

			stream.writeInt(track.mType.ordinal());

			stream.writeInt(track.mMetaData.size());
			for (final Map.Entry<String, String> mapEntry : track.getMetaData().entrySet()) {
				stream.writeUTF(mapEntry.getKey());
				stream.writeUTF(mapEntry.getValue());
			}
		}

		@Override
		public final boolean equals(final Object o) {
			if (this == o) return true;
			if (!(o instanceof CachedSubtitleTrack)) return false;
			if (!super.equals(o)) return false;

			final CachedSubtitleTrack that = (CachedSubtitleTrack) o;

			return !(this.track != null ? !this.track.equals(that.track) : that.track != null);

		}

		@Override
		public final int hashCode() {
			int result = super.hashCode();
			result = 31 * result + (this.track != null ? this.track.hashCode() : 0);
			return result;
		}
	}

	/**
	 * Saved as its string form and parsed back with new URL, so it must be set before save.
	 */
	public URL rootUrl;
	/**
	 * Keyed by the DRMContent track each cached track wraps; load and setAudioTrack put entries
	 * under that same object, so lookups depend on DRMContent.AudioTrack equality.
	 */
	private Map<DRMContent.AudioTrack, CachedAudioTrack> audioTracks = new HashMap<DRMContent.AudioTrack, CachedAudioTrack>();
	private Map<DRMContent.SubtitleTrack, CachedSubtitleTrack> subtitleTracks = new HashMap<DRMContent.SubtitleTrack, CachedSubtitleTrack>();
	/**
	 * Must be set before save or any video query, since they call it directly.
	 */
	private CachedVideoTrack videoTrack;

	public CachedMediaInfo() {
		this(8);
	}

	/**
	 * Passes the item type and version to CacheItem and allows overwriting for every instance.
	 */
	protected CachedMediaInfo(final int vers) {
		super(CacheItemType.CACHED_MEDIA_INFO, vers);
		super.allowOverwrite = true;
	}

	public final Map<DRMContent.AudioTrack, CachedAudioTrack> getAudioTracks() {
		return audioTracks;
	}

	public final void setAudioTracks(final Map<DRMContent.AudioTrack, CachedAudioTrack> audioTracks) {
		this.audioTracks = audioTracks;
	}

	public final Map<DRMContent.SubtitleTrack, CachedSubtitleTrack> getSubtitleTracks() {
		return subtitleTracks;
	}

	public final void setSubtitleTracks(final Map<DRMContent.SubtitleTrack, CachedSubtitleTrack> subtitleTracks) {
		this.subtitleTracks = subtitleTracks;
	}

	public final CachedVideoTrack getVideoTrack() {
		return videoTrack;
	}

	public final void setVideoTrack(final CachedVideoTrack videoTrack) {
		this.videoTrack = videoTrack;
	}

	/**
	 * Replaces all audio tracks with this one, keyed by its wrapped DRMContent track.
	 */
	public final void setAudioTrack(final CachedAudioTrack audioTrack) {
		this.audioTracks.clear();
		this.audioTracks.put(audioTrack.track, audioTrack);
	}

	/**
	 * Bytes of the complete chunks of all tracks, counted from their HTTP byte ranges.
	 */
	public final long getDownloadedSize() {
		return sumPartLengths(true);
	}

	/**
	 * Bytes of all chunks of all tracks, counted from their HTTP byte ranges.
	 */
	public final long getTotalSize() {
		return sumPartLengths(false);
	}

	/**
	 * Adds the lengths of valid HTTP part targets over video, audio and subtitle chunks; BASIC
	 * targets and invalid ranges add nothing. Example: a complete chunk with ranges of 1000 and
	 * 500 bytes plus an incomplete one with 800 give 1500 with completeOnly and 2300 without.
	 */
	private long sumPartLengths(final boolean completeOnly) {
		final List<CachedTrack> tracks = new ArrayList<CachedTrack>();
		if (videoTrack != null) {
			tracks.add(videoTrack);
		}
		tracks.addAll(audioTracks.values());
		tracks.addAll(subtitleTracks.values());
		long size = 0;
		for (final CachedTrack track : tracks) {
			for (final CachedChunk chunk : track.getChunks()) {
				if (completeOnly && !chunk.complete) {
					continue;
				}
				for (final PartTarget part : chunk.parts) {
					if (part instanceof HttpPartTarget && ((HttpPartTarget) part).isValid()) {
						size += ((HttpPartTarget) part).length;
					}
				}
			}
		}
		return size;
	}

	/**
	 * These video queries delegate to videoTrack, so they need a video track, and most of them
	 * need at least one chunk.
	 */
	public final int getVideoChunkCount() {
		return videoTrack.getEnabledChunkCount();
	}

	public final float getVideoDuration() {
		return videoTrack.getPlayableDuration();
	}

	/**
	 * From version 5 reads in the order save writes. Below 5 a name comes first and goes to the
	 * inherited field, and the flat old layout follows the URL.
	 */
	@Override
	protected final void load(final DataInputStream stream) throws IOException {
		final int version = getVersion();
		if (version < 5) {
			name = stream.readUTF();
		}

		// A stored string that is not a URL raises MalformedURLException, an IOException.
		rootUrl = new URL(stream.readUTF());

		if (version < 5) {
			// migrates the old layout; only fully downloaded content can be migrated
			setCreated(stream.readLong());
			setLastRead(stream.readLong());
			setLastWrite(stream.readLong());
			// The migration proceeds only when the number of stored durations equals this expected
			// full count.
			final int expectedFullPartCount = stream.readInt();
			final int partCount = stream.readInt();

			final List<Integer> partDurations = new CopyOnWriteArrayList<Integer>();
			for (int partIndex = 0; partIndex < partCount; ++partIndex) {
				final int partDuration = stream.readInt();
				partDurations.add(partDuration);
			}
			int bitRate = 0;
			// Fields were added per version: bit rate from 2, subtitle name from 3, total video
			// duration from 4; missing ones keep these defaults.
			if (version >= 2) {
				bitRate = stream.readInt();
			}
			String subtitleName = CacheManager2.defaultKeyName;
			if (version >= 3) {
				subtitleName = stream.readUTF();
			}
			int totalVideoDuration = 0;
			if (version >= 4) {
				totalVideoDuration = stream.readInt();
			}

			// Example: an expected count of 10 with 10 stored durations migrates, while 10 with 7
			// throws CACHE_CONSISTENCY_ERROR.
			if (expectedFullPartCount == partDurations.size()) {
				// Only the bit rate is carried over; profile and level are UNKNOWN, the other
				// numbers 0 and the metadata empty.
				final DRMContent.VideoQualityLevel videoQualityLevel = new DRMContent.VideoQualityLevel(DRMContent.VideoProfile.UNKNOWN, DRMContent.VideoProfileLevel.UNKNOWN, bitRate, 0, 0, Collections.emptyMap());
				// A stored total of 0 makes getTotalDuration sum the chunk durations later.
				videoTrack = new CachedVideoTrack(videoQualityLevel, totalVideoDuration);
				int index = 0;
				for (final Integer chunkDuration : partDurations) {
					final CachedChunk chunk = new CachedChunk(videoTrack);
					chunk.index = index;
					chunk.name = String.valueOf(index);
					++index;
					chunk.duration = chunkDuration;
					// Migrated chunks get the immutable empty list, so they add nothing to sizes
					// and adding parts to them throws UnsupportedOperationException.
					chunk.parts = Collections.emptyList();
					chunk.complete = true;
					videoTrack.addChunk(chunk);
				}

				// The old subtitle name becomes the name of a single audio track with language
				// UNKNOWN.
				setAudioTrack(new CachedAudioTrack(new DRMContent.AudioTrack("UNKNOWN", subtitleName, Collections.emptyList(), Collections.<String, String>emptyMap())));
			} else {
				throw new DRMAgentException("Can only migrate fully downloaded content, not partial", DRMError.CACHE_CONSISTENCY_ERROR);
			}
		} else {
			// The cast throws ClassCastException if the first stored track is not a video track.
			videoTrack = (CachedVideoTrack) CachedTrack.readTrack(stream);

			final int audioTrackCount = stream.readInt();
			for (int i = 0; i < audioTrackCount; ++i) {
				final CachedAudioTrack audioTrack = (CachedAudioTrack) CachedTrack.readTrack(stream);
				// HashMap keying means two stored tracks whose DRMContent tracks are equal
				// collapse into one entry.
				this.audioTracks.put(audioTrack.track, audioTrack);
			}

			final int subtitleTrackCount = stream.readInt();
			for (int i = 0; i < subtitleTrackCount; ++i) {
				final CachedSubtitleTrack subtitleTrack = (CachedSubtitleTrack) CachedTrack.readTrack(stream);
				this.subtitleTracks.put(subtitleTrack.track, subtitleTrack);
			}
		}
	}

	/**
	 * Writes the version 5 and later layout: URL, video track, then counts and tracks for audio
	 * and subtitles in map iteration order.
	 */
	@Override
	protected final void save(final DataOutputStream stream) throws IOException {
		stream.writeUTF(rootUrl.toString());

		videoTrack.writeTrack(stream);

		final int audioTrackCount = audioTracks.size();
		stream.writeInt(audioTrackCount);
		for (final CachedAudioTrack cachedAudioTrack : audioTracks.values()) {
			cachedAudioTrack.writeTrack(stream);
		}

		final int subtitleTrackCount = subtitleTracks.size();
		stream.writeInt(subtitleTrackCount);
		for (final CachedSubtitleTrack cachedSubtitleTrack : subtitleTracks.values()) {
			cachedSubtitleTrack.writeTrack(stream);
		}
	}

	public final boolean isVideoComplete() {
		return videoTrack.isComplete();
	}

	public final float getVideoTotalDuration() {
		return videoTrack.getTotalDuration();
	}

	public final int getVideoPartCount() {
		return videoTrack.getChunks().size();
	}

	/**
	 * Runs CacheItem.equals first, then compares both track maps, the video track and the root
	 * URL.
	 */
	@Override
	public final boolean equals(final Object o) {
		if (this == o) return true;
		if (!(o instanceof CachedMediaInfo)) return false;
		if (!super.equals(o)) return false;

		final CachedMediaInfo that = (CachedMediaInfo) o;

		if (this.audioTracks != null ? !this.audioTracks.equals(that.audioTracks) : that.audioTracks != null)
			return false;
		if (this.subtitleTracks != null ? !this.subtitleTracks.equals(that.subtitleTracks) : that.subtitleTracks != null)
			return false;
		if (this.videoTrack != null ? !this.videoTrack.equals(that.videoTrack) : that.videoTrack != null)
			return false;
		return !(this.rootUrl != null ? !this.rootUrl.equals(that.rootUrl) : that.rootUrl != null);

	}

	@Override
	public final int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (this.rootUrl != null ? this.rootUrl.hashCode() : 0);
		result = 31 * result + (this.audioTracks != null ? this.audioTracks.hashCode() : 0);
		result = 31 * result + (this.subtitleTracks != null ? this.subtitleTracks.hashCode() : 0);
		result = 31 * result + (this.videoTrack != null ? this.videoTrack.hashCode() : 0);
		return result;
	}

	@Override
	public final String toString() {
		return "CachedMediaInfo{" +
				"mRootURL=" + rootUrl +
				", mCachedAudioTracks=" + audioTracks +
				", mCachedSubtitleTracks=" + subtitleTracks +
				", mCachedVideoTrack=" + videoTrack +
				"} " + super.toString();
	}

	/**
	 * Returns the COMPRESS_CACHED_ITEMS native player property; the cast throws ClassCastException
	 * if that property holds another type.
	 */
	@Override
	public final boolean isEphemeral() {
		return ((Boolean)NativePlayerProperties.getProperty(NativePlayerProperties.GeneralProperties.CacheProperties.COMPRESS_CACHED_ITEMS)).booleanValue();
	}

	@Override
	public final boolean isPersistent() {
		return true;
	}
}
