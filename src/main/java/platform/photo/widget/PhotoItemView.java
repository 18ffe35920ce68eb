/*
 * Photo tile for a picker list that shows a PhotoView and a check-mark icon, keeping its own
 * checked flag and single-selection mode. The base constructor inflates the layout and calls
 * bindViews, which looks up both children and sends taps on the check icon to an outside listener
 * with this tile as the source, so the owner decides whether to call setIsChecked.
 */
package platform.photo.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import platform.photo.R;
import platform.photo.model.PhotoItem;

public class PhotoItemView extends BaseListItemView<PhotoItem> implements ItemHolder<PhotoItem> {
    private PhotoView photoView;
    private ImageView checkBox;
    private View.OnClickListener checkedClickListener;
    private boolean single;
    private boolean checked;

    public PhotoView getPhotoView() {
        return photoView;
    }

    public void setSingle(boolean single) {
        this.single = single;
        // Single mode hides the check icon, so no check taps reach the listener.
        checkBox.setVisibility(single ? GONE : VISIBLE);
    }

    public boolean getIsChecked() {
        return checked;
    }

    public void setIsChecked(boolean isChecked) {
        // Skips repeat calls so the icon changes only when the state flips; since a new tile
        // starts unchecked, setIsChecked(false) leaves the icon as the layout set it.
        if (this.checked == isChecked) return;
        this.checked = isChecked;
        checkBox.setImageResource(isChecked ? R.drawable.photo_ic_checked :
                R.drawable.photo_ic_unchecked);

    }

    public void setOnCheckedClickListener(OnClickListener checkedClickListener) {
        this.checkedClickListener = checkedClickListener;
    }

    public PhotoItemView(Context context) {
        super(context);
    }

    @Override
    public void set(PhotoItem item) {
        super.set(item);
    }

    @Override
    protected void bindViews() {
        photoView = (PhotoView) findViewById(R.id.pv);
        // Replaces the photo's params from the layout with full width and zero height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        photoView.setLayoutParams(params);

        checkBox = (ImageView) findViewById(R.id.iv_checked);
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (checkedClickListener != null) {
                    // Passes this tile rather than the tapped icon, so the listener can read its
                    // item and checked state.
                    checkedClickListener.onClick(PhotoItemView.this);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.widget_photo_image_view;
    }

    public Drawable getDrawable() {
        return photoView.getDrawable();
    }

    @Override
    public View getView() {
        return this;
    }
}
