package com.obmelia.drmagent.v2;

/**
 * All the possible error codes that may be reported by the DRMAgent as the cause of an error.
 */

public enum DRMError {

  /**
   * No error (internal status code).
   */
  SUCCESS,
  
  /**
   * No rights for the requested operation are available (either not fetched at all, or already expired).
   */
  NO_RIGHTS,
  
  /**
   * Due to invalid system time reported and no trusted time being available, the agent cannot evaluate the time-based policy.
   */
  UNTRUSTED_TIME,
  
  /**
   * A policy check failure has occurred (due to a policy not allowing the requested operation).
   */
  POLICY_CHECK_FAILURE,
  
  /**
   * An error has occurred processing a specific type of content.
   */
  UNEXPECTED_CONTENT_ERROR,
  
  /**
   * The remote license server returned an error response or is not reachable.
   */
  REMOTE_SERVER_ERROR,
  
  /**
   * User authentication credentials are needed to retrieve a remote policy.
   */
  REMOTE_AUTHENTICATION_REQUIRED,
  
  /**
   * An error has occurred trying to multiplex the requested media streams.
   */
  SEGMENT_MUX_ERROR,
  
  /**
   * An installed content key's root CI does not match the DRM Database CI.
   */
  DRM_DATABASE_KEY_MISMATCH,
  
  /**
   * The media stream is currently blacked out (unavailable).
   */
  STREAM_BLACKOUT,
  
  /**
   * The downloaded media descriptor was not parsed successfully.
   */
  MEDIA_DESCRIPTOR_PARSE_ERROR,
  
  /**
   * During the overall media parsing no streams were found in the media.
   */
  MEDIA_NO_STREAMS_AVAILABLE,
  
  /**
   * During the overall media parsing no audio stream was found in the media.
   */
  MEDIA_NO_AUDIO_STREAM_AVAILABLE,
  
  /**
   * One or more of the streams found use an unsupported codec.
   */
  MEDIA_UNSUPPORTED_CODEC,

  /**
   * A fatal unexpected error has occurred (e.g. the native DRM engine is reporting an internal error).
   */
  GENERAL_DRM_ERROR,
  
  /**
   * The native library could not be loaded.
   */
  NATIVE_LIBRARY_LOAD_ERROR,
  
  /**
   * An error has occurred preparing data that has to be sent to the remote license server.
   */
  ENTITLEMENT_PREPARATION_ERROR,

  /**
   * An error has occurred processing the server response.
   */
  ENTITLEMENT_PROCESSING_ERROR,

  /**
   * A generic I/O error has occurred.
   */
  IO_ERROR,

  /**
   * An I/O error has occurred with a file not being available.
   */
  IO_FILE_NOT_FOUND,

  /**
   * An I/O error has occurred with a file, the read or write operation on the file is denied.
   */
  IO_FILE_ACCESS_DENIED,

  /**
   * An I/O error has occurred while trying to create a new file.
   */
  IO_FILE_CREATION_FAILED,

  /**
   * An I/O error has occurred while writing a file.
   */
  IO_FILE_WRITE_ERROR,

  /**
   * A generic HTTP transport error has occurred.
   */
  IO_HTTP_ERROR,

  /**
   * A generic HTTP transport error has occurred (authentication is required to retrieve the remote resource).
   */
  IO_HTTP_ERROR_AUTHENTICATION_REQUIRED,

  /**
   * A generic HTTP transport error has occurred (the requested remote resource was not found).
   */
  IO_HTTP_ERROR_NOT_FOUND,

  /**
   * An error has occurred while reading from an HTTP connection.
   */
  IO_HTTP_READ_ERROR,

  /**
   * An error has occurred while connecting an HTTP resource server in the offline DRM state.
   */
  IO_HTTP_OFFLINE_MODE_ERROR,

  /**
   * An error has occurred in the network communication.
   */
  IO_NETWORK_ERROR,

  /**
   * One of the installation parameters provided for retrieving the
   * PKI data has a wrong format.
   */
  PKI_INSTALLATION_INVALID_DATA,

  /**
   * The PKI has not yet been initialized.
   */
  PKI_NOT_INITIALIZED,

  /**
   * The DRM agent was already initialized and cannot be reinitialized.
   */
  DRM_ALREADY_INITIALIZED,

  /**
   * A specific parameter of the DRM Agent that is required is not available.
   */
  CONFIGURATION_REQUIRED_DATA_NOT_AVAILABLE,

  /**
   * A wrong/invalid value was provided as one of the parameters of a DRM Agent function.
   */
  INVALID_PARAMETER,
  
  /**
   * A wrong/invalid value was provided in the configuration of the DRM Agent object.
   */
  INVALID_CONFIGURATION_PARAMETER,

  /**
   * In the current state the requested operation is not available.
   */
  INVALID_STATE,

  /**
   * An error has occurred while retrieving content from the cache.
   */
  CACHE_CONTENT_RETRIEVAL_ERROR,

  /**
   * An error has occurred while checking the consistency of the content in the cache.
   */
  CACHE_CONSISTENCY_ERROR,

  /**
   * The requested bit rate is not available for the downloaded media
   */
  CONTENT_DOWNLOAD_PLAY_BITRATE_MISMATCH,

  /**
   * The requested audio track is not available for the downloaded media
   */
  CONTENT_DOWNLOAD_PLAY_AUDIO_TRACK_NAME_MISMATCH,

  /**
   * The number of tracks requested does not match the available tracks.
   */
  CONTENT_DOWNLOAD_PLAY_TRACKS_SIZE_MISMATCH,

  /**
   * The requested subtitle track is not available for the downloaded media.
   */
  CONTENT_DOWNLOAD_PLAY_SUBTITLE_TRACK_MISMATCH,

  /**
   * The requested operation is not supported on the current configuration.
   */
  NOT_SUPPORTED,

  /**
   * The player verification failed.
   */
  PLAYER_VERIFICATION_FAILED,
  
  /**
   * The usage period of the API has expired.
   */
  API_USAGE_EXPIRED,
  
  /**
   * The request could not be completed since the requested operation required tying the device first.
   */
  DEVICE_NOT_TIED,
  
  /**
   * The RAD data does not have a valid format. 
   */
  RAD_PARSE_ERROR, 
  
  /**
   * A generic error that occurs when the media player should be able to 
   * prepare for media playback but an issue was found.
   */
  MEDIA_PLAYER_PREPARATION_ERROR, 
  
  /**
   * The specified key material is invalid for the requested operation.
   */
  DRM_INVALID_KEY_MATERIAL,
  
  /**
   * The specified header is invalid or not supported by the library.
   */
  DRM_INVALID_HEADER,
  
  /**
   * The specified operation is invalid. 
   */
  DRM_INVALID_OPERATION,
  
  /**
   * A very generic error that the player usually cannot do much about.
   */
  MEDIA_PLAYER_INTERNAL_ERROR,
  
  /**
   * The operation was interrupted. 
   */
  INTERRUPTED,
  
  /**
   * The RAD payload was not found.
   */
  RAD_PAYLOAD_NOT_FOUND;

}
