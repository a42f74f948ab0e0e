/*
 * Acts as the Cocos2d-x host activity for the game. In onCreate it keeps the screen on, marks the
 * native library ready, registers itself with GameContext, records a push-notification click and
 * hides the virtual buttons, then forces portrait; onResume forces portrait again. Results of
 * started activities and permission requests go to the PhotoPicker singleton after the base class
 * handles them. showToast and debugToast let native code show toasts by moving the work onto the
 * UI thread.
 */
package com.selranex.zombie;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.selranex.zombie.util.Device;
import com.selranex.zombie.util.PhotoPicker;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ZombieActivity extends Cocos2dxActivity {

    private static final String TAG = ZombieActivity.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        // GameContext is filled only after super.onCreate returns, so code that reaches this
        // activity through GameContext sees one whose base setup has already run.
        GameContext.setNativeLibraryReady(true);
        GameContext.setGameActivity(this);
        LocalNotificationManager.recordPushClick(this);

        super.hideVirtualButton();
        forcePortrait();
    }

    /**
     * debug toast, 只有测试环境下才出现
     */
    public void debugToast(final String msg) {
        // Device.isDebugMode decides; in other builds the message is dropped without even being
        // logged.
        if (Device.isDebugMode()) {
            showToast(msg);
        }
    }

    /**
     * 强制竖屏
     */
    public void forcePortrait() {
        // Portrait is requested only when the current configuration is landscape; a portrait or
        // undefined orientation leaves the request unchanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 为 JNI 调用提供 classloader
     */
    public ClassLoader getJniClassLoader() {
        Log.d(TAG, "getJniclassLoader");
        return this.getClassLoader();
    }

    /**
     * 隐藏虚拟按键
     */
    public void hideVirtualButtonAndNavigationBar() {
        super.setEnableVirtualButton(false);
        super.hideVirtualButton();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its request code; no filtering happens here.
        PhotoPicker.getInstance().onPhotoActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PhotoPicker.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        forcePortrait();
    }

    /**
     * 显示native toast
     */
    public void showToast(final String showMsg) {
        Log.d(TAG, "showToast: " + showMsg);
        // runOnUiThread lets callers on the GL or network threads show a toast, since a Toast must
        // be created on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ZombieActivity.this, showMsg, Toast.LENGTH_LONG).show();
            }
        });
    }



}
