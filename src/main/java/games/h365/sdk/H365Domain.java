/*
 * Picks a working production login page and API host for the SDK, then reports them once through
 * the callback given at construction. A check first reads the last stored login URL and API host
 * from shared preferences. When any stored value is missing, or the stored config is three or more
 * whole days old, it downloads a fresh domain config and walks its lists from the start; otherwise
 * it probes the stored pair and falls back to the candidate lists from the stored config. Probes
 * run as chained asynchronous HTTP callbacks, login URL first and then API host, and only when
 * both pass is the environment posted and the checker callback told true. The working lists, the
 * current domain and the once-only flags are instance state that all these callbacks share, and an
 * empty list triggers a fresh config download before the walk resumes.
 */
package games.h365.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import games.h365.sdk.api.ApiMethod;
import games.h365.sdk.api.ApiUtility;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class H365Domain {

    private static final String TAG = "H365Domain";
    /**
     * Name of the shared-preferences file that holds every key below.
     */
    private static String DOMAIN_SETTINGS = "H365DomainSettings";

    /**
     * Raw JSON of the last accepted config, stored whole so readSavedDomainConfig can parse it
     * again on later runs.
     */
    private static String SAVED_DOMAIN_CONFIG = "H365DomainSettings_saved_domain_config";
    /**
     * Save time of the config as a decimal string of epoch milliseconds, read by
     * needUpdateDomainConfig.
     */
    private static final String UPDATED_DOMAIN_TIME_MILLIS =  "UpdatedDomainTimeMillis";
    /**
     * These three keys hold the last working login URL, API host and its www host;
     * getDomainFromPreference reads a missing key as an empty string, which makes the cached
     * Domain invalid.
     */
    private static String SAVED_LOGIN_URL = "H365DomainSettings_saved_login_url";
    private static String SAVED_API_DOMAIN = "H365DomainSettings_saved_api_domain";
    private static String SAVED_DOMAIN = "H365DomainSettings_saved_domain";

    /**
     * Only the value "production" lets a check run; any other value makes
     * CheckSavedDomainAvailable answer false at once.
     */
    private String environment;
    /**
     * Used only to read manifest meta-data; every preference access goes through context instead.
     */
    private Activity activity;
    private Context context;

    /**
     * Held between the asynchronous steps and set to null right after it fires, so a registered
     * callback is told at most once.
     */
    private CheckSavedDomainAvailableCallback domainAvailableCallback;
    /**
     * Working candidate lists; initAllDomainList replaces them as a whole from a saved or
     * downloaded config, and the fail callbacks prune them.
     */
    private List<String> configUrlList = new LinkedList<>();
    private List<String> loginUrlList = new LinkedList<>();
    /**
     * Keys are API hosts and values their www hosts; insertion order decides which host is probed
     * first.
     */
    private Map<String, String> apiDomainMap = new LinkedHashMap<>();

    /**
     * Whole days of age, by integer division of elapsed milliseconds, after which the stored
     * config is fetched again before use.
     */
    private int needUpdateDays = 3;
    /**
     * Endpoint requested on an API host; the host counts as alive only when the body is exactly
     * OK.
     */
    private String checkAliveEndpoint = "readiness";
    /**
     * Set once a host pair passes; afterwards CheckSavedDomainAvailable answers false without
     * probing again.
     */
    private boolean domainInitialChecked = false;

    /**
     * Filled piecewise by the ok callbacks as each probe passes; postResult takes its values from
     * the probe results, not from this object.
     */
    private Domain currentDomain = null;

    /**
     * Receives the production environment built by postResult, at most once per instance.
     */
    interface H365DomainCallback {
        void onDomainReady(H365Environment environment);
    }

    private H365DomainCallback domainCallback;

    /**
     * Starts with an empty, and so invalid, current domain; no network or preference work happens
     * until CheckSavedDomainAvailable is called.
     */
    H365Domain(String environment, Activity activity, Context context, H365DomainCallback domainCallback)
    {
        this.environment = environment;
        this.activity = activity;
        this.context = context;
        this.domainCallback = domainCallback;
        currentDomain = new Domain();
    }

    /**
     * Default urls used when no domain config is saved yet
     */
    private String[] defaultConfigUrls = {
            "https://sdk-api.site-a.example/prod-domain-conf.json",
            "https://sdk-api.site-b.example/prod-domain-conf.json",
            "https://sdk-api.site-c.example/prod-domain-conf.json",
            "https://sdk-api.site-d.example/prod-domain-conf.json",
            "https://sdk-api.site-e.example/prod-domain-conf.json",
            "https://sdk-api.site-f.example/prod-domain-conf.json"
    };
    /**
     * API hosts probed when no config is saved; each is paired with its www host through
     * apiDomainToF2eDomain.
     */
    private String[] defaultApiDomains = {
            "https://api.site-a.example",
            "https://api.site-b.example",
            "https://api.site-c.example",
            "https://api.site-d.example",
            "https://api.site-e.example",
            "https://api.site-f.example"
    };
    /**
     * Login pages used as the fallback loginUrls when no config is saved.
     */
    private String[] defaultLoginUrls = {
            "https://login.site-a.example/login.html",
            "https://login.site-b.example/login.html",
            "https://login.site-c.example/login.html",
            "https://login.site-d.example/login.html",
            "https://login.site-e.example/login.html",
            "https://login.site-f.example/login.html"

    };

    /**
     * A login page, an API host and the matching www host; every field starts as an empty string,
     * which isValid rejects.
     */
    static class Domain {

        private String loginUrl = "";
        private String apiDomain = "";
        private String domain = "";

        Domain() {}

        Domain(String loginUrl, String apiDomain, String domain) {
            this.loginUrl = loginUrl;
            this.apiDomain = apiDomain;
            this.domain = domain;
        }

        /**
         * True only when all three strings are non-empty; one empty value, such as a key absent
         * from preferences, sends prepareDomain to the full config update.
         */
        boolean isValid(){
            return !loginUrl.isEmpty() && !apiDomain.isEmpty() && !domain.isEmpty();
        }

        /**
         * Sets the API host and its www host together so the pair stays matched.
         */
        void setApiDomain(String apiDomain, String domain) {
            this.apiDomain = apiDomain;
            this.domain = domain;
        }

        void setLoginUrl(String loginUrl) {
            this.loginUrl = loginUrl;
        }
    }

    /**
     * Candidate lists parsed from one config JSON; the LinkedHashMap keeps apiDomains in listed
     * order, so the first listed host is probed first.
     */
    static class DomainConfig {

        /**
         * array of urls download for domain config
         */
        private String[] configUrlArray;

        /**
         * array of login urls download for domain config
         */
        private String[] loginUrlArray;

        /**
         * map of domains, key is api url, value is f2e url
         */
        private Map<String, String> apiDomainMap = new LinkedHashMap<>();
    }

    /**
     * Answers false at once outside production or after a successful check; otherwise the answer,
     * true, arrives only once a host pair has passed, and it does not arrive if no config URL
     * yields a usable config.
     */
    public void CheckSavedDomainAvailable(CheckSavedDomainAvailableCallback callback)
    {
        // Stored first so the asynchronous chain can answer later; a second call before that
        // answer replaces the earlier callback.
        domainAvailableCallback = callback;
        if(!environment.equals("production") || domainInitialChecked)
        {
            if (domainAvailableCallback != null) {
                domainAvailableCallback.onCallback(false);
                domainAvailableCallback = null;
            }
            return;
        }

        // Missing stored values come back as empty strings, which routes prepareDomain to the
        // update path.
        prepareDomain(getDomainFromPreference());
    }

    /**
     * Validates the cached pair, login URL first and API host second, with a list walk as fallback
     * for each; the four callbacks below are reused in every branch so each path updates
     * currentDomain and prunes failures the same way.
     */
    private void prepareDomain(Domain cachedDomain)
    {

        // Example: with needUpdateDays at 3, a config saved 2.9 days ago gives 2 whole days and
        // passes, while one saved 3.0 days ago gives 3 and forces the update.
        if (!cachedDomain.isValid() || needUpdateDomainConfig())
        {
            Log.e(TAG, "Cached Domain's Status : Invalid");
            // The update path downloads a config and walks its lists from the start, without
            // probing the cached pair.
            updateSavedDomainConfig();
                return;
        }


        // Loads the candidate lists from the saved config, or from the defaults when none is
        // saved, before any fallback walk needs them.
        initSavedDomainList();

        CheckDomainCallback checkApiDomainOkCallback = new CheckDomainCallback() {
            @Override
            public void onCallback(String url)
            {
                currentDomain.setApiDomain(url, apiDomainToF2eDomain(url));
            }
        };
        CheckDomainCallback checkApiDomainFailCallback = new CheckDomainCallback() {
            @Override
            public void onCallback(String url)
            {
                // Removes the dead host from the field map so the following checkApiDomainFromList
                // walk does not probe it again.
                if(apiDomainMap != null && apiDomainMap.containsKey(url))
                {
                    apiDomainMap.remove(url);
                }
            }
        };
        CheckDomainCallback checkLoginUrlOkCallback = new CheckDomainCallback() {
            @Override
            public void onCallback(String url)
            {
                currentDomain.setLoginUrl(url);
            }
        };
        CheckDomainCallback checkLoginUrlFailCallback = new CheckDomainCallback()
        {
            @Override
            public void onCallback(String url)
            {
                // List.remove(Object) drops only the first equal entry; checkLoginUrlFromList
                // skips any remaining duplicates itself.
                if(loginUrlList != null && loginUrlList.contains(url))
                {
                    loginUrlList.remove(url);
                }
            }
        };

        /*
         * Check Saved Login URL
         */
        checkLoginUrlAlive(cachedDomain.loginUrl, new CheckDomainCallback() {
            @Override
            public void onCallback(String loginUrl) {
                checkLoginUrlOkCallback.onCallback(loginUrl);

                /*
                 * Check Saved API Domain
                 */
                checkApiDomainAlive(cachedDomain.apiDomain, new CheckDomainCallback() {
                    @Override
                    public void onCallback(String apiDomain) {
                        checkApiDomainOkCallback.onCallback(apiDomain);

                        // Marks the check done; later CheckSavedDomainAvailable calls then answer
                        // false without probing.
                        domainInitialChecked = true;
                        // The www host is derived from the API host here rather than read from
                        // preferences, so the posted pair matches.
                        postResult(loginUrl, apiDomain, apiDomainToF2eDomain(apiDomain));

                        if (domainAvailableCallback != null) {
                            domainAvailableCallback.onCallback(true);
                            domainAvailableCallback = null;
                        }
                    }
                }, new CheckDomainCallback() {
                    @Override
                    public void onCallback(String apiDomain) {
                        checkApiDomainFailCallback.onCallback(apiDomain);

                        /* Handle Saved API Domain failure */
                        checkApiDomainFromList(apiDomainMap, new CheckDomainCallback() {
                            @Override
                            public void onCallback(String apiDomain) {
                                checkApiDomainOkCallback.onCallback(apiDomain);
                                // The saved host failed, so the host found in the list is stored
                                // and becomes the first one probed on the next run.
                                setApiDomainToPreference(apiDomain, apiDomainToF2eDomain(apiDomain));

                                domainInitialChecked = true;
                                postResult(loginUrl, apiDomain, apiDomainToF2eDomain(apiDomain));

                                if (domainAvailableCallback != null) {
                                    domainAvailableCallback.onCallback(true);
                                    domainAvailableCallback = null;
                                }
                            }
                        });
                    }
                });
            }
        }, new CheckDomainCallback() {
            @Override
            public void onCallback(String loginUrl) {
                checkLoginUrlFailCallback.onCallback(loginUrl);

                /* Handle Saved Login Url failure */
                checkLoginUrlFromList(loginUrlList, new CheckDomainCallback() {
                    @Override
                    public void onCallback(String loginUrl) {
                        checkLoginUrlOkCallback.onCallback(loginUrl);

                        // Stored right away, before the API host is known, so the next run starts
                        // from this login URL whatever the API check finds.
                        setLoginUrlToPreference(loginUrl);

                        /*
                         * Check Saved API Domain
                         */
                        checkApiDomainAlive(cachedDomain.apiDomain, new CheckDomainCallback() {
                            @Override
                            public void onCallback(String apiDomain) {
                                checkApiDomainOkCallback.onCallback(apiDomain);

                                domainInitialChecked = true;
                                postResult(loginUrl, apiDomain, apiDomainToF2eDomain(apiDomain));

                                if (domainAvailableCallback != null) {
                                    domainAvailableCallback.onCallback(true);
                                    domainAvailableCallback = null;
                                }
                            }
                        }, new CheckDomainCallback() {
                            @Override
                            public void onCallback(String apiDomain) {
                                checkApiDomainFailCallback.onCallback(apiDomain);

                                // Same fallback as in the saved-login branch, walking the field
                                // map that the fail callback has just pruned.
                                checkApiDomainFromList(apiDomainMap, new CheckDomainCallback() {
                                    @Override
                                    public void onCallback(String apiDomain) {
                                        checkApiDomainOkCallback.onCallback(apiDomain);

                                        setApiDomainToPreference(apiDomain, apiDomainToF2eDomain(apiDomain));

                                        domainInitialChecked = true;
                                        postResult(loginUrl, apiDomain, apiDomainToF2eDomain(apiDomain));

                                        if (domainAvailableCallback != null) {
                                            domainAvailableCallback.onCallback(true);
                                            domainAvailableCallback = null;
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * update saved domain config, check and setup valid url
     */
    private void updateSavedDomainConfig()
    {
        // Supplies the config URLs to try: the saved config's list, or the manifest URL followed
        // by the defaults when nothing is saved.
        DomainConfig config = readSavedDomainConfig();
        if(config == null)
        {
            return;
        }

        // The wrapper first lets downloadConfigCallback parse, save and load the lists, so the
        // walks below read the freshly replaced loginUrlList and apiDomainMap fields.
        downloadLatestDomainConfig(Arrays.asList(config.configUrlArray), new DownloadConfigCallback() {
            @Override
            public void onCallback(String downloadConfig) {
                downloadConfigCallback.onCallback(downloadConfig);

                // Starts from the first listed login URL; the cached one is not probed on this
                // path.
                checkLoginUrlFromList(loginUrlList, new CheckDomainCallback() {
                    @Override
                    public void onCallback(String loginUrl) {
                        currentDomain.setLoginUrl(loginUrl);
                        // Both picks are persisted as they pass, replacing whatever pair was
                        // stored before.
                        setLoginUrlToPreference(loginUrl);

                        checkApiDomainFromList(apiDomainMap, new CheckDomainCallback() {
                            @Override
                            public void onCallback(String apiDomain) {
                                currentDomain.setApiDomain(apiDomain, apiDomainToF2eDomain(apiDomain));
                                setApiDomainToPreference(apiDomain, apiDomainToF2eDomain(apiDomain));

                                domainInitialChecked = true;
                                postResult(loginUrl, apiDomain, apiDomainToF2eDomain(apiDomain));

                                if (domainAvailableCallback != null) {
                                    domainAvailableCallback.onCallback(true);
                                    domainAvailableCallback = null;
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * update saved domain config
     */
    private void saveToDomainConfig(String config)
    {
        SharedPreferences sharedPref = context.getSharedPreferences(DOMAIN_SETTINGS, Context.MODE_PRIVATE);
        // commit writes synchronously, so the config is on disk before downloadConfigCallback
        // rebuilds the lists from it.
        sharedPref.edit().putString(SAVED_DOMAIN_CONFIG, config).commit();

        String currentTimeMillis = Long.toString(System.currentTimeMillis());
        // Saving the time resets the age read by needUpdateDomainConfig; the config key is written
        // only here, so config and timestamp always change together.
        sharedPref.edit().putString(UPDATED_DOMAIN_TIME_MILLIS, currentTimeMillis).commit();
    }

    /**
     * store api domain into preference
     */
    private void setApiDomainToPreference(String apiDomain, String f2eDomain)
    {
        SharedPreferences sharedPref = context.getSharedPreferences(DOMAIN_SETTINGS, Context.MODE_PRIVATE);
        // API host and www host are written as a pair so getDomainFromPreference reads them back
        // matched.
        sharedPref.edit().putString(SAVED_API_DOMAIN, apiDomain).commit();
        sharedPref.edit().putString(SAVED_DOMAIN, f2eDomain).commit();
        Log.i(TAG, apiDomain + " Cached");
    }


    /**
     * store login url into preference
     */
    private void setLoginUrlToPreference(String loginUrl)
    {
        SharedPreferences sharedPref = context.getSharedPreferences(DOMAIN_SETTINGS, Context.MODE_PRIVATE);
        // Read back by getDomainFromPreference as the first login URL probed on the next run.
        sharedPref.edit().putString(SAVED_LOGIN_URL, loginUrl).commit();
        Log.i(TAG, loginUrl + " Cached");
    }

    /**
     * get api domains from preference
     */
    private Domain getDomainFromPreference()
    {
        SharedPreferences sharedPref = context.getSharedPreferences(DOMAIN_SETTINGS, Context.MODE_PRIVATE);

        String loginUrl = sharedPref.getString(SAVED_LOGIN_URL, "");
        String apiDomain = sharedPref.getString(SAVED_API_DOMAIN, "");
        String domain = sharedPref.getString(SAVED_DOMAIN, "");

        // Never null: absent keys give an invalid Domain rather than no Domain.
        return new Domain(loginUrl, apiDomain, domain);
    }

    /**
     * Clears the stored pair but keeps the config and its timestamp, so the next check finds an
     * invalid cached domain and takes the update path.
     */
    private void removeDomainFromPreference()
    {
        SharedPreferences sharedPref = context.getSharedPreferences(DOMAIN_SETTINGS, Context.MODE_PRIVATE);
        sharedPref.edit().remove(SAVED_LOGIN_URL).commit();
        sharedPref.edit().remove(SAVED_API_DOMAIN).commit();
        sharedPref.edit().remove(SAVED_DOMAIN).commit();

        Log.i(TAG, "All Domains & Urls are removed from cache");
    }

    private void removeSavedDomainConfig() {
        SharedPreferences sharedPref = context.getSharedPreferences(DOMAIN_SETTINGS, Context.MODE_PRIVATE);
        sharedPref.edit().remove(SAVED_DOMAIN_CONFIG);
    }

    /**
     * read cached domain config
     */
    private DomainConfig readSavedDomainConfig()
    {
        // With a null context the arrays stay null and the map empty.
        DomainConfig config = new DomainConfig();

        if(context != null) {
            SharedPreferences sharedPref = context.getSharedPreferences(DOMAIN_SETTINGS, Context.MODE_PRIVATE);
            String savedDomainConfig = sharedPref.getString(SAVED_DOMAIN_CONFIG, "");

            // load default url as fallback is domain config is not saved yet
            if (savedDomainConfig.isEmpty()) {
                List<String> domainConfigUrl = new LinkedList<>();
                // url stored in manifest is first priority
                String configUrlInManifest = getDomainConfigURLFromManifest();
                if (!configUrlInManifest.isEmpty()) {
                    domainConfigUrl.add(0, configUrlInManifest);
                }
                // append default url
                domainConfigUrl.addAll(Arrays.asList(defaultConfigUrls));
                // Example: with a manifest URL the array holds seven entries, without one the six
                // defaults.
                config.configUrlArray = domainConfigUrl.toArray(new String[0]);

                // fallback login url list
                config.loginUrlArray = defaultLoginUrls;

                // fallback for default api urls and corresponding f2e url
                for (String apiUrl : defaultApiDomains) {
                    config.apiDomainMap.put(apiUrl, apiDomainToF2eDomain(apiUrl));
                }
                // Returned without saving, so the timestamp stays unset and needUpdateDomainConfig
                // keeps reporting stale until a download is accepted.
                return config;
            }

            // This JSON was stored only after downloadConfigCallback had read all three arrays
            // from it, so the keys read below are present.
            JsonObject jsonObject = new JsonParser().parse(savedDomainConfig).getAsJsonObject();

            JsonArray configUrlsList = jsonObject.getAsJsonArray("configUrls");
            config.configUrlArray = new String[configUrlsList.size()];
            for (int i = 0; i < configUrlsList.size(); i++) {
                String url = configUrlsList.get(i).getAsString();
                config.configUrlArray[i] = url;
            }

            JsonArray loginUrlsList = jsonObject.getAsJsonArray("loginUrls");
            config.loginUrlArray = new String[loginUrlsList.size()];
            for (int i = 0; i < loginUrlsList.size(); i++) {
                String url = loginUrlsList.get(i).getAsString();
                config.loginUrlArray[i] = url;
            }

            // A duplicate API host collapses into one map entry that keeps the position of its
            // first listing.
            JsonArray apiDomainsList = jsonObject.getAsJsonArray("apiDomains");
            for (int i = 0; i < apiDomainsList.size(); i++) {
                String apiUrl = apiDomainsList.get(i).getAsString();
                config.apiDomainMap.put(apiUrl, apiDomainToF2eDomain(apiUrl));
            }
        }

        return config;
    }

    /**
     * An empty body is ignored. The configUrls, loginUrls and apiDomains arrays are read first; only
     * a config that reads whole is saved, which also resets the update timestamp, and then the
     * lists are rebuilt from it.
     */
    final DownloadConfigCallback downloadConfigCallback = new DownloadConfigCallback() {
        @Override
        public void onCallback(String downloadConfig) {
            Log.i(TAG, "Latest Domain Config :\n" + downloadConfig);
            if (!downloadConfig.isEmpty()) {
                // A body that is not JSON, not an object, or lacks one of the arrays makes Gson or
                // a size call throw a RuntimeException before anything is saved;
                // downloadLatestDomainConfig catches it and tries the next URL.
                JsonObject jsonObject = new JsonParser().parse(downloadConfig).getAsJsonObject();
                if (jsonObject != null) {
                    JsonArray configUrlsList = jsonObject.getAsJsonArray("configUrls");
                    String[] configUrls = new String[configUrlsList.size()];
                    for (int i = 0; i < configUrlsList.size(); i++) {
                        String url = configUrlsList.get(i).getAsString();
                        configUrls[i] = url;
                    }

                    JsonArray loginUrlsList = jsonObject.getAsJsonArray("loginUrls");
                    String[] loginUrls = new String[loginUrlsList.size()];
                    for (int i = 0; i < loginUrlsList.size(); i++) {
                        String url = loginUrlsList.get(i).getAsString();
                        loginUrls[i] = url;
                    }

                    JsonArray apiDomainsList = jsonObject.getAsJsonArray("apiDomains");
                    // A local map rather than the field, so the field changes only through
                    // initAllDomainList after the save.
                    Map<String, String> apiDomainMap = new LinkedHashMap<>();
                    for (int i = 0; i < apiDomainsList.size(); i++) {
                        String apiUrl = apiDomainsList.get(i).getAsString();
                        apiDomainMap.put(apiUrl, apiDomainToF2eDomain(apiUrl));
                    }

                    DomainConfig config = new DomainConfig();
                    config.configUrlArray = configUrls;
                    config.loginUrlArray = loginUrls;
                    config.apiDomainMap = apiDomainMap;
                    saveToDomainConfig(downloadConfig);
                    // Replaces all three working lists, dropping any pruning done on the old ones.
                    initAllDomainList(config);
                }
            }
        }
    };

    /**
     * check if needs to update cached domain config
     * compare lastUpdateTime with current time
     */
    private boolean needUpdateDomainConfig()
    {
        SharedPreferences sharedPref = context.getSharedPreferences(DOMAIN_SETTINGS, Context.MODE_PRIVATE);
        // With no saved time the value reads as 0, so the elapsed span runs from the epoch and the
        // config counts as stale.
        String defaultTime = "0";
        String savedDomainConfigUpdateTime = sharedPref.getString(UPDATED_DOMAIN_TIME_MILLIS, defaultTime);

        long currentTime = System.currentTimeMillis();

        long diffInMillis = currentTime - Long.parseLong(savedDomainConfigUpdateTime);
        // Integer division keeps whole days only: 71 hours gives 2 days, which is still below the
        // limit of 3.
        long days = diffInMillis / (24 * 60 * 60 * 1000);
        Log.i(TAG, "Updated Days : " + days + "/" + needUpdateDays);
        return days >= needUpdateDays;
    }

    private boolean isDomainReady = false;
    /**
     * Synchronized and guarded by isDomainReady, so the environment is delivered once per instance
     * even if several probe chains finish.
     */
    private synchronized void postResult(String loginUrl, String apiDomain, String domain)
    {
        if(isDomainReady)
        {
            return;
        }
        // The www host becomes the site domain, the API host gains the versioned path, and the
        // login URL passes through unchanged.
        domainCallback.onDomainReady(
                new H365Environment(H365Environment.Environment.PRODUCTION, domain, apiDomainToH365ApiDomain(apiDomain), loginUrl));

        isDomainReady = true;
    }

    private String apiDomainToH365ApiDomain(String apiDomain)
    {
        return apiDomain + "/api/v1/";
    }

    private String apiDomainToF2eDomain(String apiDomain)
    {
        return apiDomain.replace("api", "www");
    }

    /**
     * Fills the working lists from storage, or from the built-in defaults when nothing is saved.
     */
    private void initSavedDomainList()
    {
        DomainConfig savedConfig = readSavedDomainConfig();
        if(savedConfig == null)
        {
            return;
        }
        initAllDomainList(savedConfig);
    }

    /**
     * Copies both arrays into fresh LinkedLists so removals never touch the config arrays,
     * including the shared default arrays, but adopts the config's map object itself.
     */
    private void initAllDomainList(DomainConfig config)
    {
        configUrlList = new LinkedList<>(Arrays.asList(config.configUrlArray));
        loginUrlList = new LinkedList<>(Arrays.asList(config.loginUrlArray));
        apiDomainMap = config.apiDomainMap;
    }


    /*
     * go through urls and respond with the first valid login url;
     * when the list is empty, download the latest config and try again
     */
    private void checkLoginUrlFromList(List<String> urlList, CheckDomainCallback checkDomainCallback)
    {
        // Probes only the head of the list; on failure the list is rebuilt without it and the
        // method recurses, so candidates are tried strictly in order, one request at a time.
        if(!urlList.isEmpty())
        {
            checkLoginUrlAlive(urlList.get(0), checkDomainCallback, new CheckDomainCallback() {
                @Override
                public void onCallback(String url) {
                    // A new list is built rather than removing from urlList, so the caller's list,
                    // often the loginUrlList field, is not shortened by this walk; every copy of
                    // the dead URL is dropped, so [A, B, A] with A dead becomes [B].
                    List<String> updateList = new LinkedList<>();
                    for(String originalUrl : urlList)
                    {
                        if(!originalUrl.equals(url))
                        {
                            updateList.add(originalUrl);
                        }
                    }

                    checkLoginUrlFromList(updateList, checkDomainCallback);
                }
            });
        }else{
            Log.e(TAG, "Login url list is empty");
            // Needs a non-empty configUrlList, because downloadLatestDomainConfig reads its first
            // entry.
            downloadLatestDomainConfig(configUrlList, new DownloadConfigCallback() {
                @Override
                public void onCallback(String downloadConfig) {
                    downloadConfigCallback.onCallback(downloadConfig);
                    // Reads the field again, which the download has just replaced with the new
                    // login list.
                    checkLoginUrlFromList(loginUrlList, checkDomainCallback);
                }
            });
        }
    }

    /*
     * go through api domains and respond with the first valid one;
     * when the map is empty, download the latest config and try again
     */
    private void checkApiDomainFromList(Map<String, String> apiDomainMap, CheckDomainCallback checkDomainCallback)
    {
        if(!apiDomainMap.isEmpty())
        {
            // The first key in insertion order, which for a LinkedHashMap is the first listed
            // host.
            String apiDomain = apiDomainMap.keySet().toArray()[0].toString();
            checkApiDomainAlive(apiDomain, checkDomainCallback, new CheckDomainCallback() {
                @Override
                public void onCallback(String url) {
                    // Unlike the login walk, this removes from the passed map itself, which in
                    // every call here is the apiDomainMap field.
                    if(apiDomainMap.containsKey(url))
                    {
                        apiDomainMap.remove(url);
                    }

                    checkApiDomainFromList(apiDomainMap, checkDomainCallback);
                }
            });
        }else{
            Log.e(TAG, "API Domain list is empty");
            downloadLatestDomainConfig(configUrlList, new DownloadConfigCallback() {
                @Override
                public void onCallback(String downloadConfig) {
                    downloadConfigCallback.onCallback(downloadConfig);
                    // The parameter shadows the field, so H365Domain.this is needed to walk the
                    // map the download just installed instead of the emptied one.
                    checkApiDomainFromList(H365Domain.this.apiDomainMap, checkDomainCallback);
                }
            });
        }
    }

    /**
     * send request to the domain, a status code below 400 means a valid domain
     */
    private void checkLoginUrlAlive(String url, CheckDomainCallback succeedCallback, CheckDomainCallback failedCallback)
    {
        Log.i(TAG, "Check Login Url : " + url);
        final String checkDomain = url;
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onCallback(HttpResult result)
            {
                if(result != null)
                {
                    int statusCode = result.statusCode;
                    // Any status from 1 to 399 counts as alive, so redirects pass; a status of 0
                    // or less, or a null result, counts as dead.
                    if(statusCode > 0 && statusCode < 400)
                    {
                        // success
                        Log.i(TAG, "Login Url " + checkDomain + " 's Status : Alive");
                        succeedCallback.onCallback(checkDomain);
                        return; //early return
                    }
                    Log.e(TAG, "Login Url " + checkDomain + " 's Status : Dead");
                }
                failedCallback.onCallback(checkDomain);
            }
        };

        // GET of the URL itself with an empty endpoint; the outcome arrives only through the
        // callback.
        ApiUtility.send(checkDomain, "", null, null, null, ApiMethod.GET, callback);
    }

    /**
     * send request to the domain, "OK" for a valid domain
     */
    private void checkApiDomainAlive(String url, CheckDomainCallback succeedCallback, CheckDomainCallback failedCallback)
    {
        Log.i(TAG, "Check API Domain : " + url);
        String endpoint = checkAliveEndpoint;
        final String checkDomain = url;
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onCallback(HttpResult result)
            {
                if(result != null)
                {
                    // Only a body exactly equal to OK passes; any other text, an empty body
                    // included, counts as dead.
                    if(result.data.equals("OK"))
                    {
                        // success
                        Log.i(TAG, "API Domain " + checkDomain + " 's Status : Alive");
                        succeedCallback.onCallback(checkDomain);
                        return; //early return
                    }
                    Log.e(TAG, "API Domain " + checkDomain + " 's Status : Dead");
                }
                failedCallback.onCallback(checkDomain);
            }
        };

        // Requests the readiness endpoint on the host, unlike the login check, which requests the
        // URL as given.
        ApiUtility.send(checkDomain, endpoint, null, null, null, ApiMethod.GET, callback);
    }

    /**
     * Tries config URLs in order until one returns a body the success callback accepts; the list
     * must be non-empty because its first entry is read unconditionally.
     */
    private void downloadLatestDomainConfig(List<String> configUrlList, DownloadConfigCallback successCallback)
    {
        String checkDomain = configUrlList.get(0);

        Log.i(TAG, "Check Config Url " + checkDomain);

        HttpCallback callback = new HttpCallback() {
            @Override
            public void onCallback(HttpResult result)
            {
                if(result != null)
                {
                    // Success needs a non-empty body and no recorded exception text in the result.
                    if(!result.data.isEmpty() && result.exception.isEmpty())
                    {
                        // success
                        Log.i(TAG, "Config Url " + checkDomain + " 's Status : Alive");
                        // Any RuntimeException from the success callback, including one from the
                        // steps it chains, sends control on to the next URL.
                        try {
                            successCallback.onCallback(result.data);
                            return;
                        } catch (RuntimeException e) {
                            // A body that is no domain config, e.g. an error page, counts as dead
                            Log.e(TAG, "Config Url " + checkDomain + " 's Config : Invalid", e);
                        }
                    }
                    Log.e(TAG, "Config Url " + checkDomain + " 's Status : Dead");

                    // try next config url
                    List<String> updateList = new LinkedList<>();
                    // Every copy of the failed URL is dropped, so a duplicate is not downloaded
                    // again in this walk.
                    for(String originalUrl : configUrlList)
                    {
                        if(!originalUrl.equals(checkDomain))
                        {
                            updateList.add(originalUrl);
                        }
                    }

                    // return if no more url to check
                    if(updateList.isEmpty())
                    {
                        // With no URL left the walk stops here and the success callback is never
                        // called, so this walk posts no environment.
                        Log.e(TAG, "All Config Urls Are Dead");
                    }else{
                        downloadLatestDomainConfig(updateList, successCallback);
                    }
                }else{
                    // A null result ends the walk without trying the remaining URLs.
                    Log.e(TAG, "All Config Urls Are Dead And No Result");
                }
            }
        };

        ApiUtility.send(checkDomain, "", null, null, null, ApiMethod.GET, callback);
    }

    /**
     * Returns the DOMAIN_CONFIG_URL meta-data string from the application manifest, or an empty
     * string when it is absent, empty or the package lookup fails.
     */
    private String getDomainConfigURLFromManifest()
    {
        try {
            ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            String configKey = "DOMAIN_CONFIG_URL";
            // metaData is null when the manifest declares no meta-data at all, so it is checked
            // before the lookup.
            String value = bundle != null ? bundle.getString(configKey) : null;
            if(value != null && !value.isEmpty())
            {
                Log.i(TAG, "manifest's domain config url : " + value);
                return value;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "manifest's domain config url is null");
        }

        return "";
    }
}
