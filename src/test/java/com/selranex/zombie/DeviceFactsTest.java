/*
 * Robolectric tests for the app, device, network, locale and storage facts the game reads through
 * CppCallJava, and for the Device info helpers, device id persistence and OAIDUtil. Process-wide
 * state is reset around each test: DeviceId's static cache before, and the default locale, the
 * shadow OAID and the server after, so one test's values never reach the next.
 */
package com.selranex.zombie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.evsanor.utils.OAIDUtil;
import com.selranex.zombie.util.Device;
import com.selranex.zombie.util.DeviceId;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.x.wasteland.AppStart;
import com.x.wasteland.WasteLandActivity;

import games.h365.sdk.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVMRuntime;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {
    private final PlatformServer server = new PlatformServer();
    private final Locale locale = Locale.getDefault();
    private WasteLandActivity activity;

    public DeviceFactsTest() throws Exception {
    }

    @Before
    public void launch() {
        // DeviceId keeps a loaded flag and the id read from its file in static fields; clearing
        // both makes every test read the id afresh.
        ReflectionHelpers.setStaticField(DeviceId.class, "DEVICE_ID_FILE_ALREADY_LOADED", false);
        ReflectionHelpers.setStaticField(DeviceId.class, "DEVICE_ID_FROM_FILE", null);
        activity = AppStart.launch(server).get();
    }

    @After
    public void stop() {
        Locale.setDefault(locale);
        MdidSdkHelper.deviceOaid = null;
        server.stop();
    }

    @Test
    public void appAndDeviceFacts() {
        assertEquals("3.3.32", CppCallJava.getAppVersionName());
        assertEquals("30332", CppCallJava.getAppVersionCode());
        assertEquals(activity.getPackageName(), CppCallJava.getApplicationId());
        assertEquals("Android", CppCallJava.getChannel());
        assertEquals(Build.MODEL, CppCallJava.getDeviceModel());
        // Only the prefix is checked: model, then the SDK level the tests run on.
        assertTrue(CppCallJava.getHandSetInfo().startsWith("Model:" + Build.MODEL + ",SDKVersion:35,"));
        // With no publish channel, login or push token set up, these return empty strings and
        // guest is false.
        assertEquals("", CppCallJava.getPublishChannelSDKInfo());
        assertEquals("", CppCallJava.getLoginAttachment());
        assertFalse(CppCallJava.isPlatformGuest());
        assertEquals("", CppCallJava.getNotifyToken());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", CppCallJava.getAndroidId());

        // Robolectric starts with an active mobile network; without one the answers are -1/false.
        assertEquals(ConnectivityManager.TYPE_MOBILE, CppCallJava.getNetWorkType());
        assertTrue(CppCallJava.isDeviceNetworkAvailable());
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(-1, CppCallJava.getNetWorkType());
        assertFalse(CppCallJava.isDeviceNetworkAvailable());

        // The ABIs are joined with semicolons in the order Build reports them.
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a", "armeabi-v7a"});
        assertEquals("arm64-v8a;armeabi-v7a", CppCallJava.getCPUABIs());
        // The answer follows the VM runtime and not the ABI list, since 32bit is returned while
        // arm64-v8a is still listed first.
        ShadowVMRuntime.setIs64Bit(true);
        assertEquals("64bit", CppCallJava.getProcessBit());
        ShadowVMRuntime.setIs64Bit(false);
        assertEquals("32bit", CppCallJava.getProcessBit());
        // The priority is applied to the calling thread, which is read back through its own thread
        // id.
        CppCallJava.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
        assertEquals(Process.THREAD_PRIORITY_DISPLAY, Process.getThreadPriority(Process.myTid()));

        // getDeviceInfo returns an ISFSObject keyed by model, os_version and screen_w, the last
        // being the display width in pixels.
        ISFSObject info = Device.getDeviceInfo(activity);
        assertEquals(Build.MODEL, info.getUtfString("model"));
        assertEquals(Build.VERSION.RELEASE, info.getUtfString("os_version"));
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, (int) info.getInt("screen_w"));
        // getDeviceInfos builds one string: the model first, then ",os:", and later "|App-ver:"
        // with the version name and "|lang:".
        String infos = Device.getDeviceInfos(activity);
        assertTrue(infos, infos.startsWith(Build.MODEL + ",os:"));
        assertTrue(infos, infos.contains("|App-ver:3.3.32|lang:"));
    }

    @Test
    public void languageMappingAndDeviceIdRestore() throws Exception {
        // Chinese is mapped by script or region: zh-CN and zh-Hans-CN both give zh-Hans, zh-TW
        // gives zh-Hant, while en-US gives plain en.
        Locale.setDefault(new Locale("zh", "CN"));
        assertEquals("zh-Hans", CppCallJava.getLanguage());
        Locale.setDefault(Locale.forLanguageTag("zh-Hans-CN"));
        assertEquals("zh-Hans", CppCallJava.getLanguage());
        Locale.setDefault(new Locale("zh", "TW"));
        assertEquals("zh-Hant", CppCallJava.getLanguage());
        assertEquals("TW", CppCallJava.getLocalCountry());
        Locale.setDefault(Locale.US);
        assertEquals("en", CppCallJava.getLanguage());

        // Made once and kept (the user has not let the app write system settings); restored from
        // the file when the preferences are cleared.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        // The id is 32 lowercase hex digits, a comma, then more text, and a second call returns
        // the same id.
        String id = CppCallJava.getDeviceId();
        assertTrue(id, id.matches("[0-9a-f]{32},.*"));
        assertEquals(id, CppCallJava.getDeviceId());
        SharedPreferences prefs = activity.getSharedPreferences("simmanor_prefs", Context.MODE_PRIVATE);
        // commit() clears at once, so the next getDeviceId has to restore the id from the file and
        // write it back to the preferences.
        prefs.edit().clear().commit();
        assertEquals(id, CppCallJava.getDeviceId());
        assertEquals(id, prefs.getString("deviceId", null));

        // Preferences that disagree with the file win, and the file is rewritten.
        prefs.edit().putString("deviceId", "other-id").commit();
        assertEquals("other-id", CppCallJava.getDeviceId());
        // The external file under this fixed name holds the id as raw bytes and has been rewritten
        // with the preferences' value.
        File file = new File(activity.getExternalFilesDir(null), "3723b4362d77b88ed88fd9a2b8b3392a");
        assertEquals("other-id", new String(Files.readAllBytes(file.toPath())));
        // No copy goes to system settings, since writing them was refused above.
        assertNull(Settings.System.getString(activity.getContentResolver(), "deviceId"));
    }

    @Test
    public void deviceIdIsMadeWhenPreferencesCannotBeSaved() throws Exception {
        // A folder stands where the preferences file and its backup go, so no commit succeeds.
        File prefsFile = activity.getSharedPreferencesPath("simmanor_prefs");
        assertTrue(new File(prefsFile, "in-the-way").mkdirs());
        assertTrue(new File(prefsFile.getPath() + ".bak").mkdirs());
        // A well-formed id is still returned and the external file still holds it, so the file
        // write does not depend on a successful preferences commit.
        String id = CppCallJava.getDeviceId();
        assertTrue(id, id.matches("[0-9a-f]{32},.*"));
        File file = new File(activity.getExternalFilesDir(null), "3723b4362d77b88ed88fd9a2b8b3392a");
        assertEquals(id, new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void hasEnoughSpaceComparesFreeBytes() {
        // 100 available blocks of 4096 bytes.
        ShadowStatFs.registerStats(activity.getCacheDir(), 1000, 200, 100);
        assertTrue(CppCallJava.hasEnoughSpace(409600));
        assertFalse(CppCallJava.hasEnoughSpace(409601));
    }

    @Test
    public void sharedPrefRoundTrip() {
        // An unset key reads as an empty string, not null, and a set value reads back at once.
        assertEquals("", CppCallJava.getSharedPref("lastServer"));
        CppCallJava.setSharedPref("lastServer", "s7");
        assertEquals("s7", CppCallJava.getSharedPref("lastServer"));
    }

    @Test
    public void oaidFromIdentifierService() {
        // OAIDUtil reports the value MdidSdkHelper gives; of the three values set below only the
        // first comes back, and the other two both give null.
        OAIDUtil.preInit(activity);
        MdidSdkHelper.deviceOaid = "3f2a9c1e-0b7d-4e55-9a1b-c2d4e6f80a11";
        assertEquals("3f2a9c1e-0b7d-4e55-9a1b-c2d4e6f80a11", OAIDUtil.get(activity));
        MdidSdkHelper.deviceOaid = "00000000-0000-0000-0000-000000000000";
        assertNull(OAIDUtil.get(activity));
        MdidSdkHelper.deviceOaid = null;
        assertNull(OAIDUtil.get(activity));
    }
}
