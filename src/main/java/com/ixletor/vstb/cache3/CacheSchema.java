/*
 * Holds the seven column names of the encoding table, decoding them once when the class loads and
 * exposing them both as single constants and as one ordered array. ContentCacheStore uses that
 * array as the query projection and as the column list when creating the table. Its cursor reads
 * go by position, so the array order fixes which column each index reads.
 */
package com.ixletor.vstb.cache3;

public final class CacheSchema {

    public static final String columnNameA;
    /**
     * Assigned once in the static block; its order A to G differs from the decoding order of the
     * encoded array.
     */
    static String[] allNames;
    public static final String columnNameB;
    public static final String columnNameC;
    public static final String columnNameD;
    public static final String columnNameE;
    public static final String columnNameF;
    public static final String columnNameG;

    static {
        // encoded column names in decoding order: G, C, E, B, F, D, A
        String[] encoded = { "", "", "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            // each character is XORed with a five-value repeating key
            for (int position = 0; position < chars.length; position++) {
                int key;
                // The key cycles with the character position, e.g. position 7 gives 7 % 5 = 2, so
                // the third key value applies.
                switch (position % 5) {
                    case 0:
                        key = 119;
                        break;
                    case 1:
                        key = 95;
                        break;
                    case 2:
                        key = 4;
                        break;
                    case 3:
                        key = 23;
                        break;
                    default:
                        key = 66;
                        break;
                }
                chars[position] = (char) (key ^ chars[position]);
            }
            decoded[index] = new String(chars).intern();
        }
        // These assignments follow the decoding order given above, so reordering the encoded array
        // means reordering these lines too.
        columnNameG = decoded[0];
        columnNameC = decoded[1];
        columnNameE = decoded[2];
        columnNameB = decoded[3];
        columnNameF = decoded[4];
        columnNameD = decoded[5];
        columnNameA = decoded[6];
        // Index 0 is columnNameA and index 6 is columnNameG, whatever order they were decoded in.
        allNames = new String[] {
                columnNameA, columnNameB, columnNameC, columnNameD,
                columnNameE, columnNameF, columnNameG
        };
    }

    private CacheSchema() {
    }

}
