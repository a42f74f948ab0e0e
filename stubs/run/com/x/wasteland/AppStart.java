/*
 * The start: runs the app under Robolectric as Android's launcher does (application, then the
 * launcher activity), with the platform backend's stand-in started on this machine and the
 * manifest's URL settings pointed at it, waits for the SDK's start-up work and prints what the
 * app did and shows. Run: mvn -q test -Dtest=AppStart
 */
package com.x.wasteland;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.selranex.zombie.CppCallJava;
import com.selranex.zombie.GameContext;

import games.h365.sdk.PlatformServer;
import games.h365.sdk.floatballwidget.FloatBallManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Points the manifest's optional URL settings at the stand-in, then launches the game. */
    public static ActivityController<WasteLandActivity> launch(PlatformServer server) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        metaData.putString("DOMAIN_CONFIG_URL", server.domainConfigUrl());
        metaData.putString("SDK_CONFIG_URL", server.sdkConfigUrl());
        metaData.putString("EVENT_RECORD_DOMAIN_URL", server.eventRecordUrl());
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(WasteLandActivity.class, launcher).setup();
    }

    /**
     * Waits up to ten seconds for background work, running what it posts to the main looper
     * (whose clock moves on 50 ms each round, so delayed posts come due).
     */
    public static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static View floatBall(WasteLandActivity activity) {
        return activity.getWindow().getDecorView().findViewWithTag(FloatBallManager.VIEW_TAG_BALL);
    }

    @Test
    public void start() throws Exception {
        PlatformServer server = new PlatformServer();
        try {
            WasteLandActivity activity = launch(server).get();
            await("the float ball", () -> floatBall(activity) != null);
            System.out.println("== WasteLand started under Robolectric ==");
            System.out.println("application: " + activity.getApplication().getClass().getName());
            System.out.println("activity: " + GameContext.getGameActivity().getClass().getName()
                    + ", channel " + CppCallJava.getPublishChannel() + ", version " + CppCallJava.getAppVersionName());
            System.out.println("screen kept on: "
                    + ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0)
                    + ", system UI flags: 0x" + Integer.toHexString(activity.getWindow().getDecorView().getSystemUiVisibility()));
            System.out.println("float ball shown: " + (floatBall(activity).getVisibility() == View.VISIBLE));
            System.out.println("platform backend stand-in at " + server.base() + " received:");
            for (String request : server.requests) {
                System.out.println("  " + request);
            }
        } finally {
            server.stop();
        }
    }
}
