/*
 * Reads a whole file into a byte array and writes a byte array to a file, creating missing parent
 * directories before the write. Streams are closed in finally blocks so that an I/O failure never
 * leaves a file open.
 */
package com.prilano.zeus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes whole files as byte arrays.
 */
final class RCFileUtil {

	public static byte[] readFileToByteArray(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			// The file length is only a starting capacity; the stream grows if more bytes arrive.
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			byte[] buffer = new byte[4096];
			int n;
			// read may return fewer bytes than the buffer holds, so the loop runs until read
			// returns -1 at end of file.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * Writes the data to the file, creating its parent directories; appends if append is true.
	 */
	public static void writeByteArrayToFile(File file, byte[] data, boolean append) throws IOException {
		File parent = file.getParentFile();
		// getParentFile is null for a bare file name, so nothing is created; a failed mkdirs
		// raises IOException before the file is opened.
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			throw new IOException("cannot create directory " + parent);
		}
		// With append false the existing content is truncated; with true the new bytes go after
		// it.
		OutputStream out = new FileOutputStream(file, append);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	private RCFileUtil() {
	}
}
