/*
 * Callback types for list item events; clicks report the item view.
 */
package platform.photo.adapter;

import platform.photo.widget.BaseListItemView;

public interface ItemEvents {

    interface ItemClickListener<T> {
        void onItemClick(BaseListItemView<T> itemView);
    }
}
