package com.ixletor.vstb.exposed;

import com.ixletor.vstb.service.LibraryService;

/**
 * The Service to be declared as the component for an Android application to have a Library Service.
 *
 */
public class VstbService extends LibraryService {
}
