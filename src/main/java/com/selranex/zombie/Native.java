/*
 * Static native methods that JNI resolves against the game library once it is loaded; calling one
 * before that throws UnsatisfiedLinkError. No Java state is kept here: every value comes from the
 * native side or goes to it.
 */
package com.selranex.zombie;

/**
 * JNI entry points implemented by the native game library.
 */
public class Native {
    public static native void postNotification(String name);

    public static native void nativeSetPlatformTokenAndUid(String token, String uid);

    public static native String nativeGetPlatformToken();

    public static native String nativeGetPlatformUid();

    public static native String nativeGetUID();

    public static native int nativeGetServerId();

    public static native String nativeGetServerName();

    public static native String nativeGetNickname();

    public static native int nativeGetLevel();

    public static native String nativeGetProductIcon(String productId);

    public static native void nativeSendHeadImgUrl(String path);

    public static native void nativePurgeCachedData();
}
