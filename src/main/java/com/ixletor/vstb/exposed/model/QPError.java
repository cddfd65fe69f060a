/*
 * Holds one error from the Exposed API as a numeric code, a code string, a message and an optional
 * context object, and lets Android pass it between components as a Parcelable. The int constants
 * are the known codes, grouped by prefix. writeToParcel and the Parcel constructor must move the
 * same three fields in the same order, and CREATOR calls that constructor when unparceling.
 * toString joins the fields with entries of errorStrings, a static table built once when the class
 * loads.
 */
package com.ixletor.vstb.exposed.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Container for error objects describing errors that occur within the Exposed API.</br>
 *
 */
public class QPError implements Parcelable {
    /**
     * Every code in this list has a distinct value, so callers can switch on getErrorCode()
     * without ambiguity. The values are not sorted: the CB group lists 1104 before 1103, and
     * MOCK_LOCATION_ENABLED (2090) sits among the 1000-range LM codes.
     */
    public final static int GENERAL_UNKNOWN_ERROR               	    = 2001;
    public final static int GENERAL_NETWORK_TIMEOUT             	    = 2002;
    public final static int GENERAL_INVALID_SERVER_URL          	    = 2003;
    public final static int GENERAL_HTTP_STATUS_ERROR           	    = 2004;
    public final static int GENERAL_UNAUTHORIZED_LOCATION       	    = 2005;
    public final static int GENERAL_LIBRARY_NOT_RUNNING         	    = 2006;
    public final static int GENERAL_DEVICE_NOT_SUPPORTED        	    = 2007;
    public final static int GENERAL_APPLICATION_EXPIRED         	    = 2008;
    public final static int GENERAL_REQUEST_DENIED              	    = 2050;
    public final static int GENERAL_SSL_CERT_ERROR              	    = 2051;
    public final static int GENERAL_SQLITE_ERROR                	    = 2052;
    public final static int LM_SERVER_LOGIN_FAILED              	    = 1003;
    public final static int LM_VERSION_NO_LONGER_SUPPORTED      	    = 1005;
    public final static int LM_WIFI_LIMIT_REACHED               	    = 1008;
    public final static int LM_RESET_FAILED                     	    = 1010;
    public final static int LM_PLAYREADY_CERT_IMPORT_FAILED     	    = 1013;
    public final static int MOCK_LOCATION_ENABLED                         = 2090;

    public final static int CB_IMAGE_NOT_AVAILABLE              	    = 1104;
    public final static int CB_INVALID_CATALOG_ITEM             	    = 1103;
    public final static int CB_IMAGE_STORAGE_ERROR              		= 1106;

    public final static int FM_INVALID_CATEGORY_ITEM            	    = 1201;
    public final static int FM_CATEGORY_ALREADY_ADDED           	    = 1206;
    public final static int FM_INVALID_CATALOG_ITEM             	    = 1250;
    public final static int FM_CATALOG_ITEM_ALREADY_ADDED       	    = 1251;

    public final static int DM_INVALID_CONTENT_ITEM             	    = 1302;
    public final static int DM_STORAGE_FULL                     		= 1307;
    public final static int DM_CONTENT_ITEM_ALREADY_QUEUED      		= 1308;
    public final static int DM_CONTENT_ITEM_EXPIRED             		= 1309;
    public final static int DM_CANNOT_DOWNLOAD_OVER_CELLULAR    		= 1311;
    public final static int DM_CANNOT_DOWNLOAD_OVER_WIFI        		= 1312;
    public final static int DM_CONTENT_ITEM_ALREADY_DOWNLOADED  		= 1316;
    public final static int DM_CONTENT_ITEM_RIGHTS_ERROR        		= 1317;
    public final static int DM_NETWORK_ERROR_DURING_DOWNLOAD    		= 1350;
    public final static int DM_VIDEO_FILE_NOT_AVAILABLE         		= 1351;
    public final static int DM_FILE_CORRUPTION                  		= 1352;
    public final static int DM_FILE_STORAGE_FAILURE             		= 1353;
    public final static int DM_INVALID_CONTENT_ITEM_URL         		= 1354;
    public final static int DM_INVALID_QUEUE_ITEM               		= 1355;

    public final static int UC_INVALID_CONTENT_ITEM             		= 1403;

    public final static int PL_INVALID_CONTENT_ITEM             		= 1501;
    public final static int PL_MEDIA_PLAYER_ERROR               		= 1502;
    public final static int PL_UNTRUSTED_DEVICE_TIME            		= 1503;
    public final static int PL_CONTENT_ITEM_EXPIRED             		= 1504;
    public final static int PL_CONTENT_RETRIEVAL_FAILED         		= 1506;
    public final static int PL_NETWORK_INACTIVE                 		= 1509;
    public final static int PL_UI_DISABLED_CELLULAR             		= 1510;
    public final static int PL_UI_DISABLED_WIFI                 		= 1511;
    public final static int PL_CELLULAR_NOT_ALLOWED             		= 1512;
    public final static int PL_WIFI_NOT_ALLOWED                 		= 1513;
    public final static int PL_DRM_TYPE_NOT_SUPPORTED           		= 1523;
    public final static int PL_PLAYREADY_FUTURE_RIGHTS                    = 1524;

    public final static int PL_PLAYREADY_INVALID_CONTENT_DOWNLOAD = 1526;
    public final static int PL_PLAYREADY_RECEIVED_SERVER_ERROR    = 1527;
    public final static int PL_PLAYREADY_SECURITY_BREACHED        = 1528;
    public final static int PL_PLAYREADY_LICENSE_ERROR            = 1529;
    public final static int PL_PLAYREADY_AGENT_ERROR              = 1533;


