package com.obmelia.drmagent.v2.internal.util;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.pool.ObjectPool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Utilities for Streams and bytebuffers
 */
public final class StreamBufferUtils
{
    /**
     * Copy from ByteBuffer to Stream
     * @param fromByteBuffer source byte buffer
     * @param length length to copy (0 = up to the buffer's limit)
     * @param toOutputStream target stream
     * @return number of bytes copied
     * @throws IOException
     * @throws InterruptedException
     */
	public final static long copyFromBuffer( ByteBuffer fromByteBuffer, int length, OutputStream toOutputStream ) throws InterruptedException, IOException
    {
		// The pooled array is always 131072 bytes, matching the largest chunk below, and is
		// returned to the pool in the finally block.
		final byte[] buffer = ObjectPool.getByteArrayPool().acquire( 131072 );
		
        long total = 0;
        
        // A length of 0 means copy up to the buffer's limit, counted as an absolute limit, not as
        // the bytes remaining from the current position.
        if ( length == 0 )
        	length = fromByteBuffer.limit();

        try
        {
        	int chunkSize;
			// Loops until exactly length bytes are copied; with fewer bytes remaining, get throws
			// BufferUnderflowException rather than stopping early.
			while ( total != length )
			{
				// For example, if length is 300000, the chunks are 131072, 131072 and 37856.
				chunkSize = (int)Math.min( 131072, length - total );
				fromByteBuffer.get( buffer, 0, chunkSize );
				
				// Interruption is checked after the chunk is read from the buffer and before it is
				// written, so the reported total excludes that chunk.
				if ( Thread.currentThread().isInterrupted() )
				{
					throw new InterruptedException( "Interrupted after " + total + " byte(s)" );
				}
				
				toOutputStream.write( buffer, 0, chunkSize );
				total += chunkSize;
			}
			
			toOutputStream.flush();
        }
        catch ( IOException e )
        {
            DRMUtilities.logError( "StreamBufferUtils", "Error copying streams: " + e.getMessage() );
            throw e;
        }
        finally
        {
        	ObjectPool.getByteArrayPool().release( buffer );
            
            // This flushes again even after a successful flush or a failure, so an IOException
            // here can replace the original exception.
            toOutputStream.flush();
        }

        return total;
    }

    /**
     * 
     * @param fromInputStream source stream
     * @param toOutputStream destination stream
     * @param totalBytesToRead total number of bytes to read
     * @param bufferSize buffer size
     * @return number of bytes copied
     * @throws IOException
     * @throws InterruptedException
     */
    public final static long copyStream( InputStream fromInputStream, OutputStream toOutputStream, int totalBytesToRead, int bufferSize ) throws IOException, InterruptedException
    {
        // With a positive limit, the buffer shrinks to the limit, so the first read never
        // overshoots; for example, a limit of 1000 with a buffer of 8192 reads at most 1000 bytes.
        if ( totalBytesToRead > 0 && ( bufferSize > totalBytesToRead ) )
        {
            bufferSize = totalBytesToRead;
        }

        final byte[] buffer = ObjectPool.getByteArrayPool().acquire( bufferSize );
        long total = 0;
        int read;

        try
        {
            // A totalBytesToRead of 0 or less means copy until end of stream.
            while ( ( read = fromInputStream.read( buffer, 0, bufferSize ) ) != -1 )
            {
                toOutputStream.write( buffer, 0, read );
                total += read;

                // The stop condition is checked before interruption, so a copy that completes on
                // this chunk returns normally even if the thread was interrupted.
                if ( totalBytesToRead > 0 )
                {
                    if ( total == totalBytesToRead )
                    {
                        break;
                    }
                }

                if ( Thread.currentThread().isInterrupted() )
                {
                    throw new InterruptedException( "Interrupted after " + total + " byte(s)" );
                }

                // Narrows the read size to the bytes still needed, so a limited copy stops at
                // exactly totalBytesToRead and never reads past it.
                if ( ( totalBytesToRead > 0 ) && ( ( totalBytesToRead - total ) < bufferSize ) )
                {
                    bufferSize = (int)( totalBytesToRead - total );
                }
            }
        }
        catch ( IOException e )
        {
            DRMUtilities.logError( "StreamBufferUtils", "Error copying streams: " + e.getMessage() );
            throw e;
        }
        finally
        {
            ObjectPool.getByteArrayPool().release( buffer );

            toOutputStream.flush();
        }

        return total;
    }

