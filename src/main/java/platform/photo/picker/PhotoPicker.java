package platform.photo.picker;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import platform.photo.AlbumActivity;
import platform.photo.PhotoPickerHelper;

/**
 * Entry point of the photo picker: opens the album in single-pick mode and hands the picked paths
 * back to the caller's onActivityResult.
 */
public final class PhotoPicker {

    public static final int REQUEST_PICK = 1001;

    public interface PhotoPickerCallback {
        void onPicked(List<String> paths);
    }

    private PhotoPicker() {
    }

    public static void pick(Activity activity) {
        Intent intent = new Intent(activity, AlbumActivity.class);
        // Single mode with a limit of 1 is always used from here.
        intent.putExtra(PhotoPickerHelper.EXTRA_MODE, PhotoPickerHelper.MODE_SINGLE);
        intent.putExtra(PhotoPickerHelper.EXTRA_LIMIT, 1);
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    /** Ignores results of other requests, cancels and empty selections. */
    public static void handleResult(int requestCode, int resultCode, Intent data, PhotoPickerCallback callback) {
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // The album must return its paths under this key. A null or empty list is not passed to
        // the callback.
        List<String> paths = data.getStringArrayListExtra("bundle_photos");
        if (paths != null && !paths.isEmpty()) {
            callback.onPicked(paths);
        }
    }
}
