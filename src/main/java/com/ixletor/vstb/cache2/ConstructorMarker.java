package com.ixletor.vstb.cache2;

/**
 * Marker type that selects the package-private RefreshTask constructor.
 */
class ConstructorMarker {
    
}
