/*
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib.Cocos2dxActivity). The engine
 * and its GL renderer are not part of this project: this plain activity only keeps the members
 * that the game's Java side calls, and runs GL-thread work on one background thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
    private static final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "GLThread"));
    private boolean enableVirtualButton = false;

    public void setEnableVirtualButton(boolean value) {
        enableVirtualButton = value;
    }

    /**
     * Hides the navigation and status bars (immersive) unless virtual buttons were enabled.
     */
    public void hideVirtualButton() {
        if (enableVirtualButton) {
            return;
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void runOnGLThread(Runnable runnable) {
        glThread.execute(runnable);
    }
}