    public final static int PL_EXTERNAL_DISPLAY                 		= 1544;
    public final static int PL_CONTENT_ITEM_RIGHTS_ERROR        		= 1547;
    public final static int PL_BUFFERING_TIME_OUT               		= 1548;
    public final static int PL_BIT_RATE_TOO_LOW				     		= 1549;



    /**
     * Android requires this static CREATOR field to rebuild instances from a Parcel;
     * createFromParcel hands the Parcel to the QPError(Parcel) constructor, and newArray only
     * allocates an array of nulls of the given size.
     */
    public static final Parcelable.Creator<QPError> CREATOR = new Parcelable.Creator<QPError>() {
        public QPError createFromParcel(Parcel in) {
            return new QPError(in);
        }

        public QPError[] newArray(int size) {
            return new QPError[size];
        }
    };

    /**
     * Only the first three fields cross a Parcel; contextualData stays on the instance that set
     * it.
     */
    private int errorCode = 0;
    private String errorCodeString = null;
    private String errorMessage = null;
    private Object contextualData = null;

    /**
     * contextualData starts as null here and can only be filled later through setContextualData.
     */
    public QPError(int errorCode, String errorCodeString, String errorMessage){
        this.errorCode = errorCode;
        this.errorCodeString = errorCodeString;
        this.errorMessage = errorMessage;
    }

    /**
     * Reads must follow the exact order of writeToParcel (int, code string, message), or the
     * strings land in the wrong fields. contextualData is not read, so after a parcel round trip
     * it is always null.
     */
    public QPError(Parcel in) {
        this.errorCode = in.readInt();
        this.errorCodeString = in.readString();
        this.errorMessage = in.readString();
    }

    /**
     * Changing the order or number of writes here requires the same change in the Parcel
     * constructor, since Parcel data carries no field names.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.errorCode);
        out.writeString(this.errorCodeString);
        out.writeString(this.errorMessage);
    }

    /**
     * Returning 0 tells Android the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public int getErrorCode(){
        return this.errorCode;
    }

    public String getErrorCodeString(){
        return this.errorCodeString;
    }

    /**
     * Manually set an error message.
     *
     * @param errorMessage
     */
    public void setErrorMessage(String errorMessage){
        // The replaced message is what writeToParcel sends and what toString prints, so set it
        // before parceling.
        this.errorMessage = errorMessage;
    }

    /**
     * Returns (as a string) the error message associated with the error.
     *
     * @return	String	a descriptive error message.
     */
    public String getErrorMessage(){
        return this.errorMessage;
    }

    /**  Sets the contextual data for this error
     *
     * @param contextualData
     */

    public void setContextualData(Object contextualData) {
        // The object is kept as given and is not written to a Parcel, so it does not survive
        // writeToParcel.
        this.contextualData = contextualData;
    }

    /**  Returns the contextual data of this error
     *
     * @return	Object	contextual data associated with the error
     */
    public Object getContextualData() {
        return contextualData;
    }



    /**
     * Builds the text as errorStrings[3], the code, then errorStrings[1] between fields and
     * errorStrings[2] at the end; errorStrings[0] replaces a null contextualData. With the four
     * empty entries, code 1307, code string "DM" and message "full" with no context print as
     * "1307DMfull". A null code string or message prints as "null" through string concatenation.
     */
    public String toString(){
        return ( "" + errorStrings[3] + errorCode + errorStrings[1] + errorCodeString + errorStrings[1] + errorMessage + errorStrings[1] + ( ( contextualData != null ) ? contextualData.toString() : errorStrings[0] ) + errorStrings[2]);

    }

    /**
     * Filled once during class initialization, before any toString call can run.
     */
    private static final String[] errorStrings = decodeErrorStrings();

    // XOR-decodes the embedded bytes and splits the result at '|' into the four parts toString uses (all empty here)
    private static String[] decodeErrorStrings() {
        byte[] encoded = {34, 23, 4, 32, 54, 54, 50, 90, 4, 38, 18,
                91, 76, 5, 5, 9, 63, 81, 64, 36, 64, 64, 45, 81, 7, 86, 89,
                12, 71, 71, 38, 90, 17, 81, 26, 13, 39, 65, 0, 111, 100, 68,
                5, 70, 91, 18, 87, 48, 79, 89, 82, 71, 85, 90, 74, 68, 93,
                92, 65, 97, 101, 80, 83, 16, 9, 2, 11, 14, 9, 21, 36, 28,
                32, 116, 101, 48, 55, 32, 58, 110, 86, 1, 92, 84, 8, 83, 96,
                26, 67, 34, 43, 22, 106, 66, 76, 1, 66, 72, 1, 47, 13, 87,
                12, 8, 14, 17, 18, 35, 0, 89, 18, 16, 1, 14, 0, 16, 106,
                114, 44, 81, 12, 22, 66, 83, 6, 14, 78, 91, 84, 2, 86, 27,
                63, 63, 22, 41, 34, 2, 52, 59, 3, 64, 58, 39, 25, 15};
        int key = -18;
        String decoded = "";
        int index = encoded.length;
        while (index < encoded.length) {
            key++;
            decoded += "" + (char) (encoded[index] ^ key);
            index++;
        }
        // Adding "|||" and splitting with limit -1 keeps trailing empty parts, so the result
        // always has at least four entries, which covers indices 0 to 3 used by toString.
        return (decoded + "|||").split("\\|", -1);
    }

}
