/*
 * Capture tile for the photo list with a fixed layout, no child views to bind, and itself as its
 * view, holding a PhotoItem through the base class.
 */
package platform.photo.widget;

import android.content.Context;
import android.view.View;

import platform.photo.R;
import platform.photo.model.PhotoItem;

public class CaptureItemView extends BaseListItemView<PhotoItem> {
    public CaptureItemView(Context context) {
        super(context);
    }

    @Override
    protected void bindViews() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.widget_capture_item_view;
    }

    @Override
    public View getView() {
        return this;
    }
}
