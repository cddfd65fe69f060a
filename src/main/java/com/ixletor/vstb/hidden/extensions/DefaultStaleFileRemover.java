/*
 * Decides whether a downloaded file still belongs to a known content GUID by matching its bare
 * file name against each GUID plus a dot and a fixed extension, and deletes files judged stale.
 */
package com.ixletor.vstb.hidden.extensions;

import java.io.File;
import java.util.List;

public class DefaultStaleFileRemover implements IStaleFileRemover
{
    public static int flowMode;
    public static int counter;
    private static final String FILE_EXTENSION = decode("");

    // Decodes a string stored in encoded form.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            // The XOR key cycles through five values by character position, so index 7 uses the
            // same key as index 2; applying the same keys again restores the input.
            switch (i % 5)
            {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        return new String(chars).intern();
    }
    
    @Override
    public boolean isStale(List<String> validContentGUIDs, File encryptedFile)
    {
        int mode = flowMode;
        boolean isStale = true;
        for (String guid : validContentGUIDs) {
            // Only the file's own name is compared, not its directory, and the match is exact and
            // case-sensitive; an empty GUID list leaves the result true.
            if ((guid + "." + FILE_EXTENSION).equals(encryptedFile.getName())) {
                isStale = false;
                if (mode == 0) {
                    return isStale;
                }
            }
            // a non-zero mode only checks the first entry
            if (mode != 0) {
                break;
            }
        }
        
        return isStale;
    }

    @Override
    public boolean remove(File file)
    {
        return file.delete();
    }
}
