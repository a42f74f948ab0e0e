/*
 * Connects the game to the H365 platform SDK for login, logout, payment and analytics, and
 * forwards level, user and server data to the EvsaNor tracker. onCreate must run first: it chooses
 * sandbox or production credentials from the manifest's pf.sdk.mode entry and creates the SDK and
 * the main-thread handler that the other methods use. Login posts to that handler, validates the
 * returned token and hands the token and uuid to native code on the GL thread. Logout and login
 * coordinate through processingLogout, delayTask and lock, so a login requested during a logout is
 * replayed once the logout callback arrives.
 */
package com.x.wasteland;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;

import com.evsanor.sdk.EvsaNor;
import com.selranex.zombie.AbstractPublishChannel;
import com.selranex.zombie.GameContext;
import com.selranex.zombie.IPublishChannelExt;
import com.selranex.zombie.Native;
import com.selranex.zombie.R;
import com.selranex.zombie.ZombieActivity;
import com.selranex.zombie.util.Utils;

import games.h365.sdk.H365SDK;
import games.h365.sdk.H365SDKParameterData;
import games.h365.sdk.HttpCallback;
import games.h365.sdk.HttpResult;
import games.h365.sdk.LoginCallback;
import games.h365.sdk.LogoutCallback;
import games.h365.sdk.payment.PaymentData;
import games.h365.sdk.payment.PaymentItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishChannelIk365 extends AbstractPublishChannel implements IPublishChannelExt {
    private ZombieActivity gameActivity;
    private H365SDK sdk;
    private Handler mainHandler;
    private static final String TAG = PublishChannelIk365.class.getName();
    private String callbackUrl;
    /**
     * Set true as soon as the SDK login succeeds, before the token is validated, and cleared by
     * either logout callback.
     */
    private boolean hasLoggedIn;
    private static final String EVSANOR_APPID = "YOUR_EVSANOR_APP_ID";
    /**
     * Volatile so doPlatformLogin can read it without taking the lock first; it is read again
     * under lock before a login is deferred.
     */
    private volatile boolean processingLogout = false;
    private final Object lock = new Object();
    /**
     * Holds at most one deferred login while a logout is in flight; the logout callbacks run it
     * and clear it, and every access is inside lock.
     */
    private Runnable delayTask;
    @Override
    public boolean needPlatformLogin() {
        return true;
    }

    @Override
    public void doPlatformLogin() {
        Log.d(TAG, "ikh365 doPlatformLogin");
        // The first check skips the lock in the common case; the second check under lock avoids
        // racing a logout callback that clears the flag and drains delayTask in between.
        if (processingLogout) {
            synchronized(lock) {
                if (processingLogout) {
                    Log.d(TAG, "idh365 doPlatformLogin wait to logout process finished");
                    // Only the first login requested during a logout is kept; later requests are
                    // dropped, since one replay of doPlatformLogin serves them all.
                    if (delayTask == null) {
                        delayTask = new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "idh365 doPlatformLogin awaked");
                                doPlatformLogin();
                            }
                        };
                    } else {
                        Log.d(TAG, "idh365 doPlatformLogin delayTask was set, ignore.");
                    }
                    return;
                }
            }
        }
        // The SDK login is posted to the main looper with a 100 ms delay, and every retry below
        // calls doPlatformLogin again, so each retry goes through the same delay instead of
        // calling the SDK directly.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sdk.login(new LoginCallback() {
                    @Override
                    public void onFailure(String ex) {
                        Log.d(TAG, "h365 doPlatformLogin failed: " + ex);
                        // Only this failure message, compared after lowercasing, starts another
                        // login attempt; any other failure just shows a toast on the UI thread.
                        if (ex.toLowerCase().equals("the authentication is empty.")) {
                            doPlatformLogin();
                        } else {
                            gameActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    gameActivity.showToast("Failed to login [" + ex + "]");
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccess(String token, boolean setMpin) {
                        Log.d(TAG, "h365 doPlatformLogin success");
                        // hasLoggedIn turns true here, before validate runs, so it does not depend
                        // on the outcome of validation.
                        hasLoggedIn = true;
                        sdk.validate(token, new HttpCallback() {
                            @Override
                            public void onCallback(HttpResult result) {
                                // Validation counts as successful only when result.exception is
                                // empty; the response must also contain data.uuid, otherwise the
                                // JSONException branch shows a toast and starts a fresh login.
                                if (result.exception.equals("")) {
                                    try {
                                        JSONObject jsonObj = new JSONObject(result.data);
                                        final String uuid = jsonObj.getJSONObject("data").getString("uuid");
                                        // The original login token and the validated uuid are
                                        // passed to native code on the GL thread, not on the
                                        // callback's thread.
                                        gameActivity.runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Native.nativeSetPlatformTokenAndUid(token, uuid);
                                            }
                                        });
                                    } catch (JSONException e) {
                                        Log.e(TAG, "h365 Failed to validate login, illegal json: " + result.data);
                                        // Unlike the login failure path, this toast is shown
                                        // directly on the callback's thread.
                                        gameActivity.showToast("Failed to validate login, illegal json: " + result.data);
                                        doPlatformLogin();
                                    }
                                } else {
                                    Log.e(TAG, "h365 Failed to validate login, ex: " + result.exception);
                                    gameActivity.showToast("Failed to validate login, ex: " + result.exception);
                                    doPlatformLogin();
                                }
                            }
                        });
                    }
                });
            }
        }, 100);
    }

    @Override
    public boolean needPlatformQuit() {
        return true;
    }

    @Override
    public void doPlatformQuit() {
        Log.d(TAG, "ikh365 logout");
        // logout is always run on the UI thread, whatever thread calls doPlatformQuit.
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logout();
            }
        });
    }

    @Override
    public void doPlatformChangeAccount() {
        // Account switching does nothing on this channel; only an error is logged.
        Log.e(TAG, "ikh365 changeAccount, illegal operation");
    }

    @Override
    public String getPublishChannel() {
        return "in_ik_h365_vn";
    }

    @Override
    public boolean hasLoggedIn() {
        return hasLoggedIn;
    }

    @Override
    public boolean isForumEnabled() {
        return true;
    }

    @Override
    public void openForum() {
        // Builds a four-button menu from R.layout.menu_dialog, each button opening one social
        // link; the layout must provide menuButton0 to menuButton3, or findViewById returns null
        // and setText throws.
        Dialog dialog = new Dialog(gameActivity);
        dialog.setContentView(R.layout.menu_dialog);
        dialog.setTitle("");
        Button facebookButton = dialog.findViewById(R.id.menuButton0);
        facebookButton.setText("Facebook");
        facebookButton.setOnClickListener(view -> Utils.openURL("https://facebook.example/studio"));
        Button facebookGroupButton = dialog.findViewById(R.id.menuButton1);
        facebookGroupButton.setText("Facebook Group");
        facebookGroupButton.setOnClickListener(view -> Utils.openURL("https://facebook.example/groups/studio"));
        Button instagramButton = dialog.findViewById(R.id.menuButton2);
        instagramButton.setText("Instagram");
        instagramButton.setOnClickListener(view -> Utils.openURL("https://instagram.example/studio/"));
        Button twitterButton = dialog.findViewById(R.id.menuButton3);
        twitterButton.setText("Twitter");
        twitterButton.setOnClickListener(view -> Utils.openURL("https://twitter.example/studio"));
        // Cancelling the dialog hides the virtual buttons and navigation bar again, through the
        // global game activity from GameContext rather than the gameActivity field.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                GameContext.getGameActivity().hideVirtualButtonAndNavigationBar();
            }
        });
        dialog.show();
    }

    @Override
    public boolean isCustomerServiceEnabled() {
        return true;
    }

    @Override
    public void setPaymentCallbackUrl(String callbackUrl) {
        // Kept for later pay calls; until this is called, PaymentData receives a null callback
        // URL.
        this.callbackUrl = callbackUrl;
    }

    @Override
    public void openCustomerService() {
        Utils.openURL("https://support.example/help");
    }

    @Override
    public void logout() {
        Log.d(TAG, "ikh365 account logout");
        // The flag is raised under lock before the SDK call, so any doPlatformLogin that arrives
        // from now until a callback fires is stored in delayTask.
        synchronized(lock) {
            processingLogout = true;
        }
        sdk.logout(new LogoutCallback() {
            @Override
            public void onFailure(String ex) {
                // Even when logout fails, the local login state is cleared and the pending login
                // is released, so a failed logout never blocks the next login.
                hasLoggedIn = false;
                Log.d(TAG, "idh365 account logout callback: failure - " + ex);
                gameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gameActivity.showToast("Failed to logout [" + ex + "]");
                    }
                });
                // The flag is cleared and delayTask is run inside one locked block, so no new
                // login can be deferred in between and then missed.
                synchronized(lock) {
                    processingLogout = false;
                    if (delayTask != null) {
                        // Runs on the SDK callback's thread; inside doPlatformLogin the flag is
                        // already false, so it posts a new delayed login instead of deferring
                        // again, and only then is delayTask nulled.
                        delayTask.run();
                        delayTask = null;
                    }
                }
            }

            @Override
            public void onSuccess() {
                hasLoggedIn = false;
                Log.d(TAG, "idh365 account logout callback: success");
                synchronized(lock) {
                    processingLogout = false;
                    if (delayTask != null) {
                        delayTask.run();
                        delayTask = null;
                    }
                }
            }
        });
    }

    @Override
    public String getPaymentCurrency() {
        return "USD";
    }

    @Override
    public void pay(String guid, String productId, String productName, String orderId, float price) {
        Log.d(TAG, "statistic point: pay");
        Log.d(TAG, String.format("ikh365 doPay, uid=%s, productId=%s, productName=%s, price=%f, gameOrder=%s",
                guid, productId, productName, price, orderId));
        String productIcon = Native.nativeGetProductIcon(productId);
        // The access token is read from native code at pay time rather than kept in this class.
        final String accessToken = Native.nativeGetPlatformToken();
        final int qty = 1;
        // Truncates toward zero to whole cents of the price's decimal form, for example 1.999
        // gives 1.99 and 4.99 stays 4.99.
        double uPrice = new BigDecimal(Float.toString(price)).setScale(2, RoundingMode.DOWN).doubleValue();
        // One item with quantity 1 and an empty description; PaymentData carries the game order
        // id, the stored callback URL, an empty message and the currency from getPaymentCurrency.
        PaymentItem item = new PaymentItem(productId, productName, uPrice, qty, productIcon, "");
        PaymentData data = new PaymentData(orderId, callbackUrl, "", item, getPaymentCurrency());
        Log.d(TAG, String.format("request sdk.pay{itemId=%s, itemName=%s, unitPrice=%.3f, quantity=%d, imageUrl=%s, description=%s, orderId=%s, callbackUrl=%s, message=%s, currency=%s}",
                productId, productName, uPrice, qty, productIcon,  "", orderId, callbackUrl, "", getPaymentCurrency()));
        sdk.pay(data, accessToken, new HttpCallback() {
            @Override
            public void onCallback(HttpResult result) {
                // Status codes 0 and 201 both continue to parse data.transactionUrl and
                // data.paymentId; 1 and 2 are reported as an unknown status; any other code shows
                // the status together with result.exception.
                switch(result.statusCode) {
                    case 0:
                    case 201:
                        try {
                            JSONObject jsonObj = new JSONObject(result.data);
                            JSONObject subObj = jsonObj.getJSONObject("data");
                            String transactionUrl = subObj.getString("transactionUrl");
                            String paymentId = subObj.getString("paymentId");
                            // Called on the callback's thread, while the error toasts below are
                            // posted to the UI thread.
                            sdk.openPaymentURL(transactionUrl, paymentId);
                        } catch (JSONException e) {
                            gameActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "Failed to parse JSON in sdk.pay callback, data= " + result.data);
                                    gameActivity.showToast("Failed to parse JSON in sdk.pay callback, data= " + result.data);
                                }
                            });
                        }
                    break;

                    case 1:
                    case 2:
                          gameActivity.runOnUiThread(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             Log.d(TAG, "Failed to pay, unknown statusCode " + result.statusCode);
                                                             gameActivity.showToast("Failed to pay, unknown statusCode " +  result.statusCode);
                                                         }
                                                     });
                    break;

                    default:
                        gameActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "Failed to pay, statusCode=" +  result.statusCode + ", ex=" + result.exception);
                                gameActivity.showToast("Failed to pay, statusCode=" +  result.statusCode + ", ex=" + result.exception);
                            }
                        });
                }
            }
        });
    }

    public void onCreate(ZombieActivity gameActivity) {
        this.gameActivity = gameActivity;
        // Defaults to sandbox; only a manifest meta-data value equal to production, in any letter
        // case, selects the production merchant and service ids.
        String sdkMode = "Sandbox";
        try {
            ApplicationInfo info = gameActivity.getPackageManager().getApplicationInfo(gameActivity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            if (bundle != null && bundle.getString("pf.sdk.mode") != null) {
                sdkMode = bundle.getString("pf.sdk.mode");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the sandbox default stays in effect.
            e.printStackTrace();
        }
        final String afDevKey =  gameActivity.getString(R.string.af_dev_key);
        if (sdkMode.equalsIgnoreCase("production")) {
            Log.d(TAG, "Use h365 sdk production environment");
            H365SDKParameterData param = new H365SDKParameterData(gameActivity.getString(R.string.merchant_id),
                                                                  gameActivity.getString(R.string.service_id),
                                                                  "production",
                                                                  "zh-CN",
                                                                  false
                                                              );
            sdk = new H365SDK(gameActivity, param);
        } else {
            Log.d(TAG, "Use h365 sdk sandbox environment");
            H365SDKParameterData param = new H365SDKParameterData(gameActivity.getString(R.string.merchant_id_sandbox),
                    gameActivity.getString(R.string.service_id_sandbox),
                    "sandbox",
                    "zh-CN",
                    false
                );
            sdk = new H365SDK(gameActivity, param);
        }
        // Created after the SDK; doPlatformLogin posts to this handler, so logging in before
        // onCreate would use null fields.
        mainHandler = new Handler(gameActivity.getMainLooper());
        // The channel string registered with EvsaNor is the same one getPublishChannel returns.
        EvsaNor.init(this.gameActivity, EVSANOR_APPID, getPublishChannel(), null);
    }

    public void onStart() {

    }

    public void onResume() {
        // EvsaNor is told about resume and stop; the other lifecycle hooks do nothing on this
        // channel.
        EvsaNor.onResume(this.gameActivity);
    }

    public void onRestart() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onPause() {

    }

    public void onStop() {
        EvsaNor.onStop(this.gameActivity);
    }

    public void onNewIntent(Intent intent) {

    }

    public void onDestroy() {

    }

    private void setTrackUserId(String userId) {

    }


    /**
     * 玩家主城升级
     */
    @Override
    public void onMainCityLevelChanged(int level) {
       Log.d(TAG, "statistic point: onMainCityLevelChanged, level=" + level);
       String guid = Native.nativeGetUID();
       String serverId =  String.valueOf(Native.nativeGetServerId());
       String serverName = Native.nativeGetServerName();
       String nickname =  Native.nativeGetNickname();
       int mainCityLevel = Native.nativeGetLevel();
       // The level argument is what EvsaNor receives.
       EvsaNor.setLevel(level);
   }

    /**
     * 进入游戏
     */
    @Override
    public void onRoleLoggedInSucceeded(String server, String account, String roleName) {
        String serverName = Native.nativeGetServerName();
        int mainCityLevel = Native.nativeGetLevel();
        String platformUid = Native.nativeGetPlatformUid();
        // EvsaNor receives the game account as the user and the platform uid as the name.
        EvsaNor.setUser(account);
        // EvsaNor gets the game account as the user and the platform uid as the name; do not swap
        // them.
        EvsaNor.setName(platformUid);
        EvsaNor.setServer(server);
        setTrackUserId(platformUid);
        // Also reports a login event to the H365 analytics manager, after EvsaNor has the user,
        // name and server.
        sdk.getDataAnalystManager().loginEvent();
    }

    /**
     * 统计点事件
     * @param eventName
     * @param paramName
     * @param paramValue
     */
    @Override
    public void trackStatsEvent37(String eventName, String paramName, String paramValue) {
        Log.d(TAG, "statistic point: trackStatsEvent {name=" + eventName + ", key=" + paramName + ", value=" + paramValue + "}");
        Map<String, String> parameterMap = null;
        // A null or empty parameter name gives an empty map; otherwise the map holds one entry
        // from name to value.
        if (paramName == null || paramName.isEmpty()) {
            parameterMap = Collections.emptyMap();
        } else {
            parameterMap = new HashMap<String, String>();
            parameterMap.put(paramName, paramValue);
        }
    }

    /**
     * 玩家注册
     */
    @Override
    public void onRoleRegistered() {
        Log.d(TAG, "statistic point: onRoleRegistered");
        // Registration is reported to the H365 analytics manager only, not to EvsaNor.
        sdk.getDataAnalystManager().completedRegistrationEvent();
    }

    /**
     * 跳转建筑链接
     */
    @Override
    public void openBuildingLink() {
        // Building links open the same social-media menu as the forum.
        openForum();
    }

    @Override
    public void resetAuthentication() {
        // Resetting authentication is a plain logout, so it also sets processingLogout and defers
        // any login requested in the meantime.
        logout();
    }

    @Override
    public void showFAQView() {
        // Only logs; no FAQ view is shown on this channel.
        Log.d(TAG, "ikh365 showCustomerServiceView");
    }

    /**
     * 支付请求回调
     */
    @Override
    public void onPaymentRequest() {
        Log.d(TAG, "statistic point: onPaymentRequest");
    }

    /**
     * The Facebook and Google Play login, binding and unbinding hooks do nothing on this channel.
     */
    @Override
    public void showFacebookLogin() {
    }

    @Override
    public void unbindFacebook() {
    }

    @Override
    public void showFacebookBinding() {
    }

    @Override
    public void showGooglePlayLogin() {
    }

    @Override
    public void showGooglePlayBinding() {
    }

    @Override
    public void unbindGooglePlay() {
    }
}
