/*
 * Gets a head image for the game from the camera or the gallery, saves it as a JPEG in the app's
 * external files directory and passes the saved path to native code on the GL thread. A show
 * method records gameUid and index in static fields and starts an activity. The hosting activity
 * must forward onActivityResult and onRequestPermissionsResult here, and the handlers then save
 * the image under the name gameUid_index.jpg. The camera and showPicturePicker2 routes go through
 * a UCrop square crop and come back under UCrop.REQUEST_CROP. showPicturePicker3 saves the picked
 * image without cropping. One shared instance is obtained through getInstance.
 */
package com.selranex.zombie.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.selranex.zombie.GameContext;
import com.selranex.zombie.Native;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoPicker {
    private static final String TAG = PhotoPicker.class.getName();
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * These request codes decide which branch of onPhotoActivityResult or
     * onRequestPermissionsResult handles a result, so they must differ from the other codes the
     * activity uses.
     */
    public static final int PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 60000;
    public static final int TAKE_PICTURE = 72000;
    public static final int CHOOSE_PICTURE = 72001;
    public static final int CLIP_TAKEN_PICTURE = 72002;
    public static final int CLIP_CHOOSED_PICTURE = 720003;

    public static final int CHOOSE_PICTURE2 = 72004;
    public static final int HANDLER_SHOW_DIALOG = 1;
    public static final int HANDLER_SHOW_EDITBOX_DIALOG = 2;
    public static final int HANDLER_SHOW_TOAST = 71001;
    public static final int HADNLER_GET_APKCODE = 66666;
    public static final int HADNLER_RESET_FRONTIMAGE = 99999;
    public static final int HADNLER_GET_SUBSCRIBERID = 77777;

    /**
     * File that saveImg falls back to when the result intent has no extras.
     */
    private String croppedImagePath = null;

    private static PhotoPicker instance = null;
    /**
     * Static, so the values set by a show method are still there when the result arrives; gameUid
     * 42 and index 3 give the file name "42_3.jpg". A later call to any show method replaces them.
     */
    private static int gameUid = -1;
    private static int index = -1;

    public static PhotoPicker getInstance() {
        if (instance == null) {
            instance = new PhotoPicker();
        }

        return instance;
    }

    /**
     * When storage is not mounted, savePhotoToSDCard writes nothing and returns "".
     */
    public boolean checkSDCardAvailable() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public void onPhotoActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onPhotoActivityResult", "resultCode:" + resultCode + ",requestCode:" + requestCode);
        // Only RESULT_OK is handled, besides UCrop's error code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case UCrop.REQUEST_CROP: {
                    // UCrop returns the URI of its output file; saveImgByUri decodes that file and
                    // saves it again under the gameUid_index name.
                    final Uri resultUri = UCrop.getOutput(data);
                    saveImgByUri(resultUri);
                    break;
                }
                case CHOOSE_PICTURE: {
                    if (data == null) {
                        return;
                    }
                    final Uri originUri = data.getData();
                    Log.d("onPhotoActivityResult", "Uri: " + originUri);
                    if (originUri != null) {
                        // A picked gallery image goes through the crop step before it is saved.
                        startPhotoZoom(originUri, CLIP_CHOOSED_PICTURE);
                    }
                    break;
                }
                case CLIP_CHOOSED_PICTURE:
                    // Before KitKat the crop result is read from the bitmap extra; from KitKat on,
                    // a data URI is preferred and the extra is only a fallback.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        saveImg(data);
                    } else {
                        Uri uri = data.getData();
                        if (uri == null) {
                            saveImg(data);
                        } else {
                            saveImgByUri(uri);
                        }
                    }
                    break;
                case TAKE_PICTURE:
                    // The camera wrote to this fixed path, given as EXTRA_OUTPUT in
                    // showPicturePicker1, so the returned intent is not needed here.
                    final Uri originUri = Uri.fromFile(new File(GameContext.getGameActivity().getExternalFilesDir(null) + File.separator + "image.jpg"));
                    startPhotoZoom(originUri, CLIP_TAKEN_PICTURE);
                    break;
                case CLIP_TAKEN_PICTURE: {
                    if (data == null) {
                        return;
                    }
                    saveImg(data);
                    break;
                }
                // Result of showPicturePicker3: the picked URI is saved as is, with no crop.
                case CHOOSE_PICTURE2: {
                    if (data == null) {
                        return;
                    }
                    Uri imageUri = data.getData();
                    if (imageUri == null) {
                        return;
                    }
                    saveImgByUri(imageUri);
                    break;
                }
                default:
                    break;
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // Shows UCrop's error message as a toast.
            final Throwable cropError = UCrop.getError(data);
            GameContext.getGameActivity().showToast(cropError.getLocalizedMessage());
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_READ_EXTERNAL_STORAGE:
                // A request that is interrupted returns an empty grantResults, which is treated as
                // a denial. On a grant, the picker opens again with the gameUid and index stored
                // earlier.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showPicturePicker2(gameUid, index);
                } else {
                    GameContext.getGameActivity().showToast("Failed to pick picture due to permission denied.");
                }
                break;
            default:
                break;
        }
    }

    public void saveImg(Intent data) {
        Bundle extras = data.getExtras();
        Log.d(TAG, "进入裁剪完图片之后保存图片");
        File file = null;
        if (extras != null) {
            // Reads the bitmap from the "data" extra and writes it at full quality through
            // savePhotoToSDCard.
            Bitmap bmap = data.getParcelableExtra("data");
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
            String savedir = GameContext.getGameActivity().getExternalFilesDir(null) + File.separator;
            String savepath = savePhotoToSDCard(bmap, savedir, gameUid + "_" + index);
            file = new File(savepath);
        } else {
            // no bitmap in the extras, fall back to the cropped image file
            File croppedFile = new File(croppedImagePath);
            if (croppedFile.exists()) {
                file = croppedFile;
            }
        }

        // The path is sent only when a file exists. runOnGLThread queues the native call so it
        // runs on the game's GL thread, not the UI thread.
        if (file.exists()) {
            final String absolutePath = file.getAbsolutePath();
            GameContext.getGameActivity().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Native.nativeSendHeadImgUrl(absolutePath);
                }
            });
        }
    }

    public void saveImgByUri(Uri uri) {
        try {
            // Decodes the whole image at the URI. Any failure, such as a missing file or an image
            // that can't be decoded, is caught below and shown to the user as a toast.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(GameContext.getGameActivity().getContentResolver(),
                    uri);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 0, bos);
            // No trailing separator is needed here, because savePhotoToSDCard joins the parts with
            // File(parent, child).
            String savedir = GameContext.getGameActivity().getExternalFilesDir(null).getAbsolutePath();
            String savepath = savePhotoToSDCard(bitmap, savedir, gameUid + "_" + index);
            final File file = new File(savepath);
            Log.d("saveImg", "saveImg Width:" + bitmap.getWidth() + "Height:" + bitmap.getHeight());
            if (file.exists()) {
                final String absolutePath = file.getAbsolutePath();
                GameContext.getGameActivity().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Native.nativeSendHeadImgUrl(absolutePath);
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "saveImgByUri failed", e);
            GameContext.getGameActivity().showToast("Failed to pick picture.");
        }
    }

    public String savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
        String result = "";
        if (checkSDCardAvailable()) {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A fixed name per gameUid and index, so a new picture for the same pair replaces the
            // old file.
            File photoFile = new File(path, photoName + ".jpg");
            // The path is returned even when the write fails and the file is deleted below, so
            // callers check file.exists() instead of trusting this string.
            result = photoFile.getAbsolutePath();
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(photoFile);
                if (photoBitmap != null) {
                    // Quality 100, and the stream is flushed only when compress reports success.
                    if (photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
                        fileOutputStream.flush();
                    }
                }
            } catch (FileNotFoundException e) {
                photoFile.delete();
                e.printStackTrace();
            } catch (IOException e) {
                photoFile.delete();
                e.printStackTrace();
            } finally {
                try {
                    fileOutputStream.close();
                } catch (Throwable t) {
                }
            }
        }
        return result;
    }

    public void showPicturePicker1(int gameUid, int index) {
        // Without a camera this goes straight to the gallery picker.
        if (GameContext.getGameActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Log.d(TAG, "添加相机权限之后，如果支持相机功能");
            PhotoPicker.gameUid = gameUid;
            PhotoPicker.index = index;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera saves its full image to image.jpg in the external files directory, where
            // the TAKE_PICTURE branch looks for it.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(GameContext.getGameActivity().getExternalFilesDir(null) + File.separator, "image.jpg")));
            GameContext.getGameActivity().startActivityForResult(intent, PhotoPicker.TAKE_PICTURE);
        } else {
            showPicturePicker2(gameUid, index);
        }
    }

    public void showPicturePicker2(int gameUid, int index) {
        PhotoPicker.gameUid = gameUid;
        PhotoPicker.index = index;
        Intent intent = null;
        // ACTION_PICK on the media store from KitKat on, and ACTION_GET_CONTENT before it; both
        // are limited to images by setType.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.v("showPicturePicker2", "SDK_INT0:" + Build.VERSION.SDK_INT);
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            Log.v("showPicturePicker2", "SDK_INT1:" + Build.VERSION.SDK_INT);
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        }
        intent.setType(PhotoPicker.IMAGE_UNSPECIFIED);
        // CHOOSE_PICTURE sends the picked image through the crop step in onPhotoActivityResult.
        GameContext.getGameActivity().startActivityForResult(intent, PhotoPicker.CHOOSE_PICTURE);
    }

    public void showPicturePicker3(int gameUid, int index) {
        PhotoPicker.gameUid = gameUid;
        PhotoPicker.index = index;
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        }
        intent.setType(PhotoPicker.IMAGE_UNSPECIFIED);
        // CHOOSE_PICTURE2 skips cropping and saves the picked image directly.
        GameContext.getGameActivity().startActivityForResult(intent, PhotoPicker.CHOOSE_PICTURE2);
    }

    public void showPicturePickerWithPermissionRequest(int gameUid, int index) {
        PhotoPicker.gameUid = gameUid;
        PhotoPicker.index = index;
        // Runtime permissions exist from API 23; when the permission is missing, the picker is
        // opened later from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (GameContext.getGameActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                GameContext.getGameActivity().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_READ_EXTERNAL_STORAGE);
            } else {
                showPicturePicker2(gameUid, index);
            }
        } else {
            showPicturePicker2(gameUid, index);
        }
    }

    public void startPhotoZoom(Uri uri, int type) {
        // Crops to a 1:1 square of at most 90×90 pixels into a fixed cache file, which is
        // overwritten each time. type does not change anything here, since UCrop returns its
        // result under UCrop.REQUEST_CROP.
        UCrop.of(uri, Uri.fromFile(new File(GameContext.getGameActivity().getCacheDir(), "cropped_image")))
                .withAspectRatio(1, 1)
                .withMaxResultSize(90, 90)
                .start(GameContext.getGameActivity());
    }
}
