/*
 * Wraps the Singular attribution SDK. The constructor starts it with the given key and secret,
 * with OAID collection and logging enabled. Each method then either sends one named Singular event
 * or sets the custom user id. Events with attributes build a JSONObject with snake_case keys and
 * send it through eventJSON; the others call event with just a name. Most failures are logged
 * instead of thrown.
 */
package games.h365.sdk.dataanalyst;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;

import games.h365.sdk.dataanalyst.Singular.SingularCustomConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class SingularManager {
    public SingularManager(String apiKey, String secret, Context context) {
        this.context = context;

        // Package
        String appId = this.context.getPackageName();
        String appVersionName = "";
        try {
            PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            appVersionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        // Any exception from init is caught and logged, so construction continues even if Singular
        // fails to start.
        try {
            SingularConfig config = new SingularConfig(apiKey, secret).withOAIDCollection().withLoggingEnabled();
            Singular.init(context, config);
            // Logs the API key but not the secret.
            Log.i(LOG_TAG, "Singular Config :" +
                    "\napiKey : " + config.apiKey +
                    "\nappId : " + appId +
                    "\nappVersionName : " + appVersionName);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception in init Singular : " + e.getMessage());
        }
    }

    public void completedRegistrationEvent() {
        try {
            // Sends a Registration event with the attribute registration_method set to H365.
            Singular.event("Registration", "registration_method", "H365");
            Log.i(LOG_TAG, "Registration");
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception in send completedRegistrationEvent : " + e.getMessage());
        }
    }

    public SingularCustomConfig getSingularCustomConfig() {
        return this.singularCustomConfig;
    }

    /**
     * Attribute keys here are snake_case (product_id, product, quantity, price, currency), unlike
     * the camelCase keys DataAnalystManager uses for checkout in its own record. A NaN or infinite
     * price throws JSONException, and the event is dropped after logging.
     */
    public void initiatedCheckoutEvent(String productId, String product, double price, String currency, int quantity) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("product_id", productId);
            jsonObject.put("product", product);
            jsonObject.put("quantity", quantity);
            jsonObject.put("price", price);
            jsonObject.put("currency", currency);

            // The JSON-based methods catch only JSONException. Any other exception from eventJSON
            // reaches the caller, unlike in the name-only events.
            Singular.eventJSON("Initiated_Checkout", jsonObject);
            Log.i(LOG_TAG, "Initiated Checkout - " + jsonObject.toString());
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception in initiated checkout : " + e.getMessage());
        }
    }

    public void levelAchievedEvent(int level, int score) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("level", level);
            jsonObject.put("score", score);

            Singular.eventJSON("Level_Achieved", jsonObject);
            Log.i(LOG_TAG, "Level Achieved - " + jsonObject.toString());
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception in level achieved : " + e.getMessage());
        }
    }

    public void loginEvent() {
        try {
            Singular.event("Login");
            Log.i(LOG_TAG, "Login");
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception in send loginEvent : " + e.getMessage());
        }
    }

    /**
     * Sets both the custom user id and the device custom user id to the same serial.
     * DataAnalystManager calls this only with non-empty values.
     */
    public void setCustomerUserId(String userSn) {
        try {
            Singular.setCustomUserId(userSn);
            Singular.setDeviceCustomUserId(userSn);
            Log.i(LOG_TAG, "SetCustomUserId : " + userSn);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception in setCustomerUserId : " + e.getMessage());
        }
    }

    public void showAdsEvent() {
        try {
            Singular.event("Show_Ads");
            Log.i(LOG_TAG, "Show Ads");
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception in send showAdsEvent : " + e.getMessage());
        }
    }

    public void stepCompletionEvent(String stepId, String stepContent, boolean isSuccess) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("step_id", stepId);
            jsonObject.put("step_content", stepContent);
            // success is sent as a JSON boolean, not a string.
            jsonObject.put("success", isSuccess);

            Singular.eventJSON("Step_Completion", jsonObject);
            Log.i(LOG_TAG, "Step Completion - " + jsonObject.toString());
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception in step completion : " + e.getMessage());
        }
    }

    public void tutorialCompletionEvent(String tutorialId, String tutorialContent) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tutorial_id", tutorialId);
            jsonObject.put("tutorial_content", tutorialContent);

            Singular.eventJSON("Tutorial_Completion", jsonObject);
            Log.i(LOG_TAG, "Tutorial Completion - " + jsonObject.toString());
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception in tutorial completion : " + e.getMessage());
        }
    }

    private Context context;
    private static final String LOG_TAG = "SingularManager";
    private SingularCustomConfig singularCustomConfig;
}
