/*
 * Reads an XML resource with a pull parser and turns matching elements into a Bundle of settings
 * keyed by their name attribute. A start tag with the expected element name adds an entry only
 * when its type, name and value attributes are all present. A boolean type stores a parsed
 * boolean, a second recognised type stores the raw value as a string, and other types are traced
 * but not stored. Events are also appended to a text trace that is logged at the end. An exception
 * ends parsing, but the entries gathered before it are still returned.
 */
package com.ixletor.vstb.hidden.internal;

import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

public class ConfigurationsFileParser
{
    private static final String[] STRINGS = {
        decode (""), decode (""), decode (""), decode (""), decode (""),
        decode (""), decode (""), decode (""), decode (""), decode (""),
        decode (""), decode (""), decode (""), decode ("")
    };
    private static final String LOG_TAG = ConfigurationsFileParser.class.getSimpleName();

    // Decodes a string stored in encoded form.
    private static String decode (String encoded)
    {
        char[] chars = encoded.toCharArray ();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        return new String (chars).intern ();
    }

    public static Bundle parseFile (XmlResourceParser resourceParser)
    {
        boolean isDebugLevel = LibraryLogger.SecurityLevel.isDebugLevel;
        Bundle keyValueBundle = new Bundle ();
        
        // A null parser yields an empty Bundle rather than an exception.
        if (resourceParser != null)
        {
            try 
            {
                StringBuffer parseLog = new StringBuffer ();

                resourceParser.next();
                int eventType = resourceParser.getEventType ();
                while (eventType != XmlPullParser.END_DOCUMENT)
                {
                    if (eventType == XmlPullParser.START_DOCUMENT)
                    {
                        parseLog.append (STRINGS[9]);
                    }

                    if (eventType == XmlPullParser.START_TAG)
                    {
                        if (resourceParser.getName ().equals (STRINGS[8]))
                        {
                            // Gives lookup by attribute name on the current start tag; the null
                            // namespace argument matches attributes that have no namespace.
                            AttributeSet attr = Xml.asAttributeSet (resourceParser);
                        
                            /* Parse and Store Data */
                            String sType = attr.getAttributeValue (null, STRINGS[4]);
                            String sName = attr.getAttributeValue (null, STRINGS[6]);
                            String sValue = attr.getAttributeValue (null, STRINGS[5]);
                            
                            if ((sType != null) && (sName != null) && (sValue != null))
                            {
                                // equalsIgnoreCase makes the type attribute case-insensitive.
                                // Boolean.parseBoolean yields true only for the text true in any
                                // letter case, so a value such as yes or 1 is stored as false.
                                boolean isBooleanType = sType.equalsIgnoreCase (STRINGS[13]);
                                if (isBooleanType)
                                {
                                    keyValueBundle.putBoolean (sName, Boolean.parseBoolean (sValue));
                                }

                                if ((!isBooleanType || isDebugLevel) && sType.equalsIgnoreCase (STRINGS[3]))
                                {
                                    keyValueBundle.putString (sName, sValue);
                                }
                                
                                // The trace records each complete element, including ones whose
                                // type matched neither branch and so were not stored.
                                parseLog.append (STRINGS[10] + sType + STRINGS[7] + sName + STRINGS[2] + sValue);
                            }
                        }
                    }

                    if (eventType == XmlPullParser.END_TAG)
                    {
                        parseLog.append (STRINGS[12] + resourceParser.getName ());
                    }

                    if (eventType == XmlPullParser.TEXT)
                    {
                        parseLog.append (STRINGS[11] + resourceParser.getText ());
                    }

                    // Advancing at the end of the body lets the while condition test each new
                    // event for END_DOCUMENT before it is handled.
                    eventType = resourceParser.next ();
                    if (isDebugLevel)
                    {
                        break;
                    }
                }
                // The trace is written once, after the loop, at HIGH level.
                LibraryLogger.log (LOG_TAG, LibraryLogger.SecurityLevel.HIGH, parseLog.append(STRINGS[1]).toString());
            }
            catch (Exception e) 
            {
                // The exception detail is dropped; only a fixed message is written.
                LibraryLogger.log (LOG_TAG, LibraryLogger.SecurityLevel.HIGH, STRINGS[0]);
            }
        }

        return keyValueBundle;
    }
}
