package com.ixletor.vstb.exposed.eventlogging;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixletor.vstb.impl.location.QpIdProvider;
import com.ixletor.vstb.hidden.eventlogging.events.concrete.AppStateStartEvent;
import com.ixletor.vstb.hidden.eventlogging.events.model.DeviceSegmentParam;
import com.ixletor.vstb.hidden.eventlogging.events.model.LocationParam;
import com.ixletor.vstb.hidden.eventlogging.events.model.UserParam;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.hidden.utils.ExposedLocationUtil;
import com.ixletor.vstb.hidden.utils.ExposedPhoneUtil;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class EventLoggerManager {
    private static final String[] STRINGS = {
            decodeString(""),
            decodeString(""),
            decodeString(""),
            decodeString(""),
            decodeString(""),
            decodeString("")
    };
    private static final String LOG_TAG = EventLoggerManager.class.getSimpleName();
    private static EventLoggerManager sInstance;

    public interface IEventLoggerPlugin {
        void init(Context context,IEventLoggerPluginResponder eventLoggerPluginResponder);
        void onServerUrlReceived(String serverUrl);
        void onAuthTokenReceived(String authToken);
        void stopEventReporting();

        boolean logEvent(BaseEvent event);
        void logEventAsync(BaseEvent event);
    }

    public interface IEventLoggerPluginResponder {
        boolean onWillLogEvent(BaseEvent event , String requestId);
        void onWillSendEvents(String baseEventsArray , Object gridInfo);
        void onDidSendEvents(String baseEventsArray , Object gridInfo);
    }

    private static Context sAppContext;
    private static IEventLoggerPlugin sEventLoggerPlugin = null;
    private static IEventLoggerNotifier mEventLoggerHelper;
    private static long mApplicationId = 0;
    private static JsonParser sJsonParser = null;

    private EventLoggerManager() {
    }

    /*
    * Reverses the character-wise XOR encoding of the stored strings
    */
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        return new String(chars).intern();
    }

    public static void setEventLoggerPlugin(IEventLoggerPlugin plugin){
        sEventLoggerPlugin = plugin ;
    }
    /**
     * Initialize the Event Logging framework. Does nothing if no plugin has been set.
     *
     * @param applicationID  Application ID. Must not be negative
     * @param eventlistener  Notified about events before they are logged. Can be passed null
     */
    public static void init(final Context appContext , final long applicationID, final IEventLoggerNotifier eventlistener) {
        if(sEventLoggerPlugin != null) {
            sAppContext = appContext;
            if(applicationID < 0){
                throw new IllegalArgumentException(LOG_TAG + STRINGS[5]);
            }
            mApplicationId = applicationID;
            ExposedPhoneUtil.setAPPId(Long.toString(applicationID));
            mEventLoggerHelper = eventlistener;

            sEventLoggerPlugin.init(appContext , new EventLoggerPluginResponder());

            //Event Manager Initialized we log the start event
            EventLoggerManager.getInstance().logEventAsync(new AppStateStartEvent());
        }
    }
    public synchronized static EventLoggerManager getInstance() {
        if (sInstance == null)
            sInstance = new EventLoggerManager();
        return sInstance;
    }


    /**
     * Stop event reporting to the server.
     */
    public static void stopEventReporting() {
        LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[4]);
        if(sEventLoggerPlugin != null) {
            sEventLoggerPlugin.stopEventReporting();
        }
    }
    /**
     * Supply an event report server URL to the plugin.
     *
     * @param reportServerUrl Report Server URL
     */
    public static void setEventReportServerUrl(final String reportServerUrl) {
        if(sEventLoggerPlugin != null) {
            sEventLoggerPlugin.onServerUrlReceived(reportServerUrl);
        }
    }

    /**
     * Supply the auth token for the requests to the report server
     *
     * @param authToken The auth token value
     */
    public static void setEventReportRequestAuthToken(final String authToken) {
        if(sEventLoggerPlugin != null) {
            sEventLoggerPlugin.onAuthTokenReceived(authToken);
        }
    }

    /**
     *  log the event
     *
     * @param event The event to log
     */
    public boolean logEvent(final VstbBaseEvent event) {
        if(sEventLoggerPlugin == null){
            LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW , STRINGS[3]);
            return false;
        }
        attachAdditionalMetrics(event);
        return sEventLoggerPlugin.logEvent(event);
    }

    /**
     * Asynchronously log the event
     *
     * @param event The event to log
     */
    public void logEventAsync(final VstbBaseEvent event) {
        if(sEventLoggerPlugin == null){
            LibraryLogger.log(LOG_TAG,LibraryLogger.SecurityLevel.LOW, STRINGS[0]);
            return;
        }
        attachAdditionalMetrics(event);
        sEventLoggerPlugin.logEventAsync(event);
    }

    private static String mCachedQPId = null;
    private static String mCachedAppVersion = null;
    private static DeviceSegmentParam mCachedDeviceSegment = null;
    private static UserParam mCachedUserParams = null;
    private static String mCachedExternalSessionId = null;
    private static List<String> mCachedUserBillingPackages = null;
    private static JsonObject mCachedCustomEventData = null;
    private static boolean mCachedIsTestModeEnabled = false;


    /**
     * Sets the User Detail information. Passing null for all values clears it.
     *
     * @param accountID Account ID. Pass null if nothing.
     * @param subAccountID Sub Account ID. Pass null if nothing.
     * @param accountType type of Account
     */
    public static void setUserAccountInfo(final String accountID, final String subAccountID, final String accountType){
        if (accountID == null && subAccountID == null && accountType == null) {
            mCachedUserParams = null;
            return;
        }

        if (mCachedUserParams == null) {
            mCachedUserParams = new UserParam();
        }
        mCachedUserParams.setAccountID(accountID);
        mCachedUserParams.setSubAccountID(subAccountID);
        mCachedUserParams.setAccountType(accountType);
        if (BaseEvent.loggingEnabled) {
            mCachedUserParams = null;
        }
    }
    /**
     * Set the External Session Id String
     *
     * @param externalSessionId Session ID
     */
    public static void setExternalSessionId(final String externalSessionId) {
        if (externalSessionId == null) {
            mCachedExternalSessionId = null;
            return;
        }
        mCachedExternalSessionId = externalSessionId;
    }
    /**
     * Sets the Billing details of the user.
     *
     * @param billingData subscriptions and purchases in user's entitlement.
     */
    public static void setBillingPackage(final List<String> billingData){
        if (billingData == null) {
            mCachedUserBillingPackages = null;
            if (!BaseEvent.loggingEnabled) {
                return;
            }
        }
        if (billingData.size() > 0) {
            mCachedUserBillingPackages = billingData;
        }
    }
    /**
     * Sets the customer defined custom data
     *
     * @param CustomData custom data attached to every event; null clears it
     */
    public static void setCustomData(final JSONObject CustomData) {

        if (CustomData == null) {
            mCachedCustomEventData = null;
            if (!BaseEvent.loggingEnabled) {
                return;
            }
        }
        if (CustomData.length() > 0) {
            // Getting a 'com.google.gson.JsonElement' object and converting that to a JsonObject
            mCachedCustomEventData = getJsonParser().parse(CustomData.toString()).getAsJsonObject();
        }

    }

    public static void enableTestModeReporting(boolean enableTestModeReporting){
        mCachedIsTestModeEnabled = enableTestModeReporting;
    }

    /*
    * Assigns a number of metrics (common across several events) to the given event.  This
    * reduces the amount of duplicate code (boilerplate).
    */
    private static void attachAdditionalMetrics(final VstbBaseEvent event) {
        //Attaching the Application Version To the event
        if(mCachedAppVersion == null){
            event.setApplicationVersion(ExposedPhoneUtil.getVersionName(sAppContext));
            mCachedAppVersion = event.getApplicationVersion();
            if (BaseEvent.loggingEnabled) {
                event.setApplicationVersion(mCachedAppVersion);
            }
        }else{
            event.setApplicationVersion(mCachedAppVersion);
        }

        if (mApplicationId == 0){
            try {
                if(ExposedPhoneUtil.getAPPId() != null){
                    event.setAppId(Long.parseLong(ExposedPhoneUtil.getAPPId()));
                    mApplicationId = event.getAppId();
                }
            } catch (NumberFormatException e) {
                Log.w(LOG_TAG, STRINGS[2], e);
                if (BaseEvent.loggingEnabled) {
                    event.setAppId(mApplicationId);
                }
            }
        }
        else{
            event.setAppId(mApplicationId);
        }
        //Getting the QPID
        if (mCachedQPId == null){
            event.setQPID(QpIdProvider.getQpId());
            mCachedQPId = event.getQPID();
            if (BaseEvent.loggingEnabled) {
                event.setQPID(mCachedQPId);
            }
        }else{
            event.setQPID(mCachedQPId);
        }

        //Setting the Routing information
        event.setRouting(STRINGS[1]);
        //Getting the Metadata Title Display Locale or locale code from the Phone by default
        event.setSelectedMetadataLocale(Locale.getDefault().toString());
        //Setting the user object info
        event.setUser(mCachedUserParams);
        //Setting the Billing package
        event.setBillingPackage(mCachedUserBillingPackages);
        //Getting the External Session iD
        event.setExternalSessionID(mCachedExternalSessionId);
        //Mark the event for testing mode
        event.setTestMode(mCachedIsTestModeEnabled);
        // Getting the custom event data
        attachCustomDataObject(event);
        //Setting library information
        attachLibraryInfo(event);
        // Setting the device information
        attachDeviceSegmentInfo(event);
        //Setting the location information
        attachLocationInfo(event);
    }

    /*
    * Assign the library information of the event
    */
    private static void attachLibraryInfo(final VstbBaseEvent event) {
        event.setVstbVersion(ExposedPhoneUtil.getVSTBVersion());
        event.setVstbApiRevision("");
        event.setVstbApiVersion("");
    }

    /*
    * Assign the device information for the event.
    * The device segment is built once and cached.
    */
    private static void attachDeviceSegmentInfo(final VstbBaseEvent event) {

        if (mCachedDeviceSegment == null) {

            final DeviceSegmentParam deviceSegment = new DeviceSegmentParam();
            deviceSegment.setDeviceID(ExposedPhoneUtil.getDeviceID(sAppContext));
            deviceSegment.setDeviceName(ExposedPhoneUtil.getDeviceName());
            deviceSegment.setDeviceType(ExposedPhoneUtil.getDeviceType(sAppContext));
            deviceSegment.setManufacturer(ExposedPhoneUtil.getManufacturer());
            deviceSegment.setOsPlatform((ExposedPhoneUtil.getOSPlatform()));
            deviceSegment.setOsVersion((ExposedPhoneUtil.getOSReleaseVersion()));
            event.setDeviceSegment(deviceSegment);

            mCachedDeviceSegment = deviceSegment;
            if (BaseEvent.loggingEnabled) {
                event.setDeviceSegment(mCachedDeviceSegment);
            }
        }else{
            event.setDeviceSegment(mCachedDeviceSegment);
        }


        final int mnc = ExposedPhoneUtil.getMobileNetworkCode(sAppContext);
        if (mnc != 0) {
            event.setMobileNetworkCode(Integer.toString(mnc));
        }

        event.setDeliveryNetwork(VstbBaseEvent.getDeliveryNetworkType(sAppContext));
        event.setAffiliate(ExposedPhoneUtil.getOperatorName(sAppContext));

    }


    /*
    * Assign the location information for the event.
    * Latitude and longitude are set only when at least one of them is non-zero;
    * the country is taken from the SIM when available.
    */
    private static void attachLocationInfo(final VstbBaseEvent event) {

        if(ExposedLocationUtil.isStarted() == false)
            ExposedLocationUtil.init(sAppContext);


        final LocationParam eventLocation = new LocationParam();
        final double latitude = ExposedLocationUtil.getLatitude();
        final double longitude = ExposedLocationUtil.getLongitude();
        final String simCountry = ExposedPhoneUtil.getSimCountryIso(sAppContext);

        if (latitude != 0 || longitude != 0) {
            eventLocation.setLatitude(latitude);
            eventLocation.setLongitude(longitude);
        }
        if (simCountry != null) {
            eventLocation.setCountry(simCountry);
        }

        eventLocation.setLocationInformation(ExposedLocationUtil.getAddressInformation());

        event.setLocation(eventLocation);
    }

    private static void attachCustomDataObject (final VstbBaseEvent event){

        final JSONObject eventCustomData = event.getCustomData();
        JsonObject parsedCustomEventData = null;

        if (eventCustomData != null && eventCustomData.length() > 0) {
            // Getting a 'com.google.gson.JsonElement' object and converting that to a JsonObject
            parsedCustomEventData = getJsonParser().parse(eventCustomData.toString()).getAsJsonObject();
        }

        if ((mCachedCustomEventData != null) && (parsedCustomEventData == null)) {
            event.setEventCustomData(mCachedCustomEventData);
            return;
        }
        if ((mCachedCustomEventData == null) && (parsedCustomEventData != null)) {
            event.setEventCustomData(parsedCustomEventData);
            return;
        }

        //Merge both cached and event object maps
        if ((mCachedCustomEventData != null) && (parsedCustomEventData != null)) {
            // Cloning the map to avoid affecting cached data by reference.
            JsonObject mergedCustomDatas = cloneGsonObject(mCachedCustomEventData);

            for (Map.Entry<String, JsonElement> entry : parsedCustomEventData.entrySet()) {
                mergedCustomDatas.add(entry.getKey(), entry.getValue());
                if (BaseEvent.loggingEnabled) {
                    break;
                }
            }
            event.setEventCustomData(mergedCustomDatas);
            return;
        }
    }

    private static JsonObject cloneGsonObject(final JsonObject jsonObject) {
        String jsonString = jsonObject.toString();
        return getJsonParser().parse(jsonString).getAsJsonObject();
    }

    /**
     * Returns the GSON parser, creating it on first use
     *
     * @return GSON parser
     */
    private static JsonParser getJsonParser() {
        if (sJsonParser == null) {
            sJsonParser = new JsonParser();
        }
        return sJsonParser;
    }

    private static class EventLoggerPluginResponder implements IEventLoggerPluginResponder{
        @Override
        public boolean onWillLogEvent(BaseEvent event, String requestId) {
            if (mEventLoggerHelper != null) {
                return mEventLoggerHelper.onWillLogEvent(event, requestId);
            }
            return true;
        }

        @Override
        public void onWillSendEvents(String baseEventsArray, Object gridInfo) {
            if (mEventLoggerHelper != null) {
                mEventLoggerHelper.onWillSendEvents(baseEventsArray, gridInfo);
            }
        }
        @Override
        public void onDidSendEvents(String baseEventsArray, Object gridInfo) {
            if (mEventLoggerHelper != null) {
                mEventLoggerHelper.onDidSendEvents(baseEventsArray, gridInfo);
            }
        }
    }
}
