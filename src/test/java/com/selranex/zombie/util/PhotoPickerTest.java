/*
 * Follows PhotoPicker from a native request to a saved JPEG under Robolectric's native graphics,
 * so bitmaps are really encoded and decoded. The paths covered are a storage permission request
 * followed by a gallery pick, a camera capture, and a picker that saves without cropping. Each
 * started activity's result is fed back through ShadowActivity.receiveResult. A crop runs as a
 * real UCropActivity whose finishing result is handed back the same way. assertSaved then polls
 * until native has the saved path and checks that file's type and size, the file named from the
 * two ids, so (12, 0, 3) gives 12_3.jpg and (7, 1) gives 7_1.jpg.
 */
package com.selranex.zombie.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.selranex.zombie.CppCallJava;
import com.selranex.zombie.ShadowNative;
import com.x.wasteland.AppStart;
import com.x.wasteland.WasteLandActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import games.h365.sdk.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhotoPickerTest.ShadowImagesMedia.class)
public class PhotoPickerTest {
    /**
     * Robolectric's own MediaStore.Images.Media shadow answers getBitmap with a blank 100x100
     * bitmap whatever the Uri; this one runs Android's code, which decodes the content resolver's
     * stream.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowImagesMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) {
            // The reflector calls the framework's own static method directly, bypassing this
            // shadow, which would otherwise call itself without end.
            return reflector(MediaReflector.class).getBitmap(cr, url);
        }

        @ForType(MediaStore.Images.Media.class)
        interface MediaReflector {
            @Static
            @Direct
            Bitmap getBitmap(ContentResolver cr, Uri url);
        }
    }

    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    private final PlatformServer server = new PlatformServer();
    private WasteLandActivity activity;
    private ShadowActivity shadow;

    public PhotoPickerTest() throws Exception {
    }

    @Before
    public void setUp() {
        ShadowNative.reset();
        // the device's shared storage is mounted (Robolectric starts with it removed)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = AppStart.launch(server).get();
        shadow = shadowOf(activity);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void uploadAsksPermissionPicksCropsAndHandsPathToNative() throws Exception {
        CppCallJava.onUploadPhoto(12, 0, 3);
        // Runs the work the native call posted to the main thread, which makes the permission
        // request.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(READ, request.requestedPermissions[0]);
        // Granted before the result arrives, so any later permission check made by the picker
        // passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, picked());
        cropAndReturn();

        // The crop turns the 200x120 picked image into a 90x90 JPEG.
        assertSaved("12_3.jpg", 90, 90);
    }

    @Test
    public void cameraPickerCropsAndNoCropPickerSavesAsPicked() throws Exception {
        // With a camera present, showPicturePicker1 starts a capture instead of a gallery pick.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        PhotoPicker.getInstance().showPicturePicker1(7, 1);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes to the Uri it was given, so the test writes the image there and
        // returns no data.
        image(new File(photo.getPath()));
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        cropAndReturn();
        assertSaved("7_1.jpg", 90, 90);

        PhotoPicker.getInstance().showPicturePicker3(7, 2);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(PhotoPicker.CHOOSE_PICTURE2, pick.requestCode);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, picked());
        // This picker skips cropping, so the JPEG keeps the picked 200x120 size.
        assertSaved("7_2.jpg", 200, 120);
    }

    @Test
    public void deniedPermissionAndFailedCropToast() throws Exception {
        CppCallJava.onUploadPhoto(12, 0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // A denial ends the upload with this toast and starts no picker.
        assertEquals("Failed to pick picture due to permission denied.", ShadowToast.getTextOfLatestToast());

        PhotoPicker.getInstance().showPicturePicker2(12, 3);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        File missing = new File(activity.getCacheDir(), "missing.png");
        // Points the crop at a file that does not exist, so UCrop finishes with an error that
        // names its path.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(missing)));
        Intent error = cropAndReturn();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UCrop.getError(error).getMessage().contains(missing.getPath()));
        // The toast shows UCrop's error message as it is.
        assertEquals(UCrop.getError(error).getLocalizedMessage(), ShadowToast.getTextOfLatestToast());
    }

    /** Runs the crop activity the game started and hands its result back; returns that result. */
    private Intent cropAndReturn() {
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // setup runs the crop activity through create, start and resume, and under Robolectric it
        // finishes at once with either the cropped output or an error.
        Activity cropActivity = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        assertTrue(cropActivity.isFinishing());
        Intent result = shadowOf(cropActivity).getResultIntent();
        shadow.receiveResult(crop.intent, shadowOf(cropActivity).getResultCode(), result);
        return result;
    }

    /** The gallery's answer: a picked image of its own. */
    private Intent picked() throws Exception {
        return new Intent().setData(Uri.fromFile(image(new File(activity.getCacheDir(), "pick.png"))));
    }

    /** Writes a 200x120 PNG to file, as the gallery or camera would. */
    private File image(File file) throws Exception {
        // Needed for the camera's output path, whose folders may not exist yet.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(file)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        return file;
    }

    /** Waits for the GL thread to hand the saved path to native, then checks the JPEG there. */
    private void assertSaved(String name, int width, int height) throws Exception {
        String expected = new File(activity.getExternalFilesDir(null), name).getAbsolutePath();
        // Polls for up to 250 rounds of 20 ms, about five seconds, idling the main looper each
        // round so posted work can run.
        for (int i = 0; i < 250 && !expected.equals(ShadowNative.headImagePath); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, ShadowNative.headImagePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header, which gives the mime type and size without decoding pixels.
        options.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(expected)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(width, options.outWidth);
        assertEquals(height, options.outHeight);
    }
}
