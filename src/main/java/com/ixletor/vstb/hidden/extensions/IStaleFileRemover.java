package com.ixletor.vstb.hidden.extensions;

import java.io.File;
import java.util.List;

/**
 * Interface for remover of stale files.
 */
public interface IStaleFileRemover
{
    /**
     * Determines if an encrypted file is stale.
     * @param validContentGUIDs List containing valid content item GUIDs.
     * @param encryptedFile File to be checked.
     * @return true if the file given is stale.
     */
    public boolean isStale(List<String> validContentGUIDs, File encryptedFile);

    /**
     * Removes a stale file.
     * @param encryptedFile File to delete.
     * @return true if successful.
     */
    public boolean remove(File encryptedFile);
}
