/*
 * Extracts a native library from the classpath to a temporary file and loads it from there with
 * System.load, since a library cannot be mapped straight out of a jar.
 */
package com.ixletor.hidden.security.jni;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads a native library shipped inside the jar: the resource is copied to a temporary file, which
 * is then loaded. Used by QpNativeSecurityInterface when System.loadLibrary finds no library.
 */
public final class QpNativeLoader {

    private QpNativeLoader() {
    }

    /**
     * @param path the library's resource path inside the jar
     * @throws IOException if the jar holds no such resource or it cannot be copied
     */
    public static void loadLibraryFromJar(String path) throws IOException {
        // Class.getResourceAsStream resolves a path without a leading '/' relative to this class's
        // package, so one is added to look it up from the classpath root.
        InputStream in = QpNativeLoader.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
        if (in == null) {
            throw new FileNotFoundException(path);
        }
        // The temp name ends with the library's file name, so "native/libfoo.so" becomes
        // lib<random>libfoo.so and keeps its extension.
        File file = File.createTempFile("lib", new File(path).getName());
        // The file is removed only when the JVM exits normally.
        file.deleteOnExit();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // Closing before System.load ensures every byte is on disk when the library is
                // loaded.
                out.close();
            }
        } finally {
            in.close();
        }
        // A library that fails to load throws UnsatisfiedLinkError, not IOException.
        System.load(file.getAbsolutePath());
    }
}
