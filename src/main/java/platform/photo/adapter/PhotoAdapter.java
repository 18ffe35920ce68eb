/*
 * Keeps the loaded photos and a set of selected ones. The camera cell shifts every photo's adapter
 * position by one, so position p shows items.get(p - 1). Selection is tracked by PhotoItem
 * equality, which compares paths. Bound views only read the selection; it changes through
 * selectItems or through the live set from getSelectedItems. Picasso, when set, loads each photo's
 * file into its cell.
 */
package platform.photo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import platform.photo.model.PhotoItem;
import platform.photo.widget.BaseListItemView;
import platform.photo.widget.CaptureItemView;
import platform.photo.widget.PhotoItemView;

/**
 * Album grid: the camera cell at position 0, then one PhotoItemView per loaded photo.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.Holder> {

    private static final int TYPE_CAPTURE = 0;
    private static final int TYPE_PHOTO = 1;

    private final Context context;
    private final List<PhotoItem> items = new ArrayList<>();
    /**
     * LinkedHashSet keeps selection order and ignores a second add of the same path.
     */
    private final Set<PhotoItem> selectedItems = new LinkedHashSet<>();
    private Picasso picasso;
    private boolean hideCheckBox;
    private ItemEvents.ItemClickListener<PhotoItem> itemClickListener;
    private View.OnClickListener checkClickListener;

    public PhotoAdapter(Context context) {
        this.context = context;
    }

    public void setPicasso(Picasso picasso) {
        this.picasso = picasso;
    }

    public void setHideCheckBox(boolean hideCheckBox) {
        this.hideCheckBox = hideCheckBox;
    }

    public void setItemClickListener(ItemEvents.ItemClickListener<PhotoItem> listener) {
        this.itemClickListener = listener;
    }

    /**
     * Applied only when photo views are created, so set it before the grid first binds.
     */
    public void setCheckClickListener(View.OnClickListener listener) {
        this.checkClickListener = listener;
    }

    public void addItems(List<PhotoItem> newItems) {
        // No notify call here; the caller must refresh the adapter after adding.
        items.addAll(newItems);
    }

    public List<PhotoItem> getItems() {
        return items;
    }

    public Set<PhotoItem> getSelectedItems() {
        return selectedItems;
    }

    public void selectItems(List<String> paths) {
        selectedItems.clear();
        for (PhotoItem item : items) {
            // A path not among the loaded items is dropped, so selecting before items are added
            // selects nothing.
            if (paths.contains(item.path)) {
                selectedItems.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_CAPTURE : TYPE_PHOTO;
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        final BaseListItemView<PhotoItem> view;
        if (viewType == TYPE_CAPTURE) {
            view = new CaptureItemView(context);
        } else {
            PhotoItemView photoView = new PhotoItemView(context);
            photoView.setOnCheckedClickListener(checkClickListener);
            view = photoView;
        }
        // The listener is read at click time, so setting it later still takes effect; the capture
        // cell reports clicks too.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view);
                }
            }
        });
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        if (position == 0) {
            // The capture cell has no item to bind.
            return;
        }
        PhotoItem item = items.get(position - 1);
        // Positions after 0 always get TYPE_PHOTO, so this view is a PhotoItemView.
        PhotoItemView view = (PhotoItemView) holder.itemView;
        view.set(item);
        view.setSingle(hideCheckBox);
        view.setIsChecked(selectedItems.contains(item));
        if (picasso != null) {
            picasso.load(new File(item.path)).into(view.getPhotoView());
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
