/*
 * Hosts the swipeable full-screen pager over the photos in PhotoStore and opens it at the store's
 * current index. onCreateView builds an image loader whose request handler scales files to the
 * display size. It then connects the pager to an adapter over the store's photo list and to the
 * listener the host activity assigned beforehand. The adapter keeps one item view per live
 * position in a SparseArray and keys each page by its PreviewItem, while getPhoto and
 * getCurrentPosition let the activity read the page shown. The loader is shut down in
 * onDestroyView, and a new one is built on each onCreateView.
 */
package platform.photo;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Point;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.ScaledFileRequestHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import platform.photo.model.PhotoStore;
import platform.photo.model.PreviewItem;
import platform.photo.widget.PhotoPreviewItemView;

public class PhotoPreviewFragment
        extends Fragment
{

    public NBSTraceUnit _nbs_trace;
    /**
     * Lives only as long as the fragment's view; it is rebuilt in onCreateView and shut down in
     * onDestroyView.
     */
    Picasso imageLoader;
    ViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;
    /**
     * Read only in onCreateView, so the host must assign it before the view is created.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "platform.photo.PhotoPreviewFragment", container);
        Activity activity = getActivity();
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        ScaledFileRequestHandler requestHandler = new ScaledFileRequestHandler(activity);
        // The request handler is given the display size in pixels before the loader is built from it.
        requestHandler.targetWidth = point.x;
        requestHandler.targetHeight = point.y;

        // Because the handler is added to the builder, file loads made through this loader can be
        // served by it.
        imageLoader = new Picasso.Builder(activity)
                .addRequestHandler(requestHandler).build();
        View view = inflater
                .inflate(R.layout.photo_fragment_photo_preview, null);
        viewPager = (ViewPager) view.findViewById(R.id.vp);
        pagerAdapter = new PhotoPagerAdapter();
        pagerAdapter.photos = PhotoStore.getInstance().getPhotos();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this.pageChangeListener);
        // The pager opens on the same index the activity used for its starting title and icon.
        int pos = PhotoStore.getInstance().getCurrentIndex();
        viewPager.setCurrentItem(pos);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "platform.photo.PhotoPreviewFragment");
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        imageLoader.shutdown();
    }

    public PreviewItem getPhoto(int position)
    {
        return pagerAdapter.getPhoto(position);
    }

    public int getCurrentPosition()
    {
        return viewPager.getCurrentItem();
    }

    public void refreshPages()
    {
        // The position is captured before notifyDataSetChanged and restored afterwards, because
        // the adapter's getItemPosition makes the pager drop and rebuild every page.
        int currentItem = viewPager.getCurrentItem();
        pagerAdapter.notifyDataSetChanged();
        if (currentItem >= 0)
            viewPager.setCurrentItem(currentItem, true);
    }

    public class PhotoPagerAdapter extends PagerAdapter
    {

        /**
         * Holds item views by position; only positions that the pager has instantiated and not yet
         * destroyed are present.
         */
        private SparseArray<PhotoPreviewItemView> itemViews = new SparseArray();
        /**
         * Captured when the adapter is constructed in onCreateView, while the fragment is attached
         * to its activity.
         */
        private final Activity activity = getActivity();
        public List<PreviewItem> photos = new ArrayList();

        PhotoPagerAdapter()
        {
        }

        /**
         * Any drawable already on the item is shown first, then the loader fills the view from the
         * file at the item's path.
         */
        private PhotoPreviewItemView createItemView(int position)
        {
            PhotoPreviewItemView itemView = new PhotoPreviewItemView(this.activity);
            itemView.setTag(Integer.valueOf(position));
            PreviewItem photo = this.photos.get(position);
            itemView.setItem(photo);
            if (photo.drawable != null)
                itemView.setImageDrawable(photo.drawable);
            imageLoader.load(new File(photo.path))
                    .into(itemView);
            return itemView;
        }

        @Override
        public int getCount()
        {
            return this.photos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            PhotoPreviewItemView itemView = this.itemViews.get(position);
            if (itemView == null)
            {
                itemView = createItemView(position);
                this.itemViews.put(position, itemView);
                container.addView(itemView);
            }
            return itemView.getItem();
        }

        @Override
        public boolean isViewFromObject(View view, Object item)
        {
            PreviewItem photo = ((PhotoPreviewItemView) view).getItem();
            if (photo == null)
                throw new RuntimeException("item of view cant be null");
            return photo.equals(item);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object item)
        {
            ImageView itemView = this.itemViews.get(position);
            if (itemView != null)
            {
                container.removeView(itemView);
                this.itemViews.remove(position);
            }
        }

        // POSITION_NONE: every page is rebuilt on notifyDataSetChanged
        @Override
        public int getItemPosition(Object view)
        {
            return -2;
        }

        /**
         * Returns null for any position with no held view.
         */
        public PreviewItem getPhoto(int position)
        {
            PhotoPreviewItemView itemView = this.itemViews.get(position);
            return itemView == null ? null : itemView.getItem();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        NBSTraceEngine.startTracingInFragment(getClass().getName());

        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause()
    {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "platform.photo.PhotoPreviewFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "platform.photo.PhotoPreviewFragment");
    }

    @Override
    public void onStart()
    {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "platform.photo.PhotoPreviewFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "platform.photo.PhotoPreviewFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
