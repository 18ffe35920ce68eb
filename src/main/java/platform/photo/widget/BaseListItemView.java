/*
 * Abstract frame-layout base for list item views that holds one item of type T, inflates the
 * subclass's layout into itself and then lets the subclass bind child views.
 */
package platform.photo.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public abstract class BaseListItemView<T> extends FrameLayout implements LayoutProvider, ItemHolder<T> {

    protected T item;

    public BaseListItemView(Context context) {
        super(context);
        // Runs during construction, so subclass getLayoutId and bindViews execute before subclass
        // constructors and field initializers.
        inflateLayout();
    }

    @Override
    public T get() {
        return item;
    }

    @Override
    public void set(T item) {
        this.item = item;

    }

    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this);
        bindViews();
    }

    // Called once the layout has been inflated into this view.
    protected abstract void bindViews();
}
