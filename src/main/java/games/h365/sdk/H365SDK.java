/*
 * Wraps a game's login, logout, token validation and payment calls to the H365 backend, and drives
 * an optional floating-ball menu with coin balance, notifications, web pages and ads. Construction
 * wires shared state in a fixed order: app config and channel, the downloadable SDK config, domain
 * handling, the analytics manager and the providers that report to it, then the API environment.
 * Public calls and ball taps go through sendRequest, which turns a new request away while another
 * is still queued on the Handler and otherwise defers it until an environment is set. Network
 * results come back on callbacks that update analytics, unread-message and coin state, and push
 * view changes onto the activity's UI thread.
 */
package games.h365.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import games.h365.sdk.auth.AuthProvider;
import games.h365.sdk.dataanalyst.DataAnalystManager;
import games.h365.sdk.floatballwidget.FloatBallManager;
import games.h365.sdk.floatballwidget.floatball.FloatBallConfig;
import games.h365.sdk.floatballwidget.utils.DensityUtil;
import games.h365.sdk.floatballwidget.utils.SPUtils;
import games.h365.sdk.mail.MailProvider;
import games.h365.sdk.payment.PaymentData;
import games.h365.sdk.payment.PaymentProvider;
import games.h365.sdk.util.PreferenceStorage;
import games.h365.sdk.util.SystemInfo;
import games.h365.sdk.webpage.WebPageProvider;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the domain callback so H365Domain, which receives this instance, can hand over a new
 * environment through onDomainReady.
 */
public class H365SDK implements H365Domain.H365DomainCallback {
    /**
     * Log tag used by every Log call in this class.
     */
    private static final String TAG = "DEDEGAMESDK";
    /**
     * Preference key whose stored true value marks that the app has already started once; see
     * isFirstTimeStart.
     */
    private static final String KEY_INSTALL = "games.dedegame.sdk.INSTALL";
    /**
     * Message given to busy callers when sendRequest turns a request away: login and logout
     * receive it through onFailure, pay and validate as HttpResult.exception, while init and ball
     * taps only log it.
     */
    private final String ERR_REQUEST_STILL_PROCESSING = "Previous request is still processing";

    /**
     * Holds the application context, not the Activity, and each use reads it with get().
     */
    private WeakReference<Context> weakContext;
    private H365SDKConfig sdkConfig;
    /**
     * Strong reference used for UI-thread posting, string resources, dialogs and every provider
     * call.
     */
    private Activity activity;
    private H365SDKParameterData sdkParameterData;
    /**
     * Merchant, service and channel identifiers sent with auth, payment, web page and analytics
     * calls.
     */
    private H365Config config;
    private DataAnalystManager dataAnalystManager;

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the SDK; that thread must have a Looper or construction throws.
     */
    private Handler requestHandler = new Handler();
    /**
     * True from the moment a request is posted until its SDKRunnable starts processing it; the
     * same object is the lock in sendRequest.
     */
    private AtomicBoolean hasRequest = new AtomicBoolean(false);

    // 當前遊戲所使用的 domain 組
    private H365Domain h365Domain;
    /**
     * Set by onDomainReady; while null, queued requests keep rescheduling themselves in
     * SDKRunnable.
     */
    private H365Environment environment;

    /**
     * Created in init; the auth and payment providers share dataAnalystManager and the hideLogo
     * flag.
     */
    private AuthProvider authProvider;
    private PaymentProvider paymentProvider;
    private MailProvider mailProvider;
    private WebPageProvider webPageProvider;

    /**
     * Fallback until the config download callback either applies the caller's code or maps the
     * device locale; login and all web pages receive the current value.
     */
    private String languageCode = "vi-VN";
    private boolean needShowAds = true;
    private boolean isAdsShown = false;
    /**
     * Last unread count from the server, reset to 0 on logout; drives the red dot on the
     * float-ball notification item.
     */
    private int unreadMsgAmt = 0;
    /**
     * Keeps the automatic opening of the notification overlay to at most once per SDK instance.
     */
    private boolean isNotificationAutoShowed = false;

