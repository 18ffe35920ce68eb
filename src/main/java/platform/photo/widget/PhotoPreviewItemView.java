/*
 * Plain ImageView that also carries a PreviewItem, which callers set and read without it changing
 * what is drawn.
 */
package platform.photo.widget;

import android.content.Context;
import android.widget.ImageView;

import platform.photo.model.PreviewItem;

public class PhotoPreviewItemView extends ImageView {

    private PreviewItem item;

    public PhotoPreviewItemView(Context context) {
        super(context);
    }

    public PreviewItem getItem() {
        return item;
    }

    public void setItem(PreviewItem item) {
        this.item = item;
    }
}
