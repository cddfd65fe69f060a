package com.obmelia.drmagent.v2;

/**
 * The metadata properties of a content item. The native layer takes the ordinal plus one.
 */
public enum DRMMetaData {
    /**
     * The content (key) identifier.
     */
    CONTENT_ID,

    /**
     * The MIME type of the content.
     */
    CONTENT_TYPE,

    /**
     * The URL for silent license acquisition.
     */
    WEB_INITIATOR_URL_SILENT
}
