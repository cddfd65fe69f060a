/*
 * Holds three byte arrays (server CA certificate, player key and player certificate) and turns
 * each into a file on demand. Each getter writes its array to a fixed file name under
 * DRMUtilities.dataDirectory, overwriting any earlier file, and returns that path. Any write
 * failure surfaces as a DRMAgentException with IO_FILE_CREATION_FAILED.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Class exposing the SSL data to be used by an Android native media player.
 */

public class MediaPlayerSslData {
    private final static String TAG = "MediaPlayerSslData";

    private static final String SSL_PLAYER_CERT_FILENAME = "keyStore.crt";
    private static final String SSL_PLAYER_KEY_FILENAME = "keyStore.key";
    private static final String SSL_SERVER_CERT_AUTH_FILENAME = "trustStore.crt";

    /**
     * With appendToEnd false, FileOutputStream truncates the file, so the file holds only these
     * bytes; any exception, including one from a null array, is logged and rethrown.
     */
    private void saveByteArrayData(byte[]bytes, String path, boolean appendToEnd)
    {
        try
        {
            OutputStream outStream = new BufferedOutputStream(new FileOutputStream(path, appendToEnd));
            outStream.write(bytes);
            outStream.flush();
            outStream.close();
        }
        catch (Exception e) {

            DRMUtilities.logError(TAG, "Unexpected error " + e.toString());
            e.printStackTrace();
            throw new DRMAgentException("Error saving bytes in file " + path , DRMError.IO_FILE_CREATION_FAILED);
        }

    }

    /**
     * The file name is appended to DRMUtilities.dataDirectory with no separator added; a failure
     * from saveByteArrayData is caught again and rethrown with a message naming the file.
     */
    private String setSslFilePath(String path, byte[] data)
    {
        String filePath;

        try
        {
            filePath = DRMUtilities.dataDirectory + path;
            saveByteArrayData(data, filePath, false);

        }
        catch (Exception e) {
            DRMUtilities.logError(TAG, "Unexpected error " + e.toString());
            e.printStackTrace();
            throw new DRMAgentException("Error setting path of SSL file " + path , DRMError.IO_FILE_CREATION_FAILED);
        }

        return filePath;
    }

    /**
     * Each call rewrites its file, so calling a getter twice writes the data twice.
     */
    String getSslServerCAPath() {return setSslFilePath(SSL_SERVER_CERT_AUTH_FILENAME, _serverCAData);}
    String getSslPlayerKeyPath() {return setSslFilePath(SSL_PLAYER_KEY_FILENAME, _playerKeyData);}
    String getSslPlayerCertPath() {return setSslFilePath(SSL_PLAYER_CERT_FILENAME, _playerCertData);}

    /**
     * These arrays stay null until assigned, and a null array makes its getter throw.
     */
    byte[] _serverCAData;
    byte[] _playerKeyData;
    byte[] _playerCertData;
};