    /**
     * Uses the caller's parameter data as is; all setup runs synchronously in init.
     */
    public H365SDK(final Activity act, H365SDKParameterData data) {
        init(act, data);
    }

    /**
     * Builds parameter data from the three identifiers, with an empty string and false for its
     * last two fields.
     */
    public H365SDK(final Activity act, final String merchantId, final String serviceId, final String inEnvStr) {
        init(act, new H365SDKParameterData(merchantId, serviceId, inEnvStr, "", false));
    }

    /**
     * Fetches the unread count and refreshes the red dot; if autoShowNotification is set, the
     * auto-show has not happened yet and the count is positive, it opens the overlay, otherwise it
     * calls closeOverlayCallback at once so the caller learns the flow ended either way.
     */
    private void UpdateUserNotification(final boolean autoShowNotification, final CloseCallback closeOverlayCallback) {
        HttpCallback getNotiCountCallback = new HttpCallback() {
            @Override
            public void onCallback(HttpResult result) {
                // Stays 0 when the request failed or the body could not be parsed, so a failure
                // clears the red dot.
                int totalUnreadMsgAmt = 0;
                try {
                    String logMessage;
                    if (result.data != null) {
                        // Expects a body like {"data":{"unread":3}}; a missing key throws
                        // JSONException, which is only logged.
                        JSONObject jsonObject = new JSONObject(result.data);
                        JSONObject noticeDataObject = jsonObject.getJSONObject("data");
                        totalUnreadMsgAmt = noticeDataObject.getInt("unread");
                        logMessage = "User's unread message : " + totalUnreadMsgAmt;
                    } else
                        logMessage = result.exception;

                    Log.i(TAG, logMessage);
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }

                // Written before the runnable is posted so the UI update reads the fresh count.
                unreadMsgAmt = totalUnreadMsgAmt;

                // The view update is posted to the UI thread instead of running on the callback's
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FloatBallManager.getInstance().setNotificationItemRedDot(unreadMsgAmt);
                    }
                });

