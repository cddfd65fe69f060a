package com.ixletor.vstb.autodownload;

// Marker type that selects the package-private constructors of this package's tasks and callbacks.
class AccessMarker
{

}
