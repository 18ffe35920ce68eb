package platform.photo.model;

import android.graphics.drawable.Drawable;

/**
 * A photo shown by the preview pager, with the drawable the album already had for it (or null).
 */
public class PreviewItem {

    public String path;
    public Drawable drawable;

    public static PreviewItem create(String path, Drawable drawable) {
        PreviewItem item = new PreviewItem();
        item.path = path;
        item.drawable = drawable;
        return item;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use only the path, so items differing only in drawable are equal; two
        // null paths are equal.
        return o instanceof PreviewItem && String.valueOf(path).equals(String.valueOf(((PreviewItem) o).path));
    }

    @Override
    public int hashCode() {
        return String.valueOf(path).hashCode();
    }
}
