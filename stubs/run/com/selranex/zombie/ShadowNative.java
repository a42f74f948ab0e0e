/*
 * Stand-in for the native game library's side of com.selranex.zombie.Native (a Robolectric
 * shadow): it keeps what the game is handed and answers what a caller has set.
 */
package com.selranex.zombie;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(Native.class)
public class ShadowNative {
    public static final List<String> notifications = new CopyOnWriteArrayList<>();
    public static volatile String platformToken;
    public static volatile String platformUid;
    public static volatile String headImagePath;
    public static volatile int purgeCount;

    public static volatile String uid = "";
    public static volatile int serverId;
    public static volatile String serverName = "";
    public static volatile String nickname = "";
    public static volatile int level;
    public static volatile String productIcon = "";

    public static void reset() {
        notifications.clear();
        platformToken = null;
        platformUid = null;
        headImagePath = null;
        purgeCount = 0;
        uid = "";
        serverId = 0;
        serverName = "";
        nickname = "";
        level = 0;
        productIcon = "";
    }

    @Implementation
    protected static void postNotification(String name) {
        notifications.add(name);
    }

    @Implementation
    protected static void nativeSetPlatformTokenAndUid(String token, String uid) {
        platformToken = token;
        platformUid = uid;
    }

    @Implementation
    protected static String nativeGetPlatformToken() {
        return platformToken;
    }

    @Implementation
    protected static String nativeGetPlatformUid() {
        return platformUid;
    }

    @Implementation
    protected static String nativeGetUID() {
        return uid;
    }

    @Implementation
    protected static int nativeGetServerId() {
        return serverId;
    }

    @Implementation
    protected static String nativeGetServerName() {
        return serverName;
    }

    @Implementation
    protected static String nativeGetNickname() {
        return nickname;
    }

    @Implementation
    protected static int nativeGetLevel() {
        return level;
    }

    @Implementation
    protected static String nativeGetProductIcon(String productId) {
        return productIcon;
    }

    @Implementation
    protected static void nativeSendHeadImgUrl(String path) {
        headImagePath = path;
    }

    @Implementation
    protected static void nativePurgeCachedData() {
        purgeCount++;
    }
}
