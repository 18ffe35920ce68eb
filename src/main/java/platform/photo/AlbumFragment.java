/*
 * Lists local JPEG and PNG images, newest first, in a three-column grid and loads them page by
 * page as the user scrolls. A CursorLoader queries the media store with an offset and page size;
 * each finished page is appended to the adapter, and the offset and end flag are updated. Item
 * taps go by pick mode: preview in multi mode, return at once in single mode, crop in crop mode. A
 * capture item opens the camera. Check-box taps toggle selection up to the maximum count and
 * report the new count to the host. It reads its mode and limit from the host AlbumActivity's
 * helper, so it only works inside that activity.
 */
package platform.photo;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.ScaledFileRequestHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import platform.photo.adapter.ItemEvents;
import platform.photo.adapter.PhotoAdapter;
import platform.photo.model.PhotoItem;
import platform.photo.model.PhotoStore;
import platform.photo.model.PreviewItem;
import platform.photo.widget.BaseListItemView;
import platform.photo.widget.CaptureItemView;
import platform.photo.widget.LayoutProvider;
import platform.photo.widget.PhotoItemView;

public class AlbumFragment extends Fragment implements LayoutProvider {

    /**
     * Called after each check-box toggle with the new selection size; AlbumActivity uses it to
     * relabel its confirm button.
     */
    public interface SelectionListener {
        void onSelectionCountChanged(int count);
    }

    /**
     * Rows per query; a page shorter than this marks the end of the album.
     */
    private static final int PAGE_SIZE = 50;
    public AlbumFragment.SelectionListener selectionListener;
    public NBSTraceUnit _nbs_trace;

    private static final String LAST_INDEX_KEY = "bundle_last_index";

    private static final int GRID_PADDING_DP = 7; // In dp
    private static final int GRID_SPACING_DP = 8; // In dp
    private static final int COLUMN_COUNT = 3;

    /**
     * This and selectMode are copied from the host's helper in onCreateView.
     */
    private int maxSelectCount = 0;
    private int selectMode;
    /**
     * Offset of the next page, which is the number of rows loaded so far.
     */
    private int lastIndex = 0;

    /**
     * Set while a query runs, so scroll events fired meanwhile do not start overlapping loads.
     */
    private boolean loading = false;
    private boolean endReached = false;

    protected RecyclerView recyclerView;
    private PhotoAdapter adapter;
    private Picasso picasso;
    private AlbumFragment.AlbumLoaderCallbacks loaderCallbacks;

    public Set<PhotoItem> getSelectedItems() {
        return adapter.getSelectedItems();
    }

    protected int getRecyclerViewId() {
        return R.id.rv;
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_album;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "platform.photo.AlbumFragment", container);
        Activity context = getActivity();

        // Compute grid item size and padding, from spacing
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, with density 2 and 1080 px width: padding 14, spacing 16, sum 2*14 + 2*16 =
        // 60, and each cell is (1080 - 60) / 3 = 340 px.
        int padding = Math.round(GRID_PADDING_DP * metrics.density);
        int spacing = Math.round(GRID_SPACING_DP * metrics.density);
        int gridSpacingSum = 2 * padding + (COLUMN_COUNT - 1) * spacing;
        int gridSize = (metrics.widthPixels - gridSpacingSum) / COLUMN_COUNT;

        // A new Picasso is built per view so images decode scaled to the cell size; onDestroyView
        // shuts it down.
        ScaledFileRequestHandler requestHandler = new ScaledFileRequestHandler(context);
        requestHandler.targetWidth = gridSize;
        requestHandler.targetHeight = gridSize;
        picasso = new Picasso.Builder(context)
                .addRequestHandler(requestHandler)
                .build();

        // The cast fails if the fragment is hosted by any activity other than AlbumActivity.
        PhotoPickerHelper activity = ((AlbumActivity) getActivity()).photoHelper;
        selectMode = activity.getSelectMode();
        maxSelectCount = activity.getMaxCount();

