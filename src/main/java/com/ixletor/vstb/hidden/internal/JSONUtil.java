/*
 * Static helpers that read loosely typed values: flag text to a boolean, delivery text to 1, 5 or
 * 0, dates stored either as a number or as parseable text, and raw text to a JSONObject or null. A
 * class-wide string table, filled once when the class loads, supplies the fixed words these
 * helpers compare against and the pieces of one error message.
 */
package com.ixletor.vstb.hidden.internal;

import com.ixletor.vstb.impl.location.DateParser;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

    /**
     * Indexes 5 and 6 feed getBoolean, 0 and 1 feed getDelivery, and 2 to 4 build the
     * getDateAsLong error message.
     */
    private static final String[] strings;

    static {
        // XOR-decodes the obfuscated string table
        String[] encoded = { "", "", "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                // The key cycles with position mod 5, so position 7 (7 % 5 = 2) uses 115 and
                // position 4 falls to the default of 127; each entry is interned once all its
                // characters are transformed.
                switch (position % 5) {
                    default:
                        key = 127;
                        break;
                    case 0:
                        key = 25;
                        break;
                    case 1:
                        key = 59;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 8;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    /**
     * Null gives false without any comparison; other text is true only if it matches one of the
     * fixed entries, ignoring case.
     */
    public static boolean getBoolean(String string) {
        if (string != null && ("".equalsIgnoreCase(string) || strings[6]
                                                               .equalsIgnoreCase(string)
                                   || strings[5].equalsIgnoreCase(string)
                                   || "".equalsIgnoreCase(string)))
            return true;
        return false;
    }

    public static long optDateAsLong(JSONObject json, String key, long defaultValue) {
        long result;
        // A result equal to defaultValue, whether the key is absent, non-numeric or actually
        // stores that number, falls through to parsing the key's text, with defaultValue passed as
        // the fallback.
        if ((result = json.optLong(key, defaultValue)) == defaultValue)
            result = DateParser.parseOrDefault(json.optString(key), defaultValue);
        return result;
    }

    public static long getDateAsLong(JSONObject json, String key) throws JSONException {
        long result = 0L;
        // Zero doubles as the not-numeric marker, so a stored 0 is reparsed as text; a
        // ParseException becomes a JSONException naming the object, the key and the parser's
        // message.
        if ((result = json.optLong(key, 0L)) == 0L) {
            try {
                result = DateParser.parse(json.optString(key));
            } catch (ParseException e) {
                throw new JSONException(new StringBuilder().append(strings[3]).append(json)
                                                            .append(strings[4]).append(key)
                                                            .append(strings[2])
                                               .append(e.getMessage()).toString());
            }
        }
        return result;
    }

    public static int getDelivery(String string) {
        int i = 0;
        // Matching ignores case, so "5" returns 5; null or unmatched text returns 0 because
        // equalsIgnoreCase(null) is false.
        if (strings[0].equalsIgnoreCase(string) || Integer.toString(1)
                                                      .equalsIgnoreCase(string))
            return 1;
        if (strings[1].equalsIgnoreCase(string) || Integer.toString(5)
                                                       .equalsIgnoreCase(string))
            return 5;
        return i;
    }

    public static JSONObject jsonFromStringIfParsable(String string) {
        try {
            return new JSONObject(string);
        } catch (Exception exception) {
            return null;
        }
    }
}
