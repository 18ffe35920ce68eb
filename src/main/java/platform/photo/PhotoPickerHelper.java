/*
 * Restores mode, limit and pending output file paths from saved state or, on first launch, from
 * the launching intent. It saves them back so a camera or crop round trip survives the activity
 * being recreated. Camera and crop write into timestamped files in the cache directory.
 * handleResult maps each request code to the next step: cropping in crop mode, returning a single
 * path, or applying the preview's list as the new selection or the final result.
 */
package platform.photo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps the album's select mode and limit, starts the camera and the crop screen, and turns their
 * results and the preview's result into AlbumActivity's selection or return.
 */
public class PhotoPickerHelper {

    public static final String EXTRA_MODE = "bundle_mode";
    public static final String EXTRA_LIMIT = "bundle_limit";
    public static final int MODE_MULTI = 1;
    public static final int MODE_SINGLE = 2;
    public static final int MODE_CROP = 3;

    private static final int REQUEST_CAMERA = 2001;
    private static final int REQUEST_CROP = 2002;
    /**
     * Package-visible so other classes in this package can start the preview with the code
     * handleResult recognises.
     */
    static final int REQUEST_PREVIEW = 2004;
    private static final String KEY_CAMERA_FILE = "bundle_camera_file";
    private static final String KEY_CROP_FILE = "bundle_crop_file";

    private final AlbumActivity activity;
    private int selectMode = MODE_SINGLE;
    private int maxCount = 1;
    private String cameraFile;
    private String cropFile;

    public PhotoPickerHelper(AlbumActivity activity) {
        this.activity = activity;
    }

    public void restoreState(Bundle state) {
        // Saved state wins over the intent so a recreated activity keeps its camera and crop
        // paths; with neither, the defaults of single mode and limit 1 stay.
        Bundle source = state != null ? state : activity.getIntent().getExtras();
        if (source == null) {
            return;
        }
        selectMode = source.getInt(EXTRA_MODE, MODE_SINGLE);
        maxCount = source.getInt(EXTRA_LIMIT, 1);
        cameraFile = source.getString(KEY_CAMERA_FILE);
        cropFile = source.getString(KEY_CROP_FILE);
    }

    public void saveState(Bundle state) {
        state.putInt(EXTRA_MODE, selectMode);
        state.putInt(EXTRA_LIMIT, maxCount);
        state.putString(KEY_CAMERA_FILE, cameraFile);
        state.putString(KEY_CROP_FILE, cropFile);
    }

    public int getSelectMode() {
        return selectMode;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void openCamera() {
        File file = newImageFile("camera");
        // Remembered before launching because, with EXTRA_OUTPUT set, the photo is written to this
        // file rather than returned in the result intent.
        cameraFile = file.getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void cropPhoto(File photo) {
        File file = newImageFile("crop");
        cropFile = file.getPath();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(photo), "image/*");
        intent.putExtra("crop", "true");
        // aspectX and aspectY of 1 ask the crop screen for a square result.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA) {
            // In crop mode the captured file goes through the crop screen first, and its output
            // file is what REQUEST_CROP later returns.
            if (selectMode == MODE_CROP) {
                cropPhoto(new File(cameraFile));
            } else {
                returnPath(cameraFile);
            }
        } else if (requestCode == REQUEST_CROP) {
            returnPath(cropFile);
        } else if (requestCode == REQUEST_PREVIEW && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra(PhotoPreviewActivity.EXTRA_PHOTOS);
            if (paths == null) {
                paths = new ArrayList<>();
            }
            // Mode 1 is the preview's confirm button, 0 its back key.
            if (data.getIntExtra("bundle_preview_result_mode", 0) == 1) {
                activity.returnPhotos(paths);
            } else {
                activity.setSelectedPhotos(paths);
            }
        }
    }

    private void returnPath(String path) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        activity.returnPhotos(paths);
    }

    private File newImageFile(String prefix) {
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        // Names look like camera_<milliseconds>.jpg; the external cache is preferred and the
        // internal one is used when it is unavailable.
        return new File(dir, prefix + "_" + System.currentTimeMillis() + ".jpg");
    }
}
