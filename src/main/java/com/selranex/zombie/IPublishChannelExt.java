/*
 * A second channel contract, kept apart from IPublishChannel in GameContext. openBuildingLink and
 * resetAuthentication have the same signatures in both interfaces, so one class can implement both
 * interfaces with a single method for each.
 */
package com.selranex.zombie;

/**
 * Channel calls beyond IPublishChannel: login state, payment callback, logout and the statistic
 * points the game reports.
 */
public interface IPublishChannelExt {
    boolean hasLoggedIn();

    void setPaymentCallbackUrl(String callbackUrl);

    void logout();

    void onMainCityLevelChanged(int level);

    void onRoleLoggedInSucceeded(String server, String account, String roleName);

    void trackStatsEvent37(String eventName, String paramName, String paramValue);

    void onRoleRegistered();

    void openBuildingLink();

    void resetAuthentication();

    void showFAQView();

    void onPaymentRequest();

    void showFacebookLogin();

    void unbindFacebook();

    void showFacebookBinding();

    void showGooglePlayLogin();

    void showGooglePlayBinding();

    void unbindGooglePlay();
}
