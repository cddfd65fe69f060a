package com.ixletor.vstb.playlist.cache;

/**
 * Marker type for the package-private constructor of <code>RefreshTask</code>.
 */
class RefreshTaskMarker
{
}
