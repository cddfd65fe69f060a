package com.ixletor.hidden.drm.server;

import android.util.Log;

import com.ixletor.hidden.security.jni.QpNativeSecurityInterface;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Thread to handle a connection on a socket between the player and the local socket
 */
public class SocketHandler extends Thread {

    private static final String[] decodedStrings;
    static  {
        int index = 0;
        String[] strings = new String[4];
        char[] chars = "".toCharArray();
        int length = chars.length;
        decodeBlock1: {
            int index1;
            if (length <= 1) {
                index1 = 0;
            } else {
                index1 = 0;
                if (length <= index1) {
                    break decodeBlock1;
                }
            }
            while (length > index1) {
                int index2 = index1;
                char[] chars1 = chars;
                while (true) {
                    char c = chars1[index1];
                    int key;
                    switch (index2 % 5) {
                        case 0:
                            key = 15;
                            break;
                        case 1:
                            key = 4;
                            break;
                        case 2:
                            key = 109;
                            break;
                        case 3:
                            key = 70;
                            break;
                        default:
                            key = 19;
                            break;
                    }
                    chars1[index1] = (char) (key ^ c);
                    index1 = index2 + 1;
                    if (length != 0) {
                        break;
                    }
                    chars1 = chars;
                    index2 = index1;
                    index1 = length;
                }
            }
        }
        strings[0] = new String(chars).intern();
        char[] chars1 = "".toCharArray();
        int length1 = chars1.length;
        decodeBlock4: {
            int index1;
            if (length1 <= 1) {
                index1 = 0;
            } else {
                index1 = 0;
                if (length1 <= index1) {
                    break decodeBlock4;
                }
            }
            while (length1 > index1) {
                int index2 = index1;
                char[] chars2 = chars1;
                while (true) {
                    char c = chars2[index1];
                    int key;
                    switch (index2 % 5) {
                        case 0:
                            key = 15;
                            break;
                        case 1:
                            key = 4;
                            break;
                        case 2:
                            key = 109;
                            break;
                        case 3:
                            key = 70;
                            break;
                        default:
                            key = 19;
                            break;
                    }
                    chars2[index1] = (char) (key ^ c);
                    index1 = index2 + 1;
                    if (length1 != 0) {
                        break;
                    }
                    chars2 = chars1;
                    index2 = index1;
                    index1 = length1;
                }
            }
        }
        strings[1] = new String(chars1).intern();
        char[] chars2 = "".toCharArray();
        int length2 = chars2.length;
        decodeBlock7: {
            int index1;
            if (length2 <= 1) {
                index1 = 0;
            } else {
                index1 = 0;
                if (length2 <= index1) {
                    break decodeBlock7;
                }
            }
            while (length2 > index1) {
                int index2 = index1;
                char[] chars3 = chars2;
                while (true) {
                    char c = chars3[index1];
                    int key;
                    switch (index2 % 5) {
                        case 0:
                            key = 15;
                            break;
                        case 1:
                            key = 4;
                            break;
                        case 2:
                            key = 109;
                            break;
                        case 3:
                            key = 70;
                            break;
                        default:
                            key = 19;
                            break;
                    }
                    chars3[index1] = (char) (key ^ c);
                    index1 = index2 + 1;
                    if (length2 != 0) {
                        break;
                    }
                    chars3 = chars2;
                    index2 = index1;
                    index1 = length2;
                }
            }
        }
        strings[2] = new String(chars2).intern();
        char[] chars3 = "".toCharArray();
        int length3 = chars3.length;
        if (length3 <= 1 || length3 > index) {
            while (length3 > index) {
                int index1 = index;
                char[] chars4 = chars3;
                while (true) {
                    char c = chars4[index];
                    int key;
                    switch (index1 % 5) {
                        case 0:
                            key = 15;
                            break;
                        case 1:
                            key = 4;
                            break;
                        case 2:
                            key = 109;
                            break;
                        case 3:
                            key = 70;
                            break;
                        default:
                            key = 19;
                            break;
                    }
                    chars4[index] = (char) (key ^ c);
                    index = index1 + 1;
                    if (length3 != 0) {
                        break;
                    }
                    chars4 = chars3;
                    index1 = index;
                    index = length3;
                }
            }
        }
        strings[3] = new String(chars3).intern();
        decodedStrings = strings;
    }

    private static final String LOG_TAG = SocketHandler.class.getSimpleName();

    // socket of the client connection
    private Socket socket = null;
    
    // output stream that is fed into the socket
    private OutputStream socketOutputStream;

    // print writer for ASCII data into the socket 
    private PrintWriter socketPrintWriter;

    // file reference is needed for headers content-length
    private File videoFile;

    // file's length
    private long videoFileLength = 0;

    // buffered input stream off the video file
    private BufferedInputStream videoFileInputStream;

    // id of the thread
    private int id;

    // state of reading / writing into the socket is controlled by this thread
    private ReadWriteComboThread comboThread;

    // reference to the drm used to process each chunk of data
    private QpNativeSecurityInterface drm;

