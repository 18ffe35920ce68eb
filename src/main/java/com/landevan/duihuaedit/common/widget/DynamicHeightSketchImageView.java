/*
 * The aspect flag picks how the view is measured. setAspectUrl turns it on and a resource image
 * turns it off. While it is on and a drawable with a known width is present, onMeasure scales the
 * height to the width.
 */
package com.landevan.duihuaedit.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import me.panpf.sketch.SketchImageView;
import me.panpf.sketch.request.DisplayRequest;

/** A Sketch image view whose height follows the loaded image's aspect when set through setAspectUrl. */
public class DynamicHeightSketchImageView extends SketchImageView {
    private boolean aspect;

    public DynamicHeightSketchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectUrl(String url) {
        aspect = true;
        displayImage(url);
    }

    @Override
    public DisplayRequest displayResourceImage(int resId) {
        aspect = false;
        return super.displayResourceImage(resId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // Falls back to normal measuring when there is no drawable yet or its intrinsic width is 0
        // or less, which also keeps the division below from dividing by zero.
        if (!aspect || drawable == null || drawable.getIntrinsicWidth() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer math: a 300-pixel-wide view showing an 800×600 image gets a height of
        // 300×600/800 = 225.
        setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
    }
}