    /**
     * Read fully into byte array <br>
     * @param inputStream source stream
     * @param dataLength length
     * @param outputBuffer byte array
     * @return number of bytes read
     * @throws IOException
     * @throws InterruptedException
     */
	public final static long readFullyIntoArray( InputStream inputStream, int dataLength, byte[] outputBuffer ) throws IOException, InterruptedException
	{
		// outputBuffer may be larger than dataLength; reads fill from index 0 onward.
		if ( outputBuffer.length < dataLength )
		{
			throw new DRMAgentException( "Specified buffer with size " + outputBuffer.length + " is too small to fit " + dataLength + " byte(s)", DRMError.INVALID_PARAMETER );
		}

		final int bufferSize = dataLength;
		int read, total = 0, chunkSize = bufferSize;

		// The first read may return -1, and adding it makes total -1, which then fails the
		// mismatch check below.
		read = inputStream.read( outputBuffer, total, chunkSize );
		total += read;

		while ( read != -1 && total != dataLength )
		{
			if ( Thread.currentThread().isInterrupted() )
			{
				throw new InterruptedException( "Interrupted after " + total + " byte(s)" );
			}

			// Read next block
			read = inputStream.read( outputBuffer, total, bufferSize - total );

			if ( read != -1 )
				total += read;
		}

		// Running out of data early is reported as an IO_ERROR and never as a short count.
		if ( total != dataLength )
		{
		    DRMUtilities.logError( "StreamBufferUtils", "Mismatch in read data" );
			throw new DRMAgentException( "Mismatch in read data: " + total + " != " + dataLength, DRMError.IO_ERROR );
		}

		return total;
	}

	/**
	 * Read fully into ByteBuffer <br>
	 * 
	 * @param inputStream source stream
     * @param dataLength length
     * @param outputBuffer target byte buffer
	 * @throws IOException
	 * @throws InterruptedException
     * @return number of bytes read
	 */
	public final static long readFullyIntoByteBuffer( InputStream inputStream, int dataLength, ByteBuffer outputBuffer ) throws IOException, InterruptedException
	{
		// The size check uses capacity, not remaining space, so the ByteBuffer's position should
		// be 0 for put to fit dataLength bytes.
		final int bufferSize = outputBuffer.capacity();

		if ( bufferSize < dataLength )
		{
			throw new DRMAgentException( "Specified buffer with size " + bufferSize + " is too small to fit " + dataLength + " byte(s)", DRMError.INVALID_PARAMETER );
		}

		// The staging array is capped at 131072 bytes; smaller target buffers get an array of
		// exactly their capacity.
		final byte[] buffer = ObjectPool.getByteArrayPool().acquire(bufferSize < 131072 ? bufferSize : 131072 );
		int total = 0;
		int read;
		try
		{
			int chunkSize = dataLength < 131072 ? dataLength : 131072;
			read = inputStream.read( buffer, 0, chunkSize );
			while ( ( read != -1 ) && total != dataLength )
			{
				total += read;
				outputBuffer.put( buffer, 0, read );

				if ( Thread.currentThread().isInterrupted() )
				{
					throw new InterruptedException( "Interrupted after " + total + " byte(s)" );
				}

				// The next read size is based on dataLength minus total, so reads never go past
				// dataLength even when capacity is larger.
				chunkSize = dataLength - total;
				// Read next block
				if ( chunkSize >= 131072 )
					chunkSize = 131072;

				read = inputStream.read( buffer, 0, chunkSize );
			}
		}
		finally
		{
		    ObjectPool.getByteArrayPool().release( buffer );
		}

		// When the limits do not match, the DRMAgentException is thrown only after the pooled
		// array has been released.
		if ( total != dataLength )
		{
		    DRMUtilities.logError( "StreamBufferUtils", "Mismatch in data" );
			throw new DRMAgentException( "Mismatch in read data: " + total + " != " + dataLength, DRMError.IO_ERROR );
		}

		return total;
	}

}
