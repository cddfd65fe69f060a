package com.ixletor.vstb.exposed.eventlogging;

import com.ixletor.vstb.flags.BaseRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The abstract base class of this Event Logger, used by other subclasses to adhere to the defined event logging schema.
 * <p>
 * To create a new event, extend BaseEvent, supply the required fields to the constructor and implement the
 * validateRequiredData method to ensure that the data itself is valid.
 *
 */
public abstract class BaseEvent {

    /**
     * When set, each newly created event toggles {@link BaseRequest#loggingEnabled}.
     */
    public static boolean loggingEnabled;

    public static final String EVENT_TIMESTAMP_FORMAT;
    private static final String timeZoneId;
    private final int schemaVersion = 1;

    // both strings are stored encoded and decoded when the class is loaded
    static {
        timeZoneId = decode("");
        EVENT_TIMESTAMP_FORMAT = decode("");
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        return new String(chars).intern();
    }

    /**
     * the name of this event; to be populated in the subclasses
     */
    private String eventName;
    private String eventUID;
    private int eventID;
    private String eventLocalDate;
    private String eventUTCDate;

    /**
     * This constructor must be called by any subclasses. It initializes the UID and timestamps.
     *
     * @param eventID   the ID assigned to this event
     * @param eventName the name of the subclassed event
     */
    public BaseEvent(int eventID, String eventName) {
        this.eventName = eventName;
        this.eventID = eventID;
        eventUID = UUID.randomUUID().toString();

        //Setting local date and UTC date
        Date date = new Date();
        eventLocalDate = getEventTimeStamp(date, false);
        eventUTCDate = getEventTimeStamp(date, true);

        if (loggingEnabled) {
            BaseRequest.loggingEnabled = !BaseRequest.loggingEnabled;
        }

    }//end of constructor

    /**
     * Returns the event id for this particular event
     * @return the event id
     */
    public int getEventId() {
        return this.eventID;
    }

    public int getSchemaVersion() {
        return schemaVersion;
    }

    /**
     * A helper method to format the date with {@link #EVENT_TIMESTAMP_FORMAT}, optionally in the UTC time zone.
     * @return the formatted date string
     */
    public static String getEventTimeStamp(Date date, boolean isUTCDate) {

        SimpleDateFormat dateFormat = new SimpleDateFormat(EVENT_TIMESTAMP_FORMAT, Locale.US);

        if (isUTCDate) {
            dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        }

        return dateFormat.format(date);
    }

    /**
     * Checks to ensure that all of the required data applicable to this Event is present.
     * @return true if the required data is valid
     * @throws IllegalArgumentException if validation failed
     */
    public abstract boolean validateRequiredData() throws IllegalArgumentException;

}
