/*
 * Holds one immutable catalog entry and formats it as a one-line text.
 */
package com.ixletor.vstb.core.media;

/**
 * An entry of a catalog listing: the item's id and name, and the sequence and format of its
 * preferred media asset.
 */
public class CatalogEntry {

    private final int id;
    private final int sequence;
    private final String name;
    private final String format;

    public CatalogEntry(int id, int sequence, String name, String format) {
        this.id = id;
        this.sequence = sequence;
        this.name = name;
        this.format = format;
    }

    @Override
    public String toString() {
        // For example, id 7, sequence 2, name "Intro" and format "mp4" give "7/2 Intro (mp4)".
        return id + "/" + sequence + " " + name + " (" + format + ")";
    }
}
