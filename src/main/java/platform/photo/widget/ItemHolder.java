/*
 * Binds an item of type T to a view and reads it back.
 */
package platform.photo.widget;

import android.view.View;

public interface ItemHolder<T> {
    T get();

    void set(T item);

    View getView();
}
