/*
 * The contract a publishing channel implements; GameContext keeps the chosen one for the bridges.
 * Several actions pair with a boolean query on the same subject: needPlatformLogin with
 * doPlatformLogin, needPlatformQuit with doPlatformQuit, isForumEnabled with openForum, and
 * isCustomerServiceEnabled with openCustomerService.
 */
package com.selranex.zombie;

/**
 * What the native game asks of the publishing channel through CppCallJava: login, quit, forum,
 * customer service and payment.
 */
public interface IPublishChannel {
    String getPublishChannel();

    String getPublishChannelSDKInfo();

    boolean isPlatformGuest();

    boolean needPlatformLogin();

    void doPlatformLogin();

    String getLoginAttachment();

    boolean needPlatformQuit();

    void doPlatformQuit();

    void doPlatformLoading();

    void doPlatformChangeAccount();

    void doPlatformAccountBinding();

    boolean isForumEnabled();

    void openForum();

    boolean isCustomerServiceEnabled();

    void openCustomerService();

    String getPaymentCurrency();

    void pay(String uid, String productId, String productName, String gameOrderId, float price);

    void openBuildingLink();

    void resetAuthentication();
}
