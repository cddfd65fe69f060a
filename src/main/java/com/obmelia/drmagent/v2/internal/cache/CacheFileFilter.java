/*
 * Filters a directory listing so that exactly one given file is left out, while every other entry
 * passes.
 */
package com.obmelia.drmagent.v2.internal.cache;

import java.io.File;
import java.io.FileFilter;

final class CacheFileFilter implements FileFilter {

    final File excluded;

    CacheFileFilter(File excluded) {
        this.excluded = excluded;
    }

    @Override
    public final boolean accept(File f) {
        // File.equals compares path names as written, so a relative and an absolute path to the
        // same file would still pass.
        return !f.equals(this.excluded);
    }
}
