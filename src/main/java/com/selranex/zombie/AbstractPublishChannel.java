/*
 * Supplies default behavior for every IPublishChannel method, so a concrete channel overrides only
 * what its platform needs. Queries answer false, null or an empty string, so callers see login,
 * quit, forum and customer service as off. Action methods either log their own name under TAG or
 * do nothing. The one piece of real logic, generateGameOrderId, builds an order id from the user,
 * the native server id, the product and the current time.
 */
package com.selranex.zombie;

import android.util.Log;

public abstract class AbstractPublishChannel implements IPublishChannel {
    private static final String TAG = AbstractPublishChannel.class.getName();

    @Override
    public String getPublishChannel() {
        // Unlike the other string queries, which return an empty string, this one returns null, so
        // callers must handle a missing channel name.
        return null;
    }

    @Override
    public String getPublishChannelSDKInfo() {
        return "";
    }

    @Override
    public boolean isPlatformGuest() {
        return false;
    }

    @Override
    public boolean needPlatformLogin() {
        return false;
    }

    @Override
    public void doPlatformLogin() {
        Log.d(TAG, "doPlatformLogin");
    }

    @Override
    public String getLoginAttachment() {
        return "";
    }

    @Override
    public boolean needPlatformQuit() {
        return false;
    }

    @Override
    public void doPlatformQuit() {
        Log.d(TAG, "doPlatformQuit");
    }

    @Override
    public void doPlatformLoading() {
        Log.d(TAG, "doPlatformLoading");
    }

    @Override
    public void doPlatformChangeAccount() {
        Log.d(TAG, "doPlatformChangeAccount");
    }

    @Override
    public void doPlatformAccountBinding() {
    }

    @Override
    public boolean isForumEnabled() {
        return false;
    }

    @Override
    public void openForum() {
    }

    @Override
    public boolean isCustomerServiceEnabled() {
        return false;
    }

    @Override
    public void openCustomerService() {
    }

    @Override
    public String getPaymentCurrency() {
        return "";
    }

    @Override
    public void pay(String uid, String productId, String productName, String gameOrderId, float price) {
        // Only logs the request; no purchase is made here. The %.2f format rounds the price in the
        // log, so 4.999 shows as 5.00.
        Log.d(TAG, String.format("pay: uid=%s, productId=%s, productName=%s, gameOrderId=%s, price=%.2f",
                uid, productId, productName, gameOrderId, price));
    }

    public void onPaymentSucceeded(String productId, String transactionId, String receipt, String currency, String price) {
    }

    @Override
    public void openBuildingLink() {
    }

    @Override
    public void resetAuthentication() {
    }

    protected String generateGameOrderId(String userName, String productId) {
        // Fields are joined by underscores: for user "bob", server 7, product "gem1" and time
        // 1234567 ms the id is bob_7_gem1_1234567. Two calls in the same millisecond for the same
        // user and product give the same id.
        return String.format("%s_%d_%s_%d", userName, Native.nativeGetServerId(), productId, System.currentTimeMillis());
    }
}
