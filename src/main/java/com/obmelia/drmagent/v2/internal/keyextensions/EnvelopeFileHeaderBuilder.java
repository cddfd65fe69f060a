/*
 * Builds a binary envelope header around a DRM header and an IV, and checks whether a byte array
 * starts with the four bytes in MAGIC. buildEnvelopeHeader writes its fields in a fixed order into
 * a DataOutputStream over an in-memory buffer: the magic bytes, two size fields derived from the
 * DRM header length, a record holding a 24-byte IV, a record holding the DRM header, a 40-byte
 * zero block after its type and length shorts, and a zero checksum.
 */
package com.obmelia.drmagent.v2.internal.keyextensions;

import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class EnvelopeFileHeaderBuilder
{
	private static String logTag = "EnvelopeFileHeaderBuilder";

	public static byte[] MAGIC = { 0x50, 0x52, 0x45, 0x07 };

	public static boolean hasInvalidMagic( byte[] header )
	{
		// Reads indexes 0 to 3 directly, so an array shorter than four bytes throws
		// ArrayIndexOutOfBoundsException; the result is true when any of the four bytes differs.
		return ! (
			header[ 0 ] == EnvelopeFileHeaderBuilder.MAGIC[ 0 ] &&
			header[ 1 ] == EnvelopeFileHeaderBuilder.MAGIC[ 1 ] &&
			header[ 2 ] == EnvelopeFileHeaderBuilder.MAGIC[ 2 ] &&
			header[ 3 ] == EnvelopeFileHeaderBuilder.MAGIC[ 3 ] );
	}

	public static byte[] buildEnvelopeHeader(byte[] proHeader, byte[] iv ) throws Exception {
		ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
		DataOutputStream w = new DataOutputStream( bufferStream );

		// With a 100-byte DRM header this is 204, and the second size field written below is 208.
		int headerSize = 50 + 54 + proHeader.length;
		// magic number
		w.write( MAGIC );

		DRMUtilities.writeInt( w, headerSize );
		DRMUtilities.writeInt( w, headerSize + 4 );

		// two items in root
		DRMUtilities.writeShort( w, 2 );
		DRMUtilities.writeShort( w, 1 );
		// an integer with number two in it
		DRMUtilities.writeInt( w, 2 );
		// IV 24 bytes (192 bits)
		if ( iv.length != 24 )
		{
			// A 16-byte IV becomes those 16 bytes plus 8 zero bytes; an IV longer than 24 bytes
			// keeps only its first 24.
			byte[] newIv = new byte[ 24 ];
			System.arraycopy( iv, 0, newIv, 0, Math.min( iv.length, 24 ) );
			iv = newIv;
		}
		w.write( iv );
		DRMUtilities.writeShort( w, 0 );
		DRMUtilities.writeInt( w, 54 + proHeader.length );
		DRMUtilities.writeInt( w, 54 + proHeader.length );

		DRMUtilities.writeShort( w, 2 );
		DRMUtilities.writeShort( w, 1 );
		// length of PRO header
		DRMUtilities.writeShort( w, proHeader.length );
		// followed by PRO header bytes
		w.write( proHeader );

		// KID object
		// format is: 0003 | 0028 | KID, padded
		DRMUtilities.writeShort( w, 3 );
		DRMUtilities.writeShort( w, 40 );
		byte[] dummyKid = new byte[40];
		w.write( dummyKid );

		// checksum, left as four zero bytes
		w.writeInt( 0 );

		w.flush();
		// Closing also closes the ByteArrayOutputStream, which has no effect on it, so toByteArray
		// still returns everything written.
		w.close();

		return bufferStream.toByteArray();
	}

}
