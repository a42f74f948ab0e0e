/*
 * Keeps a large set of static entry points covering toasts, orders, payment, social sharing, event
 * tracking, rewards and a like button, and every one of them does nothing. Each method with a
 * return value answers a fixed constant. The boolean queries give false and the one string query
 * gives null, so callers always see not logged in, not granted and no like pressed. Nothing here
 * holds state or reaches other classes, so calls may come in any order from any thread, and
 * argument values, including null, have no effect.
 */
package com.selranex.zombie;

import android.content.Context;

public class CppCallJavaDeprecated {
    /**
     * There are two overloads, one taking a message string and one an int, and both ignore their
     * argument.
     */
    public static void showToast(String msg) {
    }

    public static void showToast(int i) {
    }

    public static void alOrder_open_w(String str) {
    }

    public static void alOrder_open_m(String str) {
    }

    public static void alOrder_cmd(String str, String str2) {
    }

    public static void appInvite(String str) {
    }

    public static void callPayInit() {
    }

    public static void callBuyGold(String str, String str2, String str3) {
    }

    public static void onConsumeCallback(String s, int i) {
    }

    /**
     * Always false, so any caller that checks the result treats login as not done; isLogin below
     * gives the same answer.
     */
    public static boolean Login() {
        return false;
    }

    public static void callFacebookLogout() {
    }

    public static boolean isLogin() {
        return false;
    }

    public static void checkIsGameFans_FB() {
    }

    public static void showFansWall() {
    }

    /**
     * The posting and feed dialog hooks here take their strings and return without acting on them.
     */
    public static void facebookPostMethod(String str, String str2, String str3, String str4, String str5, String str6) {
    }

    public static void publishFeedDialog(String str, String str2, String str3, String str4, String str5, int i, String str6) {
    }

    public static void rePublishFeedDialog() {
    }

    /**
     * Reports every permission name as not granted.
     */
    public static boolean facebookHasGranted(String str) {
        return false;
    }

    public static void appEventGiftPackage(String str, String str2, int i, int i2, int i3) {
    }

    public static void appEventException(String str, String str2, String str3, String str4) {
    }

    public static void appEventSdCardUnAvable(String str) {
    }

    public static void appEventLevelUp(int i) {
    }

    public static void appEventCityEffect(int i, int i2) {
    }

    public static void appEventAllianceHonorExchange(String str, int i, int i2, int i3, int i4) {
    }

    public static void appEventHireWorker(int i, int i2) {
    }

    public static void appEventAllianceScoreUsage(String str, int i, int i2) {
    }

    public static void appEventShareLog(String str, int i, int i2, String str2) {
    }

    public static void appEventSpeedUp(int i, int i2, int i3, int i4) {
    }

    public static void appEventPushLotteryResult(int i) {
    }

    public static void appEventFBEntrance(String str) {
    }

    public static void fbEventCompletedRegistration() {
    }

    public static void fbEventAchievedLevel(int i) {
    }

    public static void fbEventCompletedTutorial() {
    }

    public static void fbEventPurchase(String str, String str2) {
    }

    /**
     * Takes nine arguments and ignores all of them.
     */
    public static void appPurchaseItem(int i, int i2, int i3, int i4, String str, int i5, int i6, int i7, String str2) {
    }

    public static void getFriendsList() {
    }

    public static void getAppRequestList() {
    }

    /**
     * Returns null rather than an empty string, so callers must null-check before using the id.
     */
    public static String getAppsFlyerUID() {
        return null;
    }

    public static void joinAllianceTip_open(String str) {
    }

    public static void joinAllianceTip_join(String str) {
    }

    public static void joinAllianceTip_close(String str) {
    }

    public static void loadIAPInfo(String str) {
    }

    /**
     * Behaves like loadIAPInfo: accepts the string and does nothing.
     */
    public static void loadIAPInfoJNI(String str) {
    }

    public static void requestForMeInfo() {
    }

    private static void makeRequestMe() {
    }

    public static void recordCmd(String str) {
    }

    public static void EvaluationSuggestion_ok(String str) {
    }

    public static void EvaluationSuggestion_cancle(String str) {
    }

    public static void Evaluation_ok(String str) {
    }

    public static void Evaluation_cancle(String str) {
    }

    /**
     * None of the loading-scene and network event hooks below record their events anywhere.
     */
    public static void addEvent_LoadingScene_Enter() {
    }

    public static void addEvent_LoadingScene_Exit() {
    }

    public static void addEvent_LoadingScene_init() {
    }

    public static void addEvent_NET_startConnect() {
    }

    public static void addEvent_NET_connected() {
    }

    public static void addEvent_NET_onGetServerListBegin() {
    }

    public static void addEvent_NET_onGetServerStatusFailed() {
    }

    public static void addEvent_NET_onGetServerList_serverInfo_err() {
    }

    public static void addEvent_NET_loginFail() {
    }

    public static void addEvent_NET_connectionLost() {
    }

    public static void SharePhotos(String str, String str2) {
    }

    public static void ShareMessage(String str, String str2, String str3, String str4) {
    }

    /**
     * The advertising hooks below accept their tag strings and discard them.
     */
    public static void Advertising_mail(String str) {
    }

    public static void Advertising_click(String str, String str2) {
    }

    public static void Advertising_task(String str) {
    }

    public static void Advertising_store(String str) {
    }

    public static void Advertising_allience(String str) {
    }

    public static void Advertising_setting(String str) {
    }

    /**
     * The reward hooks for both seven-day series below do nothing with their arguments.
     */
    public static void newplayer_7rwd(String str, String str2) {
    }

    public static void newPlayer_7rwd_pop(String str) {
    }

    public static void newPlayer_7rwd_click(String str) {
    }

    public static void loginDay_7rwd(String str, String str2) {
    }

    public static void loginDay_7rwd_pop(String str) {
    }

    public static void loginDay_7rwd_click(String str) {
    }

    public static void questStageRd_pop(String str) {
    }

    public static void questStageRd_click(String str) {
    }

    public static void showLike() {
    }

    public static void hideLike() {
    }

    /**
     * Always false, so a press is never reported.
     */
    public static boolean pressLikeButton() {
        return false;
    }

    /**
     * Accepts a Context but keeps no reference to it, so passing an activity does not retain it.
     */
    public static void createLikeButton(Context context) {
    }

    public static void inviteFriends() {
    }

    public static void facebookPostAction(String str, String str2, String str3) {
    }

    public static void fbMessagerShare(String str) {
    }

    public static void fbShareUrl(String str, String str2) {
    }

    /**
     * Last of the sharing hooks; like the others, it takes its five strings and does nothing.
     */
    public static void fbShareBattleReportScreenShot(String str, String str2, String str3, String str4, String str5) {
    }
}
