/*
 * Stand-in for the native game library's side of com.selranex.zombie.net.Net (a Robolectric
 * shadow): CCArray/CCDictionary handles are Java Lists/Maps kept in a registry, and what the game
 * receives (connection modes, responses as Maps with nested Lists/Maps) is recorded.
 */
package com.selranex.zombie.net;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

@Implements(Net.class)
public class ShadowNet {
    public static final List<String> connectModes = new CopyOnWriteArrayList<>();
    public static final List<Map<String, Object>> responses = new CopyOnWriteArrayList<>();
    private static final Map<Long, Object> objects = new ConcurrentHashMap<>();
    private static final AtomicLong nextHandle = new AtomicLong(1);

    public static void reset() {
        connectModes.clear();
        responses.clear();
        objects.clear();
    }

    private static long register(Object object) {
        long handle = nextHandle.getAndIncrement();
        objects.put(handle, object);
        return handle;
    }

    /**
     * An unknown handle would crash the native side; here it throws.
     */
    @SuppressWarnings("unchecked")
    private static <T> T resolve(long handle, Class<T> type) {
        Object object = objects.get(handle);
        if (!type.isInstance(object)) {
            throw new IllegalArgumentException("No " + type.getSimpleName() + " for handle " + handle);
        }
        return (T) object;
    }

    @Implementation
    protected static long nativeCCArray() {
        return register(new ArrayList<Object>());
    }

    @Implementation
    protected static long nativeCCDictionary() {
        return register(new LinkedHashMap<String, Object>());
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected static void nativeAddStringToCCArray(long array, String value) {
        resolve(array, List.class).add(value);
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected static void nativeAddCCObjectToCCArray(long array, long object) {
        resolve(array, List.class).add(resolve(object, Object.class));
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected static void nativeAddStringToCCDictionary(long dictionary, String key, String value) {
        resolve(dictionary, Map.class).put(key, value);
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected static void nativeAddCCObjectToCCDictionary(long dictionary, String key, long object) {
        resolve(dictionary, Map.class).put(key, resolve(object, Object.class));
    }

    @Implementation
    protected static void nativeConnectMode(String mode) {
        connectModes.add(mode);
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected static void nativeOnResponse(long pointer) {
        responses.add(resolve(pointer, Map.class));
    }
}
