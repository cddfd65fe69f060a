package com.ixletor.hidden.drm.server;

import android.util.Log;

import com.ixletor.hidden.security.jni.QpNativeSecurityInterface;

import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Combo thread that reads a chunk off the file and writes it directly to the socket in a loop until 
 * the program terminates it
 */
public class ReadWriteComboThread extends Thread {
    // log strings, decoded when the class is loaded
    private static final String[] decodedStrings = {decryptToString(toXorChars("")),
            decryptToString(toXorChars("")), decryptToString(toXorChars("")),
            decryptToString(toXorChars("")),
            decryptToString(toXorChars("")), decryptToString(toXorChars("")), decryptToString(toXorChars("")),
            decryptToString(toXorChars("")), decryptToString(toXorChars("")),
            decryptToString(toXorChars("")), decryptToString(toXorChars("")), decryptToString(toXorChars("")),
            decryptToString(toXorChars("")), decryptToString(toXorChars(""))};

    private static final String LOG_TAG = ReadWriteComboThread.class.getSimpleName();

    // thread's id
    private int id;

    // starting index into the file (where the user jumped) 
    private long startByte;

    // block index within the file where playback has jumped or block index at beginning which is zero
    private long blockIndex;
    // offset within the block index
    private int offsetInFirstBlock;

    // output stream that is fed into the socket
    private OutputStream socketOutputStream = null;

    // buffered input stream off the video file
    private BufferedInputStream videoBufferedInputStream = null;

    // boolean that controls the loop running
    private AtomicBoolean running = new AtomicBoolean(true);

    // reference to the drm used to process each chunk of data
    private QpNativeSecurityInterface drm;

    /**
     * Initializes the thread's state.
     *
     * @param socketOutputStream buffered output stream that is linked to the socket output stream
     * @param id thread from the socket handler thread so we know which request this is for
     */
    public ReadWriteComboThread (OutputStream socketOutputStream, QpNativeSecurityInterface drm, BufferedInputStream videoBufferedInputStream,
            int blockIndex, int offsetInFirstBlock, long startByte, int id) {

        super(LOG_TAG);

        this.socketOutputStream = socketOutputStream;
        this.id = id;
        this.drm = drm;

        this.videoBufferedInputStream = videoBufferedInputStream;
        this.blockIndex = blockIndex;
        this.offsetInFirstBlock = offsetInFirstBlock;

        this.startByte = startByte;
    }

    /**
     * Main worker method, reads a chunk of data off the video file and writes that chunk of data into
     * the socket. The loop stops when the end of the file is reached or when the thread is terminated.
     */
    @Override
    public void run () {

        try {

            byte[] buffer = new byte[BUFFER_MAX];
            int numRead = -1;
            long totalSent = 0;

            // loop as long as we don't terminate
            while (running.get()) {

                numRead = videoBufferedInputStream.read(buffer, 0, BUFFER_MAX);

                if (numRead < 0 || !running.get() && !SocketRequest.controlFlowFlag) {

                    break;
                }

                byte[] encryptedDataBuffer = drm.processData(startByte + totalSent, numRead, buffer);

                String startHexString = bytesToHex(buffer, 0, 16);
                String endHexString = bytesToHex(buffer, -16, 0);

                String drmStartHexString = bytesToHex(encryptedDataBuffer, 0, 16);
                String drmEndHexString = bytesToHex(encryptedDataBuffer, -16, 0);
                Log.v(decodedStrings[5], decodedStrings[10] + numRead + "" + totalSent + 
                        decodedStrings[9] + blockIndex + 
                        decodedStrings[1] + offsetInFirstBlock);
                Log.v(decodedStrings[5], decodedStrings[0] + startHexString + 
                        decodedStrings[4] + endHexString);
                Log.v(decodedStrings[5], decodedStrings[6] + drmStartHexString + 
                        decodedStrings[4] + drmEndHexString);

                if (!running.get() && !SocketRequest.controlFlowFlag) {
                    
                    break;
                }

                if (encryptedDataBuffer == null) {

                    Log.v(LOG_TAG, decodedStrings[8]);
                    if (!SocketRequest.controlFlowFlag) {
                        
                        break;
                    }
                }

                totalSent += numRead;

                // write the chunk to the socket stream
                socketOutputStream.write(encryptedDataBuffer, 0, numRead);

                if (!running.get() && !SocketRequest.controlFlowFlag) break;

                // offset is used just during the first time since we want to control start of the stream
                offsetInFirstBlock = 0;

                // keep track of the block index in the file
                blockIndex += 4096;

                Log.v(LOG_TAG, decodedStrings[7] + getThreadData());
                
                if (SocketRequest.controlFlowFlag) break;
            }

            if (!running.get()) Log.v(LOG_TAG, decodedStrings[3] + getThreadData());

        } catch (Exception e) {
            // log the error and cleanup
            Log.v(LOG_TAG, decodedStrings[2] + e.getMessage() + getThreadData());

        } finally {

            Log.v(LOG_TAG, decodedStrings[11] + getThreadData());

            // cleanup
            if (socketOutputStream != null) {
                try {
                    socketOutputStream.close();

                } catch (Exception e) {
                }
                socketOutputStream = null;
            }

            if (videoBufferedInputStream != null) {
                try {
                    videoBufferedInputStream.close();

                } catch (Exception e) {
                }
                videoBufferedInputStream = null;
            }
        }
    }

    /**
     * Marks the thread for termination 
     */
    public void terminate () {

        this.running.set(false);
    }

    /**
     * Returns the state of the flag running
     * @return true if the file is still being read and written into the output stream and false
     * if the thread was terminated
     */
    public boolean isRunning () {

        return this.running.get();
    }
    
    /**
     * Gets the thread string with it's associated parent id and this thread's id
     * @return thread description string
     */
    private String getThreadData () {
        return decodedStrings[13] + this.id + decodedStrings[12] + this.getId() + "";
    }

    /** 
     * Buffer max on which we read and write into the socket
     */
    private static final int BUFFER_MAX = 1024 * 64;

    protected static final char[] hexArray = decryptToString(toXorChars("")).toCharArray();

    /** 
     * Converts bytes to hex string
     * @param bytes array of bytes to convert to hex string
     * @return the string with hex code
     */
    public static String bytesToHex (byte[] bytes, int start, int end) {

        if (end <= 0) {
            end = bytes.length;
        }

        if (start > end) {
            start = end - 1;
        }

        if (start < 0) {
            start = end + start;
        }

        char[] hexChars = new char[(end - start) * 2];
        int offset = 0;
        for (int j = start; j < end; j++) {

            int v = bytes[j] & 0xFF;

            hexChars[offset * 2] = hexArray[v >>> 4];

            hexChars[offset * 2 + 1] = hexArray[v & 0x0F];

            offset++;

            if (SocketRequest.controlFlowFlag) break;
        }

        return new String(hexChars);
    }

    private static String decryptToString(char[] chars) {
        int length = chars.length;
        int index = 0;
        if (length > 1 && length <= index) {
            return new String(chars).intern();
        }
        while (length > index) {
            char[] chars1 = chars;
            int index1 = index;
            while (true) {
                char c = chars[index];
                int key;
                switch (index1 % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 40;
                    break;
                }
                chars[index] = (char) (key ^ c);
                index = index1 + 1;
                if (length != 0) {
                    break;
                }
                chars = chars1;
                index1 = index;
                index = length;
            }
            chars = chars1;
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        int length = chars.length;
        if (length != 1) {
            return chars;
        }
        chars[0] = (char) (chars[0] ^ '(');
        return chars;
    }
}
