/*
 * Routes game lifecycle and gameplay events to up to three sinks: the Singular SDK through
 * SingularManager, a Matomo tracker, and an HTTP event-record endpoint via H365API. The
 * constructor reads the record endpoint from manifest meta-data, gathers package and device
 * identifiers into DataAnalystConfigData, and starts Singular. Each event method checks the
 * per-sink flags at call time, and every one also posts through CustomEventRecord. Call
 * setCustomerUserId first: the stored user serial is copied into every payload, and gameStartEvent
 * stays silent until the serial is set.
 */
package games.h365.sdk.dataanalyst;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;

import games.h365.sdk.H365Config;
import games.h365.sdk.HttpResult;
import games.h365.sdk.R;
import games.h365.sdk.api.H365API;
import games.h365.sdk.dataanalyst.Singular.SingularCustomConfig;
import games.h365.sdk.util.SystemInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.matomo.sdk.Matomo;
import org.matomo.sdk.Tracker;
import org.matomo.sdk.TrackerBuilder;
import org.matomo.sdk.extra.TrackHelper;

public class DataAnalystManager {
    public DataAnalystManager(Activity activity, Context context, H365Config config) {
        this.activity = activity;
        this.context = context;
        this.config = config;


        //get custom EVENT_RECORD_DOMAIN_URL from manifest
        try {
            // GET_META_DATA is needed for metaData to be filled. If the key is absent, getString
            // yields null, which CustomEventRecord treats as recording off.
            ApplicationInfo ai = this.activity.getPackageManager().getApplicationInfo(this.activity.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null)
                eventRecordDomainURL = ai.metaData.getString("EVENT_RECORD_DOMAIN_URL");
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(LOG_TAG, "manifest's event record url is null");
        }

        // Package
        String appId = context.getPackageName();
        // Stays empty if the package lookup fails.
        String appVersionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        // The advertising id starts empty and is then replaced with a JSON string of the SSAID,
        // GAID and app set id. metaData therefore carries that JSON nested as a string.
        this.dataAnalystConfigData = new DataAnalystConfigData("", appId, appVersionName);
        SingularCustomConfig singularCustomConfig = new SingularCustomConfig(SystemInfo.getSSAID(activity), SystemInfo.getGAID(), SystemInfo.getAppSetId());
        this.dataAnalystConfigData.setAdvertisingId(gson.toJson(singularCustomConfig));
        Log.i(LOG_TAG, "advertisingId : " + "\n" + "appId : " + appId + "\n" + "appVersionName : " + appVersionName);
        // Singular is started here whatever isSingularOn holds, since the flag can only change
        // after construction. The flag gates only event sending.
        singularManager = new SingularManager(this.apiKey, this.secret, context);
    }

    /**
     * Overrides the manifest value. A null or empty URL turns custom event recording off.
     */
    public void SetEventRecordDomainURL (String url) {
        eventRecordDomainURL = url;
    }

    public void completedRegistrationEvent() {
        GameTrackingData gameTrackingData = new GameTrackingData(this.platform, this.config.getServiceId(), this.config.getChannel(), this.userSn);

        if (isSingularOn) {
            this.singularManager.completedRegistrationEvent();
        }
        if (isMatomoOn) {
            // The category is ActivityTracking, and the tracking data travels as JSON text in the
            // Matomo event name.
            TrackHelper.track().event("ActivityTracking", "gameRegister").name(gson.toJson(gameTrackingData)).with(this.getTracker());
        }
        CustomEventRecord("gameRegister", null);
    }

    /**
     * Unlike registration and login, install is not sent to Singular.
     */
    public void gameInstallEvent() {
        GameTrackingData gameTrackingData = new GameTrackingData(this.platform, this.config.getServiceId(), this.config.getChannel(), this.userSn);
        if (isMatomoOn) {
            TrackHelper.track().event("ActivityTracking", "gameInstall").name(gson.toJson(gameTrackingData)).with(this.getTracker());
        }
        CustomEventRecord("gameInstall", null);
    }

    public void gameStartEvent() {
        // Fires at most once per manager instance, and only after a non-empty user serial is set.
        // Calls made before setCustomerUserId are dropped, not queued.
        if (!isGameStarted && this.userSn != null && !this.userSn.isEmpty()) {
            GameTrackingData gameTrackingData = new GameTrackingData(this.platform, this.config.getServiceId(), this.config.getChannel(), this.userSn);
            if (isMatomoOn) {
                TrackHelper.track().event("ActivityTracking", "gameStart").name(gson.toJson(gameTrackingData)).with(this.getTracker());
            }
            CustomEventRecord("gameStart", null);
            isGameStarted = true;
        }
    }

    public DataAnalystConfigData getDataAnalystConfigData() {
        return this.dataAnalystConfigData;
    }

    public SingularManager getSingularManager() {
        return this.singularManager;
    }

    /**
     * Synchronized so that concurrent first calls build only one tracker. The tracker is created
     * lazily from Matomo.getInstance and reused afterwards.
     */
    public synchronized Tracker getTracker () {
        if (this.tracker == null) {
            TrackerBuilder builder = TrackerBuilder.createDefault("https://matomo.example/matomo.php", 2);
            this.tracker = builder.build(Matomo.getInstance(this.context));
        }

        return this.tracker;
    }

