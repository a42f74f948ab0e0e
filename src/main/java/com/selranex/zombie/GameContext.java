/*
 * Static slots for the game activity, the two publish channels and the native-ready flag. The
 * activity side fills them through the setters, and the bridges read them through the getters.
 * Nothing here creates a value, so each getter returns null until its setter has run, and the
 * ready flag reads false until it is set.
 */
package com.selranex.zombie;

/**
 * Process-wide holder of the running game activity, its publish channel and the native state,
 * so that the static bridges (CppCallJava, Net, Device) can reach them from any thread.
 */
public class GameContext {
    private static ZombieActivity gameActivity;
    private static IPublishChannel gamePublisher;
    private static IPublishChannelExt gamePublisherExt;
    /**
     * volatile, so a flag set on one thread is seen at once by bridge calls on another thread.
     */
    private static volatile boolean nativeLibraryReady = false;
    private static String notifyToken = "";

    public static ZombieActivity getGameActivity() {
        return gameActivity;
    }

    public static void setGameActivity(ZombieActivity activity) {
        gameActivity = activity;
    }

    public static IPublishChannel getGamePublisher() {
        return gamePublisher;
    }

    public static void setGamePublisher(IPublishChannel publisher) {
        gamePublisher = publisher;
    }

    public static IPublishChannelExt getGamePublisherExt() {
        return gamePublisherExt;
    }

    public static void setGamePublisherExt(IPublishChannelExt publisherExt) {
        gamePublisherExt = publisherExt;
    }

    public static boolean isNativeLibraryReady() {
        return nativeLibraryReady;
    }

    public static void setNativeLibraryReady(boolean ready) {
        nativeLibraryReady = ready;
    }

    public static String getNotifyToken() {
        return notifyToken;
    }
}