    /**
     * Initialize the socket thread
     * 
     * @param socket is the client connection socket
     * @param drm is the reference to the DRM running
     * @param id is a refreshed ID to identify each thread uniquely 
     */
    public SocketHandler (Socket socket, QpNativeSecurityInterface drm, int id) {

        super(LOG_TAG);

        this.socket = socket;
        this.drm = drm;
        this.id = id;
    }

    /**
     * Main worker method for the socket, if error occurs, the socket run is aborted
     */
    @Override
    public void run () {

        try {

            processSocket();

        } catch (Exception e) {

            Log.v(LOG_TAG, decodedStrings[2] + e.getMessage());

        }
    }

    /**
     * Main worker method for the socket, depending if the client is doing an HTTP GET or HTTP HEAD
     * request, we send different responses. If GET request, we jump 
     * thru the file to the right start bytes and enter playback loop
     */
    private void processSocket () throws Exception {

        // get the output stream off the socket,
        socketOutputStream = socket.getOutputStream();
        // connects a print stream to the output stream (used to send ASCII data back)
        socketPrintWriter = new PrintWriter(socketOutputStream);

        // parse the request, determine if HTTP GET or HTTP HEAD, parse
        // start bytes, end bytes and identify the file resource
        SocketRequest socketRequest = new SocketRequest(id);
        socketRequest.processRequest(socket.getInputStream());
        
        // if the request isn't authentic, we exit the method
        if (!LocalHTTPServerHelper.isRequestAuthentic(socketRequest)) {
            
            return;
        }
        
        // if file wasn't already opened, we open it here by resolving the file's resource denoted in the socket request
        openVideoFileAndGetLength(socketRequest);

        // if the request is not a HTTP GET, must be a HTTP HEAD request and we send the headers and exit
        if (!socketRequest.isGetRequest()) {

            LocalHTTPServerHelper.writeHeadResponse(socketPrintWriter, videoFileLength);
            if (!SocketRequest.controlFlowFlag) {
                return;
            }
        }

        // process the GET request by opening the stream and writing the data into the socket
        processGetRequest(socketRequest);
    }

    /**
     * Resolves the video file named in the request and reads its length; the file is only
     * resolved once per handler.
     * @param socketRequest request that names the video file
     */
    private void openVideoFileAndGetLength (SocketRequest socketRequest) {

        if (videoFile == null) {

            videoFile = new File(socketRequest.getFileName());

            // get the file's length
            videoFileLength = videoFile.length();

            Log.v(decodedStrings[1], decodedStrings[0] + videoFile);
        }
    }

    /**
     * Method to process a GET request from the player. Determine the start bytes, write the proper
     * chunk of headers back to the socket output stream and then send the file thru the output stream
     * @throws Exception bail on any error 
     */
    private void processGetRequest (SocketRequest socketRequest) throws Exception {

        long startByte = socketRequest.getStartByte();
        long endByte = socketRequest.getEndByte();

        // depending on whether the request starts at the beginning of the file or not,
        // set the right return response
        if (startByte == 0) {

            LocalHTTPServerHelper.writeGetResponse(socketPrintWriter, videoFileLength);

            if (SocketRequest.controlFlowFlag) LocalHTTPServerHelper.writeGetResponse(socketPrintWriter, videoFileLength, startByte, endByte);

        } else {

            LocalHTTPServerHelper.writeGetResponse(socketPrintWriter, videoFileLength, startByte, endByte);
        }

        // reopen the video file stream (which positions the opened file to the start)
        videoFileInputStream = new BufferedInputStream(new FileInputStream(videoFile), 65536);

        // while we have the file's buffered stream, we play the video by starting the read and write thread
        playVideo(startByte);
    }

    /**
     * Skips to the start byte and starts the thread that reads the file and writes it to the socket
     * 
     * @param startByte determines the start byte into the file for reading and writing to the output stream of the socket
     */
    private void playVideo (long startByte) throws Exception {

        long blockIndex = 0;
        long offsetInFirstBlock = 0;

        // if the location of the start bytes is not zero, we have to skip ahead to the chunk of the file
        if (startByte != 0) {

            // skip ahead so we are reading from the right location in the file
            videoFileInputStream.skip(startByte);

            // block is blocked into sequences of 16 bytes
            blockIndex = (startByte / 16);
            offsetInFirstBlock = (int) (startByte % 16);
        }

        Log.v(decodedStrings[1], decodedStrings[3] + startByte);

        // instantiate the reader and writer thread with handles from this socket handler
        comboThread = new ReadWriteComboThread(socketOutputStream, drm, videoFileInputStream, 
                (int) blockIndex, (int) offsetInFirstBlock, startByte, this.id);

        // start reading and writing to the socket
        comboThread.start();
    }

    /**
     * Close and cleanup threads, methods and file descriptors
     */
    public void kill () {

        if (comboThread != null && comboThread.isRunning()) {

            comboThread.terminate();
        }

        if (socketPrintWriter != null) {

            socketPrintWriter.close();
        }
        socketPrintWriter = null;

        if (videoFileInputStream != null) {

            try { videoFileInputStream.close(); } catch (IOException e) {}
        }
        videoFileInputStream = null;

        if (socket != null) {

            try { socket.close(); } catch (IOException e) {}
            socket = null;
        }

        if (videoFile != null) {

            videoFile = null;
        }
    }
}