    /**
     * Sent only to the custom record endpoint, with the item fields as a JSON string in
     * eventValue. A price of 0.99 and a quantity of 2 appear as JSON numbers, not strings. A NaN
     * or infinite price makes put throw JSONException; that is logged and the event is dropped.
     */
    public void initiatedCheckoutEvent(String itemId, String itemName, double price, String currency, int quantity) {
        try {
            JSONObject json_data = new JSONObject();
            json_data.put("itemId", itemId);
            json_data.put("itemName", itemName);
            json_data.put("price", price);
            json_data.put("currency", currency);
            json_data.put("quantity", quantity);
            CustomEventRecord("initiatedCheckoutEvent", json_data.toString());
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    public void levelAchievedEvent(int level, int score) {
        try {
            JSONObject json_data = new JSONObject();
            json_data.put("level", level);
            json_data.put("score", score);
            CustomEventRecord("levelAchievedEvent", json_data.toString());
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    public void loginEvent() {
        GameTrackingData gameTrackingData = new GameTrackingData(this.platform, this.config.getServiceId(), this.config.getChannel(), this.userSn);

        if (isSingularOn) {
            this.singularManager.loginEvent();
        }
        if (isMatomoOn) {
            TrackHelper.track().event("ActivityTracking", "gameLogin").name(gson.toJson(gameTrackingData)).with(this.getTracker());
        }
        CustomEventRecord("gameLogin", null);
    }

    public void setCustomEventRecordOn(boolean isCustomEventRecordOn) {
        this.isCustomEventRecordOn = isCustomEventRecordOn;
        Log.d(LOG_TAG, "setCustomEventRecordOn : " + this.isCustomEventRecordOn);
    }

    /**
     * A null or empty serial is ignored and the previous value kept. Otherwise the serial is
     * stored for all later payloads, pushed to Singular and Matomo according to their flags, and
     * recorded as a setUserId event with the serial as its value.
     */
    public void setCustomerUserId(String userSn) {
        if (userSn != null && !userSn.isEmpty()) {
            this.userSn = userSn;

            if (isSingularOn) {
                this.singularManager.setCustomerUserId(this.userSn);
            }
            if (isMatomoOn) {
                this.getTracker().setUserId(this.userSn);
            }
            CustomEventRecord("setUserId", this.userSn);
        }
    }

    public void setMatomoOn(boolean isMatomoOn) {
        this.isMatomoOn = isMatomoOn;
        Log.d(LOG_TAG, "setMatomoOn : " + this.isMatomoOn);
    }

    /**
     * The token goes with every custom event request and stays empty until it is set.
     */
    public void setServiceToken(String token) {
        this.serviceToken = token;
    }

    public void setSingularOn(boolean isSingularOn) {
        this.isSingularOn = isSingularOn;
        Log.d(LOG_TAG, "setSingularOn : " + this.isSingularOn);
    }

    public void showAdsEvent() {
        CustomEventRecord("showAdsEvent", null);
    }

    public void stepCompletionEvent(String stepId, String stepContent, boolean isSuccess) {
        try {
            JSONObject json_data = new JSONObject();
            json_data.put("stepId", stepId);
            // The JSON keys differ from the parameter names: stepContent is sent as stepName here,
            // and tutorialContent as tutorialName below.
            json_data.put("stepName", stepContent);
            json_data.put("isSuccess", isSuccess);
            CustomEventRecord("stepCompletionEvent", json_data.toString());
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    public void tutorialCompletionEvent(String tutorialId, String tutorialContent) {
        try {
            JSONObject json_data = new JSONObject();
            json_data.put("tutorialId", tutorialId);
            json_data.put("tutorialName", tutorialContent);
            CustomEventRecord("tutorialCompletionEvent", json_data.toString());
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    private void CustomEventRecord(String eventName, String eventValue) {
        // Posts only when the flag is on and the endpoint URL is non-empty. Otherwise the event is
        // dropped without a log.
        if (isCustomEventRecordOn && eventRecordDomainURL != null && !eventRecordDomainURL.isEmpty()) {
            // Reads userSn at call time, so eventData reflects the latest setCustomerUserId.
            GameTrackingData gameTrackingData = new GameTrackingData(this.platform, this.config.getServiceId(), this.config.getChannel(), this.userSn);

            try {
                JSONObject json_data = new JSONObject();
                json_data.put("eventName", eventName);
                // A null eventValue removes the key, so events with no value omit eventValue
                // entirely.
                json_data.put("eventValue", eventValue);
                // eventData and metaData hold JSON serialized as strings, so the server receives
                // nested JSON text rather than objects.
                json_data.put("eventData", gson.toJson(gameTrackingData));
                // The timestamp is epoch milliseconds from the device clock.
                json_data.put("timestamp", System.currentTimeMillis());
                // sdkVersion comes from the R.string.version resource, read through the activity.
                json_data.put("sdkVersion", this.activity.getString(R.string.version));
                json_data.put("metaData", gson.toJson(this.dataAnalystConfigData));
                Log.i(LOG_TAG, json_data.toString());
                H365API.eventRecord(eventRecordDomainURL, this.serviceToken, json_data);
            } catch (JSONException e) {
                HttpResult result = new HttpResult();
                result.exception = e.getMessage();
            }
        }
    }

    private Gson gson = new Gson();
    private String platform = "Android";
    private String userSn = "";
    private String serviceToken = "";
    private String apiKey = "{your-key}";
    private String secret = "{your-secret}";
    /**
     * All three sinks default to on. Their setters affect only later calls.
     */
    private boolean isSingularOn = true;
    private boolean isMatomoOn = true;
    private boolean isCustomEventRecordOn = true;
    /**
     * Has no reset, so the once-only gameStart guard lasts for the life of this instance.
     */
    boolean isGameStarted = false;
    /**
     * Empty by default. Filled from manifest meta-data in the constructor or by
     * SetEventRecordDomainURL.
     */
    String eventRecordDomainURL = "";

    private static final String LOG_TAG = "DataAnalystManager";

    private Activity activity;
    private Context context;
    private H365Config config;
    private Tracker tracker;
    private SingularManager singularManager;
    private DataAnalystConfigData dataAnalystConfigData;
}
