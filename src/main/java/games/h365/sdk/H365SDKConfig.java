/*
 * Resolves the web page URLs, contact address, language mapping and per-tracker event switches the
 * SDK uses, downloading a JSON config in production and falling back to built-in defaults
 * otherwise. The constructor builds an ordered list of fallback config URLs, with the manifest
 * entry first and then the built-in list. UpdateSDKConfig tries a URL cached in SharedPreferences,
 * falls through that list on failure, copies recognised JSON keys into the latest* fields and
 * caches any configUrl the response names. The accessors read those fields afterwards, choosing
 * latest, default or sandbox values, so their answers depend on whether a download has finished.
 */
package games.h365.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import games.h365.sdk.api.ApiMethod;
import games.h365.sdk.api.ApiUtility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class H365SDKConfig {

    private static String SDK_SETTINGS = "H365SDKSettings";
    private static String SAVED_CONFIG_URL = "H365SDKSettings_config_url";
    private static final String TAG = "H365SDKConfig";
    public static final String SANDBOX_ENVIRONMENT = "sandbox";
    public static final String PRODUCTION_ENVIRONMENT = "production";

    private Activity activity;
    private Context context;
    private String environment;
    /**
     * Maps a language or language-country code to the code the SDK supports; each successful
     * download replaces it wholesale.
     */
    private Map<String, String> languageMap = new LinkedHashMap<>();

    /**
     * Values from the most recent downloaded config; an empty string means the config did not
     * supply one, and the accessors then fall back to the matching default.
     */
    private String latestConfigUrl = "";
    private String latestRedeemCodePageUrl = "";
    private String latestTopUpPageUrl = "";
    private String latestTransactionRecordPageUrl = "";
    private String latestNotificationPageUrl = "";
    private String latestWebSiteUrl = "";
    private String latestAdsPageUrl = "";
    private String latestContactUsEmail = "";
    private Map<String, String> latestFaqPageUrlMap = new LinkedHashMap<>();
    private Map<String, String> latestNoticePageUrlMap = new LinkedHashMap<>();

    /**
     * Ordered candidate config URLs, tried from the head; entries are removed as they fail, so the
     * list only shrinks for the life of this instance.
     */
    private List<String> defaultConfigUrlList;
    private String defaultRedeemCodePageUrl = "https://player-portal.vendor.example/store/redeem-serial-numbers";
    private String defaultTopUpPageUrl = "https://payment.vendor.example/";
    private String defaultTransactionRecordPageUrl = "https://www.vendor.example/purchase/history";
    private String defaultNotificationPageUrl = "https://notification.vendor.example";
    private String defaultWebSiteUrl = "https://www.vendor.example/";
    private String defaultFaqPageUrl = "https://www.vendor.example/faq";
    private String defaultNoticePageUrl = "https://www.vendor.example/billboard";
    private String defaultAdsPageUrl = "https://sdk-f2e-ads.vendor.example/";
    private String defaultContactUsEmail = "service@vendor.example";
    /**
     * The environment-switched accessors use these instead of the latest/default values whenever
     * the environment is not production.
     */
    private String sandboxRedeemCodePageUrl = "https://pp-sandbox.vendor.example/store/redeem-serial-numbers";
    private String sandboxTopUpPageUrl = "https://payment-sandbox-beta.vendor.example";
    private String sandboxTransactionRecordPageUrl = "https://ssaccount.vendor.example/transaction-list";
    private String sandboxNotificationPageUrl = "https://notification-sandbox.vendor.example";
    private String sandboxWebSiteUrl = "https://pp-sandbox.vendor.example/";

    /**
     * Before any successful download the three tracker switches are off and custom event recording
     * is on; a downloaded config that omits a switch turns it on instead.
     */
    private boolean appsflyerOn = false;
    private boolean singularOn = false;
    private boolean matomoOn = false;
    private boolean customEventRecordOn = true;
    private boolean adsOn = false;
    /**
     * Event keys for which the matching switch is forced off; null means no exclusions.
     */
    private String[] appsflyerExcludeList;
    private String[] singularExcludeList;
    private String[] matomoExcludeList;
    private String[] customEventRecordExcludeList;

    /**
     * Calls getSDKConfigURLFromManifest, so activity must be non-null here; context is
     * null-checked only when the cached config URL is read.
     */
    H365SDKConfig(String environment, Activity activity, Context context) {
        this.environment = environment;
        this.activity = activity;
        this.context = context;

        this.defaultConfigUrlList = new LinkedList<>();
        String manifestConfigUrl = this.getSDKConfigURLFromManifest();
        // Inserting at index 0 makes the manifest URL the first default tried, ahead of the
        // built-in defaultConfigUrls, e.g. the list becomes [manifest URL, built-in URL].
        if (!manifestConfigUrl.isEmpty())
            this.defaultConfigUrlList.add(0, manifestConfigUrl);
        this.defaultConfigUrlList.addAll(Arrays.asList(this.defaultConfigUrls));
    }

    /**
     * Fetches one config and hands the body to downloadConfigCallback, retrying recursively on
     * failure. An empty configUrl means start from the head of the default list. A failed explicit
     * URL restarts from the default head; a failed default is removed before the next head is
     * tried, and once the list is empty the callback gets null. Trace with list [M, B] and cached
     * URL C: C fails, M is tried and removed, then B is tried as an explicit URL; if B fails it is
     * tried once more as the default head, removed, and the callback receives null.
     */
    private void downloadLatestSDKConfig(final String configUrl, final DownloadConfigCallback downloadConfigCallback) {
        final boolean isDefaultUrl = configUrl.isEmpty();
        final String targetConfigUrl = isDefaultUrl && !defaultConfigUrlList.isEmpty() ? defaultConfigUrlList.get(0) : configUrl;
        // With an empty configUrl and an already exhausted default list nothing is requested; the
        // else branch only logs.
        if (!targetConfigUrl.isEmpty()) {
            Log.i(TAG, (isDefaultUrl ? "Check Default Config Url " : "Check Config Url ") + targetConfigUrl);
            HttpCallback callback = new HttpCallback() {
                @Override
                public void onCallback(HttpResult httpResult) {
                    // A response counts as dead when it is null, has an empty body, or carries a
                    // non-empty exception message.
                    if (httpResult == null || httpResult.data.isEmpty() || !httpResult.exception.isEmpty()) {
                        Log.e(TAG, "Config Url " + targetConfigUrl + " 's Status : Dead");
                        if (httpResult != null && !httpResult.exception.isEmpty())
                            Log.e(TAG, httpResult.exception);
                        if (isDefaultUrl) {
                            Log.i(TAG, "defaultConfigUrlList " + defaultConfigUrlList.size());
                            if (defaultConfigUrlList != null && defaultConfigUrlList.contains(targetConfigUrl)) {
                                defaultConfigUrlList.remove(targetConfigUrl);
                            }
                            if (!defaultConfigUrlList.isEmpty())
                                downloadLatestSDKConfig(defaultConfigUrlList.get(0), downloadConfigCallback);
                            else {
                                Log.e(TAG, "All Default Config Urls Dead");
                                downloadConfigCallback.onCallback(null);
                            }
                        } else
                            downloadLatestSDKConfig("", downloadConfigCallback);
                    } else {
                        Log.i(TAG, "Config Url " + targetConfigUrl + " 's Status : Alive");
                        downloadConfigCallback.onCallback(httpResult.data);
                    }
                }
            };
            ApiUtility.send(targetConfigUrl, "", null, null, null, ApiMethod.GET, callback);
        } else
            Log.e(TAG, "Config Url is empty");
    }

    /**
     * Reads the private SharedPreferences file that setConfigUrlToPreference and
     * removeConfigUrlToPreference also use; returns "" when nothing has been cached.
     */
    private String getConfigUrlFromPreference() {
        SharedPreferences sdkSettings = context.getSharedPreferences(SDK_SETTINGS, Context.MODE_PRIVATE);
        return sdkSettings.getString(SAVED_CONFIG_URL, "");
    }

    /**
     * Reads the application meta-data entry SDK_CONFIG_URL; returns "" when the entry is absent or
     * empty, when there is no meta-data bundle, or when the package lookup throws
     * NameNotFoundException.
     */
    private String getSDKConfigURLFromManifest() {
        try {
            ApplicationInfo ai = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle appMetaData = ai.metaData;
            String sdkConfigUrl = appMetaData != null ? appMetaData.getString("SDK_CONFIG_URL") : null;
            if (sdkConfigUrl != null && !sdkConfigUrl.isEmpty()) {
                Log.i(TAG, "manifest's sdk config url : " + sdkConfigUrl);
                return sdkConfigUrl;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "manifest's sdk config url is null");
        }
        return "";
    }

    /**
     * A null context and an empty cached value both give "", which downloadLatestSDKConfig treats
     * as a request to start from the default list.
     */
    private String readSavedConfigUrl() {
        if (context != null) {
            String cachedConfigUrl = getConfigUrlFromPreference();
            if (!cachedConfigUrl.isEmpty())
                return cachedConfigUrl;
            else
                Log.i(TAG, "Cached config url is empty");
        }

        return "";
    }

    private void removeConfigUrlToPreference() {
        final SharedPreferences sdkSettings = context.getSharedPreferences(SDK_SETTINGS, Context.MODE_PRIVATE);
        sdkSettings.edit().remove(SAVED_CONFIG_URL).commit();
        Log.i(TAG, "ConfigUrl is removed from cache");
    }

    private void setConfigUrlToPreference(String configUrl) {
        final SharedPreferences sdkSettings = context.getSharedPreferences(SDK_SETTINGS, Context.MODE_PRIVATE);
        sdkSettings.edit().putString(SAVED_CONFIG_URL, configUrl).commit();
        Log.i(TAG, configUrl + " Cached");
    }

    /**
     * Only the production environment downloads anything. On success the response is parsed before
     * the caller's callback runs, so accessors called from that callback already see the new
     * values; the callback receives the raw body, or null when every config URL failed. Sandbox
     * answers null at once without reading the cache, and any other environment value invokes no
     * callback.
     */
    public void UpdateSDKConfig(final DownloadConfigCallback downloadConfigCallback) {
        Log.i(TAG, "environment : " + environment);
        if (environment.equals(PRODUCTION_ENVIRONMENT)) {
            String savedConfigUrl = readSavedConfigUrl(); // 沙盒沒有儲存
            downloadLatestSDKConfig(savedConfigUrl, new DownloadConfigCallback() {
                @Override
                public void onCallback(String downloadString) {
                    if (downloadString != null && !downloadString.isEmpty()) {
                        JsonObject rootJson = new JsonParser().parse(downloadString).getAsJsonObject();

                        // A missing adsOn key means off, and each download resets the flag instead
                        // of keeping an earlier value.
                        adsOn = rootJson.has("adsOn") ? rootJson.get("adsOn").getAsBoolean() : false;

                        final String configUrl = rootJson.has("configUrl") ? rootJson.get("configUrl").getAsString() : "";
                        latestConfigUrl = !configUrl.isEmpty() ? configUrl :
                                !defaultConfigUrlList.isEmpty() ? defaultConfigUrlList.get(0) : "";
                        // Only a configUrl supplied by the response is cached, so the next
                        // UpdateSDKConfig starts from it; without one, latestConfigUrl takes the
                        // current default head (or "") and the preference is left unchanged.
                        if (!configUrl.isEmpty())
                            setConfigUrlToPreference(latestConfigUrl);

                        final String redeemCodePageUrl = rootJson.has("redeemCodePageUrl") ? rootJson.get("redeemCodePageUrl").getAsString() : "";
                        // Each page URL and the contact email follow the same rule: a missing key
                        // and an empty value both map to the built-in production default.
                        latestRedeemCodePageUrl = redeemCodePageUrl.isEmpty() ? defaultRedeemCodePageUrl : redeemCodePageUrl;

                        final String topUpPageUrl = rootJson.has("topUpPageUrl") ? rootJson.get("topUpPageUrl").getAsString() : "";
                        latestTopUpPageUrl = topUpPageUrl.isEmpty() ? defaultTopUpPageUrl : topUpPageUrl;

                        final String transactionRecordPageUrl = rootJson.has("transactionRecordPageUrl") ? rootJson.get("transactionRecordPageUrl").getAsString() : "";
                        latestTransactionRecordPageUrl = transactionRecordPageUrl.isEmpty() ? defaultTransactionRecordPageUrl : transactionRecordPageUrl;

                        final String notificationPageUrl = rootJson.has("notificationPageUrl") ? rootJson.get("notificationPageUrl").getAsString() : "";
                        latestNotificationPageUrl = notificationPageUrl.isEmpty() ? defaultNotificationPageUrl : notificationPageUrl;

                        final String webSiteUrl = rootJson.has("webSiteUrl") ? rootJson.get("webSiteUrl").getAsString() : "";
                        latestWebSiteUrl = webSiteUrl.isEmpty() ? defaultWebSiteUrl : webSiteUrl;

                        final String adsPageUrl = rootJson.has("adsPageUrl") ? rootJson.get("adsPageUrl").getAsString() : "";
                        latestAdsPageUrl = adsPageUrl.isEmpty() ? defaultAdsPageUrl : adsPageUrl;

                        final String contactUsEmail = rootJson.has("contactUsEmail") ? rootJson.get("contactUsEmail").getAsString() : "";
                        latestContactUsEmail = contactUsEmail.isEmpty() ? defaultContactUsEmail : contactUsEmail;

                        Log.i(TAG, "adsOn : " + adsOn);
                        Log.i(TAG, latestConfigUrl);
                        Log.i(TAG, latestRedeemCodePageUrl);
                        Log.i(TAG, latestTopUpPageUrl);
                        Log.i(TAG, latestTransactionRecordPageUrl);
                        Log.i(TAG, latestNotificationPageUrl);
                        Log.i(TAG, latestWebSiteUrl);
                        Log.i(TAG, latestAdsPageUrl);
                        Log.i(TAG, latestContactUsEmail);

                        Gson gson = new Gson();

                        // The languages, faqPageUrls and noticePageUrls objects are re-serialised
                        // with toString and decoded by Gson into fresh maps; a missing key leaves
                        // an empty map, which the lookup methods treat as having no entries.
                        final String languagesJsonString = rootJson.has("languages") ? rootJson.get("languages").toString() : "";
                        languageMap = new HashMap<>();
                        if (!languagesJsonString.isEmpty()) {
                            languageMap = gson.fromJson(languagesJsonString, Map.class);
                            for (String key : languageMap.keySet()) {
                                Log.i(TAG, "name : " + key + " : " + languageMap.get(key));
                            }
                        }

                        final String faqPageUrlsJsonString = rootJson.has("faqPageUrls") ? rootJson.get("faqPageUrls").toString() : "";
                        latestFaqPageUrlMap = new HashMap<>();
                        if (!faqPageUrlsJsonString.isEmpty()) {
                            latestFaqPageUrlMap = gson.fromJson(faqPageUrlsJsonString, Map.class);
                            for (String key : latestFaqPageUrlMap.keySet()) {
                                Log.i(TAG, "name : " + key + " : " + latestFaqPageUrlMap.get(key));
                            }
                        }

                        final String noticePageUrlsJsonString = rootJson.has("noticePageUrls") ? rootJson.get("noticePageUrls").toString() : "";
                        latestNoticePageUrlMap = new HashMap<>();
                        if (!noticePageUrlsJsonString.isEmpty()) {
                            latestNoticePageUrlMap = gson.fromJson(noticePageUrlsJsonString, Map.class);
                            for (String key : latestNoticePageUrlMap.keySet()) {
                                Log.i(TAG, "name : " + key + " : "  + latestNoticePageUrlMap.get(key));
                            }
                        }

                        // Unlike adsOn, a missing switch defaults to true here, so a config that
                        // omits all four turns every tracker and custom event recording on.
                        appsflyerOn = rootJson.has("appsflyerOn") ? rootJson.get("appsflyerOn").getAsBoolean() : true;
                        singularOn = rootJson.has("singularOn") ? rootJson.get("singularOn").getAsBoolean() : true;
                        matomoOn = rootJson.has("matomoOn") ? rootJson.get("matomoOn").getAsBoolean() : true;
                        customEventRecordOn = rootJson.has("customEventRecordOn") ? rootJson.get("customEventRecordOn").getAsBoolean() : true;

                        // Each exclude list is rebuilt only when its key is present; otherwise the
                        // array from an earlier download, or null, stays in effect. Each element
                        // is read with getAsString.
                        if (rootJson.has("appsflyerExcludeList")) {
                            JsonArray jsonArray = rootJson.getAsJsonArray("appsflyerExcludeList");
                            appsflyerExcludeList = new String[jsonArray.size()];
                            for (int i = 0; i < jsonArray.size(); i++) {
                                String d = jsonArray.get(i).getAsString();
                                appsflyerExcludeList[i] = d;
                            }
                        }
                        if (rootJson.has("singularExcludeList")) {
                            JsonArray jsonArray = rootJson.getAsJsonArray("singularExcludeList");
                            singularExcludeList = new String[jsonArray.size()];
                            for (int i = 0; i < jsonArray.size(); i++) {
                                String d = jsonArray.get(i).getAsString();
                                singularExcludeList[i] = d;
                            }
                        }
                        if (rootJson.has("matomoExcludeList")) {
                            JsonArray jsonArray = rootJson.getAsJsonArray("matomoExcludeList");
                            matomoExcludeList = new String[jsonArray.size()];
                            for (int i = 0; i < jsonArray.size(); i++) {
                                String d = jsonArray.get(i).getAsString();
                                matomoExcludeList[i] = d;
                            }
                        }
                        if (rootJson.has("customEventRecordExcludeList")) {
                            JsonArray jsonArray = rootJson.getAsJsonArray("customEventRecordExcludeList");
                            customEventRecordExcludeList = new String[jsonArray.size()];
                            for (int i = 0; i < jsonArray.size(); i++) {
                                String d = jsonArray.get(i).getAsString();
                                customEventRecordExcludeList[i] = d;
                            }
                        }
                    }
                    // Also runs for a null or empty body, passing it through unchanged so the
                    // caller can tell a failed download from a parsed one.
                    downloadConfigCallback.onCallback(downloadString);
                }
            });
        } else if (environment.equals(SANDBOX_ENVIRONMENT)) {
            // Sandbox never downloads, so every latest* field stays empty and the
            // environment-switched accessors return the sandbox URLs.
            downloadConfigCallback.onCallback(null);
        }
    }

    /**
     * Not switched on environment: sandbox also gets the downloaded or default ads page URL, and
     * likewise for contactUsEmail.
     */
    String adsPageUrl() {
        return !latestAdsPageUrl.isEmpty() ? latestAdsPageUrl : defaultAdsPageUrl;
    }

    String contactUsEmail() {
        return !latestContactUsEmail.isEmpty() ? latestContactUsEmail : defaultContactUsEmail;
    }

    /**
     * Looks up the exact given code, so "en" does not match a key "en-US"; an empty map or a
     * missing key yields defaultFaqPageUrl in every environment.
     */
    String faqPageUrl(String langCode) {
        return !latestFaqPageUrlMap.isEmpty() && latestFaqPageUrlMap.size() > 0 && latestFaqPageUrlMap.containsKey(langCode) ? latestFaqPageUrlMap.get(langCode) : defaultFaqPageUrl;
    }

    /**
     * Returns the mapped code for langCode, or "vi-VN" whenever the map is null, empty or lacks
     * the key.
     */
    String getSupportLanguageCode(String langCode) {
        if (languageMap != null && languageMap.size() > 0) {
            if (languageMap.containsKey(langCode)) {
                return languageMap.get(langCode);
            } else {
                Log.i(TAG, "Language code not found");
                return "vi-VN";
            }
        } else {
            Log.i(TAG, "Language map is empty");
            return "vi-VN";
        }
    }

    /**
     * Looks up the combined key langCode-cntCode first, e.g. ("zh", "HK") checks "zh-HK". Without
     * a mapped value it falls back by language alone: zh gives zh-TW for TW or HK and zh-CN for
     * any other country, en gives en-US, ko gives ko-KR, and vi or any other language gives vi-VN,
     * so ("fr", "FR") returns "vi-VN".
     */
    String getSupportLanguageCode(String langCode, String cntCode) {
        final String langCntCode = String.format("%s-%s", langCode, cntCode);
        if (languageMap != null && languageMap.size() > 0 && languageMap.containsKey(langCntCode)) {
            return languageMap.get(langCntCode);
        } else {
            String defaultLangCode = "vi-VN";
            if (langCode.equals("zh")) {
                if (cntCode.equals("TW") || cntCode.equals("HK")) {
                    defaultLangCode = "zh-TW";
                } else {
                    defaultLangCode = "zh-CN";
                }
            } else {
                if (langCode.equals("en"))
                    defaultLangCode = "en-US";
                else if (langCode.equals("ko"))
                    defaultLangCode = "ko-KR";
                else if (langCode.equals("vi"))
                    defaultLangCode = "vi-VN";
                else
                    Log.i(TAG, "Language code not found");
            }
            return defaultLangCode;
        }
    }

    /**
     * Same lookup as faqPageUrl, against the downloaded noticePageUrls map, falling back to
     * defaultNoticePageUrl.
     */
    String noticePageUrl(String langCode) {
        return !latestNoticePageUrlMap.isEmpty() && latestNoticePageUrlMap.size() > 0 && latestNoticePageUrlMap.containsKey(langCode) ? latestNoticePageUrlMap.get(langCode) : defaultNoticePageUrl;
    }

    /**
     * Production prefers the downloaded value and then the built-in default; every other
     * environment gets the sandbox constant. The four accessors below follow the same pattern.
     */
    String notificationPageUrl() {
        return environment.equals(PRODUCTION_ENVIRONMENT) ? !latestNotificationPageUrl.isEmpty() ? latestNotificationPageUrl : defaultNotificationPageUrl :
                sandboxNotificationPageUrl;
    }

    String redeemCodePageUrl() {
        return environment.equals(PRODUCTION_ENVIRONMENT) ? !latestRedeemCodePageUrl.isEmpty() ? latestRedeemCodePageUrl : defaultRedeemCodePageUrl :
                sandboxRedeemCodePageUrl;
    }

    String topUpPageUrl() {
        return environment.equals(PRODUCTION_ENVIRONMENT) ? !latestTopUpPageUrl.isEmpty() ? latestTopUpPageUrl : defaultTopUpPageUrl :
                sandboxTopUpPageUrl;
    }

    String transactionRecordPageUrl() {
        return environment.equals(PRODUCTION_ENVIRONMENT) ? !latestTransactionRecordPageUrl.isEmpty() ? latestTransactionRecordPageUrl : defaultTransactionRecordPageUrl :
                sandboxTransactionRecordPageUrl;
    }

    String webSiteUrl() {
        return environment.equals(PRODUCTION_ENVIRONMENT) ? !latestWebSiteUrl.isEmpty() ? latestWebSiteUrl : defaultWebSiteUrl :
                sandboxWebSiteUrl;
    }

    boolean isAdsOn() {
        return adsOn;
    }

    /**
     * An event is reported only when the switch is on and its key is not excluded, e.g. with
     * appsflyerOn true and exclude list ["purchase"], "purchase" gives false and "login" gives
     * true. isSingularOn, isMatomoOn and isCustomEventRecordOn apply the same rule to their own
     * flag and list.
     */
    boolean isAppsflyerOn(final String eventKey) {
        if (appsflyerExcludeList != null) {
            return appsflyerOn && !Arrays.asList(appsflyerExcludeList).contains(eventKey);
        } else {
            return appsflyerOn;
        }
    }

    boolean isSingularOn(final String eventKey) {
        if (singularExcludeList != null) {
            return singularOn && !Arrays.asList(singularExcludeList).contains(eventKey);
        } else {
            return singularOn;
        }
    }

    boolean isMatomoOn(final String eventKey) {
        if (matomoExcludeList != null) {
            return matomoOn && !Arrays.asList(matomoExcludeList).contains(eventKey);
        } else {
            return matomoOn;
        }
    }

    boolean isCustomEventRecordOn(final String eventKey) {
        if (customEventRecordExcludeList != null) {
            return customEventRecordOn && !Arrays.asList(customEventRecordExcludeList).contains(eventKey);
        } else {
            return customEventRecordOn;
        }
    }

    /**
     * Instance initializers run before the constructor body wherever they appear in the class, so
     * this array is already set when the constructor copies it into defaultConfigUrlList.
     */
    private String[] defaultConfigUrls = {"https://sdk-api.vendor.example/prod-vendor-sdk-conf.json"};
}