                // Example: the first call after login with unread 3 and autoShow true opens the
                // overlay and sets the flag; a later call with unread 5 goes straight to
                // closeOverlayCallback.
                if (!isNotificationAutoShowed && autoShowNotification && unreadMsgAmt > 0) {
                    isNotificationAutoShowed = true;
                    showNotificationOverlay(closeOverlayCallback);
                } else {
                    if (closeOverlayCallback != null) {
                        closeOverlayCallback.onCallback();
                    }
                }
            }
        };

        // Reads the API domain, so environment must already be set.
        authProvider.GetUserNotification(environment.getApiDomain(), activity, getNotiCountCallback);
    }

    /**
     * Shows the updating text, then fetches the profile and replaces it with the sum of free and
     * paid coins.
     */
    private void UpdateUserProfile() {
        HttpCallback getProfileCallback = new HttpCallback() {
            @Override
            public void onCallback(HttpResult result) {
                int totalCoinAmt = 0;
                try {
                    String logMessage;
                    if (result.data != null) {
                        JSONObject jsonObject = new JSONObject(result.data);
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        Log.i(TAG, dataObject.toString());
                        // All six keys are read with getString or getInt, so any missing one
                        // throws JSONException and the balance shown falls back to 0.
                        String userEmail = dataObject.getString("userEmail");
                        String pictureUrl = dataObject.getString("pictureUrl");
                        String userName = dataObject.getString("userName");
                        String nickName = dataObject.getString("nickName");
                        int freeCoinAmt = dataObject.getInt("freeCoinAmt");
                        int paidCoinAmt = dataObject.getInt("paidCoinAmt");
                        // Example: freeCoinAmt 120 and paidCoinAmt 30 give 150, shown as the text
                        // 150.
                        totalCoinAmt = freeCoinAmt + paidCoinAmt;
                        logMessage = "H coins balance : " + totalCoinAmt;
                    } else
                        logMessage = result.exception;

                    Log.i(TAG, logMessage);
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }

                // Copied to a final local so the anonymous runnable can capture it.
                final int finalTotalCoinAmt = totalCoinAmt;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FloatBallManager.getInstance().updateHCoinsBalanceText(String.valueOf(finalTotalCoinAmt));
                    }
                });
            }
        };

        // Posted before the request starts, so the placeholder is visible while the profile loads.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatBallManager.getInstance().updateHCoinsBalanceText(activity.getString(R.string.updating));
            }
        });

        authProvider.GetUser(config, environment.getApiDomain(), activity, getProfileCallback);
    }

    /**
     * Replaces the default code with the config's supported match for the device locale's language
     * and country.
     */
    private void dectectDefaultLanguage() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();

        Log.i(TAG, "language : " + language);
        Log.i(TAG, "country : " + country);

        languageCode = sdkConfig.getSupportLanguageCode(language, country);
        Log.i(TAG, "languageCode : " + languageCode);
    }

    /**
     * Reads the H365_CHANNEL manifest meta-data of this app; a missing bundle, a null or empty
     * value, or an unresolvable package all give Organic.
     */
    private String getChannel() {
        String channel;
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);

            channel = info.metaData != null ? info.metaData.getString("H365_CHANNEL") : null;

            if (channel == null || channel.isEmpty())
                channel = "Organic";
            else
                Log.i(TAG, "channel id : " + channel);

        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "channel id is null");
            channel = "Organic";
        }
        return channel;
    }

    /**
     * Wraps the caller's login callback so analytics events and post-login work run before the
     * caller hears the result.
     */
    private LoginCallback getLoginCallback(LoginCallback callback) {
        return new LoginCallback() {
            @Override
            public void onFailure(String exception) {
                // SENDING EVENT TO DATA ANALYST SERVER
                dataAnalystManager.stepCompletionEvent("h365_sdk_login", "h365_sdk_login", false);

                callback.onFailure(exception);
            }

            @Override
            public void onSuccess(final String serviceToken, final boolean isNewAccout) {
                // A non-empty token counts as a real login: it is given to analytics, recorded as
                // a successful step and validated before the caller is told.
                if (serviceToken != null && !serviceToken.isEmpty()) {
                    dataAnalystManager.setServiceToken(serviceToken);

                    // SENDING EVENT TO DATA ANALYST SERVER
                    dataAnalystManager.stepCompletionEvent("h365_sdk_login", "h365_sdk_login", true);
                    // The caller's onSuccess waits for validate's callback but does not look at
                    // its result, so a failed or busy validation still ends in success.
                    validate(serviceToken, new HttpCallback() {
                        @Override
                        public void onCallback(HttpResult result) {
                            if (!sdkParameterData.getHideLogo()) {
                                // Passing true lets unread notifications open the overlay
                                // automatically once after login.
                                UpdateUserNotification(true, null);
                            }

                            callback.onSuccess(serviceToken, isNewAccout);
                        }
                    });

                } else {
                    // SENDING EVENT TO DATA ANALYST SERVER
                    dataAnalystManager.stepCompletionEvent("h365_sdk_login", "h365_sdk_login", false);

                    // A null or empty token is recorded as a failed step, yet it is still
                    // forwarded through onSuccess unchanged.
                    callback.onSuccess(serviceToken, isNewAccout);
                }
            }
        };
    }

    /**
     * Wraps the logout callback; on success the unread count is cleared and the red dot updated
     * before the caller hears it.
     */
    private LogoutCallback getLogoutCallback(LogoutCallback callback) {
        return new LogoutCallback() {
            @Override
            public void onFailure(String exception) {
                // SENDING EVENT TO DATA ANALYST SERVER
                dataAnalystManager.stepCompletionEvent("h365_sdk_logout", "h365_sdk_logout", false);

                callback.onFailure(exception);
            }

            @Override
            public void onSuccess() {
                unreadMsgAmt = 0;
                // The float ball is only set up when the logo is shown, so the red dot is touched
                // only then.
                if (!sdkParameterData.getHideLogo()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FloatBallManager.getInstance().setNotificationItemRedDot(unreadMsgAmt);
                        }
                    });
                }

                // SENDING EVENT TO DATA ANALYST SERVER
                dataAnalystManager.stepCompletionEvent("h365_sdk_logout", "h365_sdk_logout", true);

                callback.onSuccess();
            }
        };
    }

    /**
     * Forwards each result unchanged to the caller's callback.
     */
    private HttpCallback getPayCallback(HttpCallback callback) {
        return new HttpCallback() {
            @Override
            public void onCallback(HttpResult result) {
                callback.onCallback(result);
            }
        };
    }

    /**
     * Same pass-through as getPayCallback, for validation results.
     */
    private HttpCallback getValidateCallback(HttpCallback callback) {
        return new HttpCallback() {
            @Override
            public void onCallback(HttpResult result) {
                callback.onCallback(result);
            }
        };
    }

    /**
     * Order matters: dataAnalystManager must exist before the providers that take it and before
     * onDomainReady, which sets its event URL, and environment is set before the first request is
     * queued so SDKRunnable need not wait for it.
     */
    private void init(Activity activity, H365SDKParameterData sdkParameterData) {
        Log.i(TAG, "Version : " + activity.getString(R.string.version));

        // Only the application context is kept weakly; the Activity itself goes into a strong
        // field below.
        weakContext = new WeakReference<>(activity.getApplicationContext());

        SystemInfo.getAdvertisingIdInfo(weakContext.get());
        SystemInfo.getAppSetId(weakContext.get());

        this.activity = activity;
        this.sdkParameterData = sdkParameterData;
        // The channel comes from manifest meta-data through getChannel.
        config = new H365Config(this.sdkParameterData.getMerchantId(), this.sdkParameterData.getServiceId(), getChannel());

        sdkConfig = new H365SDKConfig(this.sdkParameterData.getEnvironment(), this.activity, weakContext.get());

        h365Domain = new H365Domain(this.sdkParameterData.getEnvironment(), this.activity, weakContext.get(), this);

        dataAnalystManager = new DataAnalystManager(this.activity, weakContext.get(), config);
        authProvider = new AuthProvider(dataAnalystManager, this.sdkParameterData.getHideLogo());
        paymentProvider = new PaymentProvider(dataAnalystManager, this.sdkParameterData.getHideLogo());
        mailProvider = new MailProvider();
        webPageProvider = new WebPageProvider();
        // Seeds analytics with the user serial held by AuthProvider before the install or start
        // event is sent.
        dataAnalystManager.setCustomerUserId(authProvider.getUserSn(activity));

        // Exactly one of the two events fires per init: install while the install flag is not yet
        // stored, start afterwards.
        if (isFirstTimeStart())
            dataAnalystManager.gameInstallEvent();
        else
            dataAnalystManager.gameStartEvent();

        // Sets a starting environment from the parameter data; H365Domain can replace it later
        // through the same callback.
        onDomainReady(new H365Environment(this.sdkParameterData.getEnvironment()));

        final Runnable busyRunnable = new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, ERR_REQUEST_STILL_PROCESSING);
            }
        };

        // First queued request; while it is still pending, an immediate login, logout, pay or
        // validate from the game is refused as busy.
        sendRequest(new Runnable() {
            @Override
            public void run() {
                // before later api calling, we need to download game config first
                sdkConfig.UpdateSDKConfig(new DownloadConfigCallback() {
                    @Override
                    public void onCallback(String exception) {
                        // Analytics switches are per service id and are only known after the
                        // config download; the exception argument is not checked, so they are
                        // applied after a failed download too.
                        dataAnalystManager.setSingularOn(sdkConfig.isSingularOn(config.getServiceId()));
                        dataAnalystManager.setMatomoOn(sdkConfig.isMatomoOn(config.getServiceId()));
                        dataAnalystManager.setCustomEventRecordOn(sdkConfig.isCustomEventRecordOn(config.getServiceId()));

                        // A non-empty language code from the parameter data wins over the device
                        // locale.
                        if (H365SDK.this.sdkParameterData.getLanguageCode() != null && !H365SDK.this.sdkParameterData.getLanguageCode().isEmpty())
                            setLanguage(H365SDK.this.sdkParameterData.getLanguageCode());
                        else
                            dectectDefaultLanguage();

                        // With the logo hidden, no float ball, menu or ads overlay is set up.
                        if (!H365SDK.this.sdkParameterData.getHideLogo()) {
                            initFloatBall();
                            showFloatBallMenu();
                            showAdsOverlay();
                        }
                    }
                });
            }
        }, busyRunnable);
    }

    private void initFloatBall() {
        SPUtils.clear(activity);
        // Converts 50 dp to pixels for the screen density before building the ball config.
        int size = DensityUtil.dip2px(activity, 50);
        FloatBallConfig ballConfig = new FloatBallConfig(size, false, FloatBallConfig.Gravity.LEFT_BOTTOM);
        FloatBallManager.getInstance().init(activity, ballConfig);
        FloatBallManager.getInstance().setNotificationItemVisibility(false);

        setFloatBallClick();
        setFloatBallItemClick();
    }

    // 檢查當前遊戲是否第一次進入遊戲
    private boolean isFirstTimeStart() {
        // Reads and sets the flag in one pass, so only the first call after install returns true;
        // a second call would already return false.
        PreferenceStorage preferenceStorage = new PreferenceStorage(activity);

        // A stored false counts as a first start as well.
        boolean isFirstTimeStart = !preferenceStorage.retrieveBoolean(KEY_INSTALL);

        // update KEY_INSTALL to true
        if (isFirstTimeStart)
            preferenceStorage.store(KEY_INSTALL, true);

        Log.i(TAG, "isFirstTimeStart : " + isFirstTimeStart);

        return isFirstTimeStart;
    }

    /**
     * Single-slot gate: while one request is posted but not yet processed, any other is turned
     * away through onBusy on the caller's thread. The flag is cleared as processing begins, so the
     * asynchronous work a procedure starts is not covered by it.
     */
    private void sendRequest(final Runnable requestHandleProcedure, final Runnable onBusy) {
        // The lock makes check and set one step, so two threads cannot both see false and post.
        synchronized (hasRequest) {
            if (hasRequest.get()) {
                onBusy.run();
                return;
            }

            hasRequest.set(true);
            Request r = new Request() {
                public void processRequest() {
                    // Cleared before the procedure runs, so requests issued from its callbacks,
                    // like validate after login, can pass the gate.
                    hasRequest.set(false);
                    requestHandleProcedure.run();
                }
            };
            // SDKRunnable holds the request back until environment is set.
            final Runnable request = new SDKRunnable(r);
            requestHandler.post(request);
        }
    }

    /**
     * A tap on the ball refreshes the coin balance through sendRequest; while another request is
     * queued the tap is only logged.
     */
    private void setFloatBallClick() {
        FloatBallManager.getInstance().setOnFloatBallClickListener(new FloatBallManager.OnFloatBallClickListener() {
            @Override
            public void onClick() {
                final Runnable busyRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, ERR_REQUEST_STILL_PROCESSING);
                    }
                };

                Runnable toBeRun = new Runnable() {
                    @Override
                    public void run() {
                        UpdateUserProfile();
                    }
                };

                sendRequest(toBeRun, busyRunnable);
            }
        });
    }

    /**
     * Positions 0 to 7 map to balance sync, top-up, transaction record, password change, FAQ, live
     * chat, notices and notifications; any other position does nothing.
     */
    private void setFloatBallItemClick() {
        FloatBallManager.getInstance().setOnFloatBallItemClickListener(new FloatBallManager.OnFloatBallItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Read once per tap; positions 0, 1, 2 and 7 show a login-required dialog and stop
                // when it is null or empty, the others open without that check.
                String serviceToken = authProvider.getToken(activity);

                switch (position) {
                    case 0: {
                        Log.i(TAG, "Sync H Coins Balance");
                        if (serviceToken == null || serviceToken.isEmpty()) {
                            Log.i(TAG, "serviceToken Empty");
                            showDialog(activity.getString(R.string.need_login_tips_title), activity.getString(R.string.need_login_tips_msg), activity.getString(R.string.understand));
                            return;
                        }

                        // Unlike a tap on the ball, this refresh is not routed through
                        // sendRequest.
                        UpdateUserProfile();
                        break;
                    }
                    case 1: {
                        Log.i(TAG, "Top up H coins");
                        if (serviceToken == null || serviceToken.isEmpty()) {
                            Log.i(TAG, "serviceToken Empty");
                            showDialog(activity.getString(R.string.need_login_tips_title), activity.getString(R.string.need_login_tips_msg), activity.getString(R.string.understand));
                            return;
                        }

                        webPageProvider.openTopUpHCoinsPage(activity, sdkConfig.topUpPageUrl(), serviceToken, config.getChannel(), languageCode);
                        break;
                    }
                    case 2: {
                        Log.i(TAG, "Transaction Record");
                        if (serviceToken == null || serviceToken.isEmpty()) {
                            Log.i(TAG, "serviceToken Empty");
                            showDialog(activity.getString(R.string.need_login_tips_title), activity.getString(R.string.need_login_tips_msg), activity.getString(R.string.understand));
                            return;
                        }

                        webPageProvider.openTransactionRecordPage(activity, sdkConfig.transactionRecordPageUrl(), serviceToken, languageCode);
                        break;
                    }
                    case 3: {
                        Log.i(TAG, "Change Password");
                        // Works without login and uses the F2E domain from the environment rather
                        // than a URL from sdkConfig.
                        webPageProvider.openForgotPasswordPage(activity, environment.getF2EDomain(), config.getChannel(), languageCode);
                        break;
                    }
                    case 4: {
                        Log.i(TAG, "FAQ");
                        webPageProvider.openFAQPage(activity, sdkConfig.faqPageUrl(languageCode), languageCode);
                        break;
                    }
                    case 5: {
                        Log.i(TAG, "CS");
                        // serviceToken is passed as read, which may be null or empty since this
                        // case does not check it.
                        webPageProvider.openLiveChatPage(activity
                                , sdkConfig.webSiteUrl()
                                , config.getServiceId()
                                , serviceToken
                                , authProvider.getAuthInfo().getUserSn()
                                , authProvider.getAuthInfo().getUserId()
                                , config.getChannel(), languageCode);
                        break;
                    }
                    case 6: {
                        Log.i(TAG, "Notice");
                        webPageProvider.openNoticePage(activity, sdkConfig.noticePageUrl(languageCode), languageCode);
                        break;
                    }
                    case 7: {
                        Log.i(TAG, "Notification");
                        if (serviceToken == null || serviceToken.isEmpty()) {
                            Log.i(TAG, "serviceToken Empty");
                            showDialog(activity.getString(R.string.need_login_tips_title), activity.getString(R.string.need_login_tips_msg), activity.getString(R.string.understand));
                            return;
                        }

                        // With a null callback, closing the overlay only refreshes the unread
                        // count.
                        showNotificationOverlay(null);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Opens the ads page only when the downloaded config enables ads and a token is stored, then
     * marks ads as shown and sends the ads event; otherwise nothing happens.
     */
    private void showAdsOverlay() {
        if (sdkConfig.isAdsOn()) {
            String serviceToken = authProvider.getToken(activity);
            if (serviceToken != null && !serviceToken.isEmpty()) {
                webPageProvider.openAds(activity, sdkConfig.adsPageUrl(), config.getServiceId(), config.getChannel(), languageCode);
                isAdsShown = true;
                dataAnalystManager.showAdsEvent();
            }
        }
    }

    /**
     * Title, message and button are each applied only when non-empty; the button's listener is
     * empty, so tapping it just closes the dialog.
     */
    private void showDialog(String title, String message, String buttonMessage) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);

        if (title != null && !title.isEmpty())
            dialog.setTitle(title);

        if (message != null && !message.isEmpty())
            dialog.setMessage(message);

        if (buttonMessage != null && !buttonMessage.isEmpty()) {
            dialog.setPositiveButton(buttonMessage, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }

        dialog.show();
    }

    /**
     * Shows the ball on the UI thread, since this runs inside the config download callback.
     */
    private void showFloatBallMenu() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatBallManager.getInstance().show();
            }
        });
    }

    /**
     * Opens the notification page only when a token is stored; with none, nothing opens and
     * callback is never invoked. On close the count is refreshed without auto-show, then callback
     * runs.
     */
    private void showNotificationOverlay(final CloseCallback callback) {
        String serviceToken = authProvider.getToken(activity);
        if (serviceToken != null && !serviceToken.isEmpty()) {
            webPageProvider.openNotificationPage(activity, sdkConfig.notificationPageUrl(), serviceToken, config.getChannel(), languageCode
                    , new CloseCallback() {
                        @Override
                        public void onCallback() {
                            UpdateUserNotification(false, null);
                            if (callback != null)
                                callback.onCallback();
                        }
                    });
        }
    }

    /**
     * Returns the same manager that the auth and payment providers report to.
     */
    public DataAnalystManager getDataAnalystManager() {
        return dataAnalystManager;
    }

    /**
     * Queues a login; if the gate is busy the caller gets the busy message through onFailure
     * instead.
     */
    public void login(final LoginCallback inCallback) {
        final Runnable busyRunnable = new Runnable() {
            @Override
            public void run() {
                inCallback.onFailure(ERR_REQUEST_STILL_PROCESSING);
            }
        };

        sendRequest(new Runnable() {
            @Override
            public void run() {
                // Login waits for the saved-domain check's callback but proceeds whatever
                // isDomainValid reports.
                h365Domain.CheckSavedDomainAvailable(new CheckSavedDomainAvailableCallback() {
                    @Override
                    public void onCallback(boolean isDomainValid) {
                        // SENDING CALL SDK LOGIN EVENT TO DATA ANALYST SERVER
                        dataAnalystManager.stepCompletionEvent("h365_sdk_call_login", "h365_sdk_call_login", true);

                        // environment is read inside the callback, so a domain handed over before
                        // this point is the one used.
                        authProvider.login(H365SDK.this
                                , config
                                , environment.getLoginDomain()
                                , languageCode
                                , activity
                                , getLoginCallback(inCallback));
                    }
                });
            }
        }, busyRunnable);
    }

    /**
     * Like login but without the saved-domain check; logout goes to the API domain.
     */
    public void logout(final LogoutCallback inCallback) {
        final Runnable busyRunnable = new Runnable() {
            @Override
            public void run() {
                inCallback.onFailure(ERR_REQUEST_STILL_PROCESSING);
            }
        };

        sendRequest(new Runnable() {
            @Override
            public void run() {

                // SENDING CALL SDK LOGOUT EVENT TO DATA ANALYST SERVER
                dataAnalystManager.stepCompletionEvent("h365_sdk_call_logout", "h365_sdk_call_logout", true);
                authProvider.logout(config, environment.getApiDomain(), activity, getLogoutCallback(inCallback));
            }
        }, busyRunnable);
    }

    /**
     * Called from init with the parameter environment and reachable from H365Domain through the
     * callback interface; each call also points analytics event recording at the new API domain.
     */
    @Override
    public void onDomainReady(H365Environment env) {
        this.environment = env;

        // set event url
        dataAnalystManager.SetEventRecordDomainURL(this.environment.getApiDomain());
    }

    /**
     * Runs at once without the request gate, and the token is passed as read, without an empty
     * check.
     */
    public void openPaymentURL(String inURL, String inPaymentId) {
        String serviceToken = authProvider.getToken(activity);
        paymentProvider.openPaymentURL(activity, inURL, inPaymentId, serviceToken, languageCode, authProvider.getAuthInfo().getUserId(), config);
    }

    /**
     * Pays with a PaymentData after the saved-domain check; a busy caller gets an HttpResult whose
     * exception holds the busy message.
     */
    public void pay(final PaymentData inPaymentData, final String serviceToken, final HttpCallback inCallback) {
        final Runnable busyRunnable = new Runnable() {
            @Override
            public void run() {
                HttpResult result = new HttpResult();
                result.exception = ERR_REQUEST_STILL_PROCESSING;
                inCallback.onCallback(result);
            }
        };

        sendRequest(new Runnable() {
            @Override
            public void run() {
                h365Domain.CheckSavedDomainAvailable(new CheckSavedDomainAvailableCallback() {
                    @Override
                    public void onCallback(boolean isDomainValid) {
                        paymentProvider.pay(config, environment.getApiDomain(), activity, serviceToken, inPaymentData, getPayCallback(inCallback));
                    }
                });
            }
        }, busyRunnable);
    }

    /**
     * Same flow as the PaymentData overload, identified by inOrderSn instead.
     */
    public void pay(final String inOrderSn, final String serviceToken, final HttpCallback inCallback) {
        final Runnable busyRunnable = new Runnable() {
            @Override
            public void run() {
                HttpResult result = new HttpResult();
                result.exception = ERR_REQUEST_STILL_PROCESSING;
                inCallback.onCallback(result);
            }
        };

        sendRequest(new Runnable() {
            @Override
            public void run() {
                h365Domain.CheckSavedDomainAvailable(new CheckSavedDomainAvailableCallback() {
                    @Override
                    public void onCallback(boolean isDomainValid) {
                        paymentProvider.pay(config, environment.getApiDomain(), activity, serviceToken, inOrderSn, getPayCallback(inCallback));
                    }
                });
            }
        }, busyRunnable);
    }

    /**
     * Expects the supported code in the five-character form xx-YY: for vi-VN, substring(0, 2)
     * gives vi and substring(3, 5) gives VN; a code shorter than five characters throws
     * StringIndexOutOfBoundsException.
     */
    public void setLanguage(String code) {
        // get supported language code
        languageCode = sdkConfig.getSupportLanguageCode(code);

        String language = languageCode.substring(0, 2);
        String country = languageCode.substring(3, 5);

        Locale newLocale = new Locale(language, country);
        // Changes the default Locale for the whole process, not only for this SDK.
        Locale.setDefault(newLocale);

        // change system language
        Configuration config = activity.getBaseContext().getResources().getConfiguration();
        config.locale = newLocale;
        // Updates the base context's resources so later getString calls pick up the new locale.
        activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());

        Log.i(TAG, "languageCode : " + languageCode);
        Log.i(TAG, "language : " + newLocale.getLanguage());
        Log.i(TAG, "country : " + country);
    }

    /**
     * Queues token validation after the saved-domain check; the login wrapper calls it, and the
     * game may call it directly.
     */
    public void validate(final String inServiceToken, final HttpCallback inCallback) {
        final Runnable busyRunnable = new Runnable() {
            @Override
            public void run() {
                HttpResult result = new HttpResult();
                result.exception = ERR_REQUEST_STILL_PROCESSING;
                inCallback.onCallback(result);
            }
        };

        sendRequest(new Runnable() {
            @Override
            public void run() {
                h365Domain.CheckSavedDomainAvailable(new CheckSavedDomainAvailableCallback() {
                    @Override
                    public void onCallback(boolean isDomainValid) {
                        // SENDING CALL SDK VALIDATE EVENT TO DATA ANALYST SERVER
                        dataAnalystManager.stepCompletionEvent("h365_sdk_call_validate", "h365_sdk_call_validate", true);
                        authProvider.validate(config, environment.getApiDomain(), inServiceToken, activity, getValidateCallback(inCallback));
                    }
                });
            }
        }, busyRunnable);
    }

    /**
     * Runs a queued request on requestHandler, reposting itself every 500 ms until environment is
     * set.
     */
    class SDKRunnable implements Runnable {
        static final int DEFAULT_RETRY_DELAY_MS = 500;
        private final Request request;

        SDKRunnable(Request inRequest) {
            this.request = inRequest;
        }

        @Override
        public void run() {
            // A null request is dropped without rescheduling.
            if (request == null)
                return;

            if (environment == null) {
                Log.w(TAG, "environment is still null, continue waiting.");
                // Reposts the same instance, so hasRequest stays set and new requests are refused
                // while waiting.
                requestHandler.postDelayed(this, DEFAULT_RETRY_DELAY_MS);
            } else
                request.processRequest();
        }
    }

    /**
     * Lets SDKRunnable run the step that clears the gate and then the procedure, without knowing
     * either.
     */
    interface Request {
        void processRequest();
    }
}