        View layout = inflater.inflate(getLayoutId(),null);
        recyclerView = (RecyclerView) layout.findViewById(getRecyclerViewId());
        recyclerView.setLayoutManager(new GridLayoutManager(context, COLUMN_COUNT));
        adapter = new PhotoAdapter(context);
        adapter.setPicasso(picasso);
        // Modes 2 (single pick) and 3 (crop) show no check boxes
        boolean hideCheckBox = selectMode == PhotoPickerHelper.MODE_SINGLE
                || selectMode == PhotoPickerHelper.MODE_CROP;
        adapter.setHideCheckBox(hideCheckBox);
        adapter.setItemClickListener(new ItemEvents.ItemClickListener<PhotoItem>() {
                                         @Override
                                         public void onItemClick(BaseListItemView<PhotoItem> itemView) {
                                             // A capture item always opens the camera; a photo
                                             // item is routed by the pick mode, and any other mode
                                             // value ignores the tap.
                                             if (itemView instanceof CaptureItemView) {
                                                 openCamera();
                                             } else if (itemView instanceof PhotoItemView) {
                                                 if (selectMode == PhotoPickerHelper.MODE_MULTI) {
                                                     previewPhoto((PhotoItemView) itemView);
                                                 } else if (selectMode == PhotoPickerHelper.MODE_SINGLE) {
                                                     pickSinglePhoto((PhotoItemView) itemView);
                                                 } else if (selectMode == PhotoPickerHelper.MODE_CROP) {
                                                     cropPhoto((PhotoItemView) itemView);
                                                 }
                                             }
                                         }
                                     }
        );
        adapter.setCheckClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The check-box listener receives the item view itself, which is cast to get its
                // photo.
                toggleSelection((PhotoItemView) v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item gets the same padding on all four sides.
                outRect.set(padding, padding, padding, padding);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (endReached) {
                    return;
                }
                GridLayoutManager layoutManager = (GridLayoutManager) AlbumFragment.this.recyclerView.getLayoutManager();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                // Loads only while scrolling down near the end: with 50 items loaded, reaching
                // position 45 triggers the next page.
                if (lastVisibleItem >= totalItemCount - 5 && dy > 0) {
                    loadMore();
                }
            }
        });
        loaderCallbacks = new AlbumFragment.AlbumLoaderCallbacks();
        // Requests the first page, with lastIndex still 0.
        loadMore();
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "platform.photo.AlbumFragment");
        return layout;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops loader id 0 so a late cursor is not delivered to a destroyed view, and releases
        // this view's Picasso.
        getLoaderManager().destroyLoader(0);
        picasso.shutdown();
    }

    public void selectPhotos(List<String> paths) {
        adapter.selectItems(paths);
    }

    private void previewPhoto(PhotoItemView itemView) {
        // Builds the preview list from every item loaded so far, which covers only the pages
        // fetched up to now.
        PhotoItem item = itemView.get();

        List<PreviewItem> previewItems = new ArrayList<>();
        List<PhotoItem> photoItems = adapter.getItems();
        int current = 0;
        for (int i = 0; i < photoItems.size(); i++) {
            PhotoItem photoItem = photoItems.get(i);

            Drawable placeholder = null;
            // Matched by reference, so only the tapped item gets its on-screen drawable as a
            // placeholder, and its position becomes the start index.
            if (photoItem == item) {
                placeholder = itemView.getDrawable();
                current = i;
            }
            previewItems.add(PreviewItem.create(photoItem.path, placeholder));
        }
        // The preview screen is handed its items and start index through the shared PhotoStore
        // before it is launched.
        PhotoStore.getInstance().setCurrentIndex(current);
        PhotoStore.getInstance().setItems(previewItems);

        Set<PhotoItem> selections = adapter.getSelectedItems();
        ArrayList<String> paths = new ArrayList<>(selections.size());
        for (PhotoItem selectionItem : selections) {
            paths.add(selectionItem.path);
        }
        // Passes the current selection paths and the limit so the preview screen can continue
        // selecting.
        PhotoPreviewActivity.start(getActivity(), paths, maxSelectCount);
    }

    private void pickSinglePhoto(PhotoItemView itemView) {
        AlbumActivity activity = (AlbumActivity) getActivity();
        PhotoItem item = itemView.get();
        // An item view with no photo is ignored.
        if (item != null) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(item.path);
            activity.returnPhotos(paths);
        }
    }

    private void cropPhoto(PhotoItemView itemView) {
        PhotoPickerHelper helper = ((AlbumActivity) getActivity()).photoHelper;
        PhotoItem item = itemView.get();
        if (item != null) {
            File photoFile = new File(item.path);
            helper.cropPhoto(photoFile);
        }
    }

    private void openCamera() {
        PhotoPickerHelper helper = ((AlbumActivity) getActivity()).photoHelper;
        helper.openCamera();
    }

    /**
     * Edits the set returned by the adapter directly, then redraws all items and reports the new
     * size.
     */
    private void toggleSelection(PhotoItemView itemView) {
        PhotoItem item = itemView.get();
        Set<PhotoItem> selections = adapter.getSelectedItems();
        if (selections.contains(item)) {
            selections.remove(item);
        } else {
            // When the set is full, a new item is not added; a toast is shown and the count is
            // still reported.
            if (selections.size() < maxSelectCount) {
                selections.add(item);
            } else {
                Toast.makeText(getActivity(), "最多可以选择9张图片", Toast.LENGTH_SHORT).show();
            }
        }
        adapter.notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionCountChanged(selections.size());
        }
    }

    private void loadMore() {
        // While a query is pending, further calls do nothing.
        if (!loading) {
            Log.i(getClass().getSimpleName(), "loadMoreItems: lastIndex = " + lastIndex);
            Bundle args = new Bundle();
            args.putInt(LAST_INDEX_KEY, lastIndex);
            loading = true;
            // Reusing id 0 makes restartLoader replace any earlier query with one for the current
            // offset.
            getLoaderManager().restartLoader(0, args, loaderCallbacks);// 通过 ContentProvider 查询，结果回调 onLoadFinished
        }
    }

    /**
     * 异步加载本地的图片资源
     * @see CursorLoader 底层实现基于了ContentProvider，所以使用这个  API 也需要对应提供者
     */
    private class AlbumLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {// 这里直接返回了CursorLoader，如果是自定义loader，我们需要继承AsyncTaskLoader,AsyncTaskLoader继承了Loader
            // Offset passed from loadMore through the args bundle.
            int lastIndex = args.getInt(LAST_INDEX_KEY);
            return new CursorLoader(getActivity(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    PhotoItem.PROJECTION,
                    String.format(
                            Locale.ENGLISH, "%s = ? or %s = ?",
                            MediaStore.Images.Media.MIME_TYPE,
                            MediaStore.Images.Media.MIME_TYPE),
                    new String[]{"image/jpeg", "image/png"},
                    MediaStore.Images.Media.DATE_ADDED + " DESC LIMIT "
                            + lastIndex + ", " + PAGE_SIZE);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleCursor(loader, (Cursor) data);
        }

        public void handleCursor(Loader<Cursor> loader, Cursor data) {
            // Cleared before the null check, so a null cursor still lets a later scroll retry the
            // same offset.
            loading = false;
            if (data == null) {
                return;
            }
            List<PhotoItem> items = new ArrayList<>();
            // moveToFirst is false on an empty cursor, so no rows are read and the page counts as
            // short.
            boolean hasNext = data.moveToFirst();
            while (hasNext) {
                PhotoItem item = PhotoItem.fromCursor(data);
                items.add(item);
                hasNext = data.moveToNext();
            }
            // Rows are copied into PhotoItems first, because the cursor is closed here.
            data.close();
            adapter.addItems(items);
            adapter.notifyDataSetChanged();
            // For example, 50 rows move the offset from 0 to 50; 30 rows also set endReached,
            // which stops all further scroll loading.
            lastIndex += items.size();
            if (items.size() < PAGE_SIZE) {
                endReached = true;
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
            loader.reset();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());;
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "platform.photo.AlbumFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "platform.photo.AlbumFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "platform.photo.AlbumFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "platform.photo.AlbumFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
