package platform.photo.model;

import android.database.Cursor;
import android.provider.MediaStore;

/**
 * One image row of the media store; two items are the same photo when their paths match.
 */
public class PhotoItem {

    /**
     * Only the DATA column is queried; fromCursor throws if it is absent.
     */
    public static final String[] PROJECTION = {MediaStore.Images.Media.DATA};

    public String path;

    public static PhotoItem fromCursor(Cursor cursor) {
        PhotoItem item = new PhotoItem();
        item.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        return item;
    }

    @Override
    public boolean equals(Object o) {
        // String.valueOf makes two null paths equal and keeps hashCode consistent with equals.
        return o instanceof PhotoItem && String.valueOf(path).equals(String.valueOf(((PhotoItem) o).path));
    }

    @Override
    public int hashCode() {
        return String.valueOf(path).hashCode();
    }
}
