/*
 * Collects device and app identifiers for requests. Brand, model, time zone and SSAID are read
 * when asked for. The advertising ID and app set ID are fetched asynchronously into static fields
 * that start as empty strings. Callers must first start getAdvertisingIdInfo and
 * getAppSetId(Context) for the getters to return real values; until then, or after a failed fetch,
 * they return "". getIp asks a public IP service and reports the address, or null, through a
 * callback.
 */
package games.h365.sdk.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import games.h365.sdk.HttpCallback;
import games.h365.sdk.HttpResult;
import games.h365.sdk.api.ApiMethod;
import games.h365.sdk.api.ApiUtility;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfo {

    public interface GetIpCallback {
        void onGetIp(String ip);
    }

    private static final String LOG_TAG = "SystemInfo";
    /**
     * volatile so values written by the background thread or the task listener are visible to the
     * threads that read them.
     */
    private static volatile String gaid = "";
    private static volatile String appSetId = "";

    static public void getAdvertisingIdInfo(Context context) {

        new Thread(new Runnable() {
            public void run() {

                try {
                    // Runs on its own thread so the caller is not held while the ID is fetched;
                    // any exception is printed and leaves gaid unchanged.
                    AdvertisingIdClient.AdvertisingIdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    gaid = adInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    static public String getAppSetId() {
        return appSetId;
    }

    static public void getAppSetId(Context context) {

        Task<AppSetIdInfo> task = AppSet.getClient(context).getAppSetIdInfo();
        // Only success is handled, so a failed task leaves appSetId at its previous value.
        task.addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
            @Override
            public void onSuccess(AppSetIdInfo info) {
                info.getScope();
                appSetId = info.getId();
                Log.i(LOG_TAG, "AppSetId retrieved:" + appSetId);
            }
        });

    }

    static public String getBrand() {

        return Build.BRAND;
    }

    static public String getModel() {

        return Build.MODEL;
    }

    static public String getGAID() {

        return gaid;
    }

    static public String getTimeZoneId() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }

    static public String getSSAID(Context context) {

        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    static public void getIp(SystemInfo.GetIpCallback callback) {
        HashMap<String, String> query = new HashMap<>();
        query.put("format", "json");
        // The format=json query makes the service answer with a JSON object, whose "ip" field is
        // read below.
        ApiUtility.send("https://api.ipify.org", null, query, null, null, ApiMethod.GET, new HttpCallback() {
            @Override
            public void onCallback(HttpResult result) {
                if (result.statusCode != 200 && !result.exception.isEmpty())
                {
                    callback.onGetIp(null);
                    return;
                }
                try {
                    // A body that does not parse, or one with no "ip" key, reports null to the
                    // callback.
                    JSONObject data = new JSONObject(result.data);
                    String ip = data.getString("ip");
                    callback.onGetIp(ip);

                } catch (JSONException ex) {
                    ex.printStackTrace();
                    callback.onGetIp(null);
                }
            }
        });
    }


}
