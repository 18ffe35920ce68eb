/*
 * Shows the shared photo list full-screen, one page per photo, and lets the user tick photos up to
 * a limit before returning the ticked paths to the caller. A caller opens it through start, which
 * passes the already chosen paths and the limit as extras. loadExtras turns those extras into a
 * path-to-flag map, and toggles, saved state and the result all read that map. The pager lives in
 * PhotoPreviewFragment, and both classes read the current index and photo list from the PhotoStore
 * singleton. Back and confirm both finish with RESULT_OK and the ticked paths; only the result
 * mode extra tells them apart, 0 for back and 1 for confirm.
 */
package platform.photo;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import platform.photo.model.PhotoStore;
import platform.photo.model.PreviewItem;
import platform.photo.widget.LayoutProvider;

public final class PhotoPreviewActivity
        extends Activity
        implements LayoutProvider
{

    public NBSTraceUnit _nbs_trace;
    public static final String EXTRA_PHOTOS = "bundle_photos";
    public static final String EXTRA_LIMIT = "bundle_limit";

    /**
     * Largest number of ticked photos allowed; it stays 1 when the limit extra is absent.
     */
    protected int selectionLimit = 1;
    /**
     * Maps each path to whether it is ticked. Unticking stores false instead of removing the key,
     * and putting an existing key again keeps its place, so the returned list follows the order in
     * which paths first entered the map.
     */
    protected LinkedHashMap<String, Boolean> selectedPhotos = new LinkedHashMap();

    /**
     * Launches the screen for a result under the preview request code; the caller receives the
     * list built by getSelectedPhotos.
     */
    public static void start(
            Activity activity,
            ArrayList<String> selectedPhotos,
            int selectionLimit)
    {
        Intent intent = new Intent(activity, PhotoPreviewActivity.class);
        intent.putStringArrayListExtra(EXTRA_PHOTOS, selectedPhotos);
        intent.putExtra(EXTRA_LIMIT, selectionLimit);
        activity.startActivityForResult(intent, PhotoPickerHelper.REQUEST_PREVIEW);
    }

    /**
     * Every passed path starts ticked. With no extras, or with no path list, the map stays empty;
     * with no extras at all the limit also keeps its field value.
     */
    private void loadExtras()
    {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle == null)
            return;

        selectionLimit = bundle.getInt(EXTRA_LIMIT, 1);
        ArrayList<String> paths = bundle.getStringArrayList(EXTRA_PHOTOS);
        if (paths == null)
            return;

        for (String path : paths)
            selectedPhotos.put(path, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Tracing starts before super.onCreate and ends after the views are set up, so the traced
        // span covers the layout and the fragment setup.
        NBSTraceEngine.startTracing(getClass().getName());

        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        loadExtras();
        // After a re-creation the toggles made here win over the extras.
        if (savedInstanceState != null)
            selectedPhotos = (LinkedHashMap<String, Boolean>) savedInstanceState.getSerializable("bundle_selected");
        // Views must be bound before initViews attaches listeners and sets the starting icon,
        // title and button text.
        bindViews();
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.photo_activity_photo_preview;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The whole map, false entries included, is stored so that onCreate can replace the map
        // that loadExtras built.
        outState.putSerializable("bundle_selected", selectedPhotos);
    }

    @Override
    public void onBackPressed()
    {
        // Back still reports RESULT_OK with the ticked paths, so toggles made on this screen reach
        // the caller; mode 0 separates this result from confirmSelection, which sends 1.
        Intent intent = new Intent();
        intent.putExtra("bundle_preview_result_mode", 0);
        intent.putExtra(EXTRA_PHOTOS, getSelectedPhotos());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void bindViews()
    {
        leftIcon = (ImageView) findViewById(R.id.iv_left);
        leftText = (TextView) findViewById(R.id.tv_left);
        titleText = (TextView) findViewById(R.id.tv_title);
        checkIcon = (ImageView) findViewById(R.id.iv_right);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
    }

    protected void initViews()
    {
        // The left icon and the left text both act as back, and the right icon toggles the photo
        // on the page shown.
        leftIcon.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        leftText.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        checkIcon.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                toggleCurrentPhoto();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                confirmSelection();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The listener is assigned before the fragment is added because the fragment registers it
        // on its ViewPager during onCreateView.
        // A re-created activity gets its fragment back from the framework; it is reused, not stacked.
        PhotoPreviewFragment restored = (PhotoPreviewFragment) getFragmentManager().findFragmentById(R.id.fl_container);
        fragment = restored != null ? restored : new PhotoPreviewFragment();
        fragment.pageChangeListener = new PageChangeListener();

        if (restored == null)
        {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fl_container, fragment);
            transaction.commitAllowingStateLoss();
        }

        // The starting icon, title and button text are read from the store's current index, which
        // is also the page the fragment's pager opens on.
        PhotoStore store = PhotoStore.getInstance();
        int currentIndex = store.getCurrentIndex();
        PreviewItem photo = (PreviewItem) store.getPhotos().get(currentIndex);

        boolean isChecked = isSelected(photo.path);

        updateCheckIcon(isChecked);
        updateTitle(currentIndex);
        // The button shows how many flags are true, not the size of the map.
        updateConfirmText(countSelected());
    }

    /**
     * Reads the photo from the fragment's held page views; if the current position has no held
     * view, getPhoto returns null and nothing changes. A path missing from the map counts as
     * unticked.
     */
    protected void toggleCurrentPhoto()
    {
        int pos = fragment.getCurrentPosition();
        PreviewItem photo = fragment.getPhoto(pos);
        if (photo == null)
            return;

        boolean isOldChecked = false;
        Boolean oldChecked = selectedPhotos.get(photo.path);
        if (oldChecked != null)
            isOldChecked = oldChecked;

        boolean isNewChecked = !isOldChecked;

        // The count is taken before the change and then adjusted by hand, so the button text
        // matches the map without a second pass over it.
        int count = countSelected();

        if (isNewChecked)
        {
            // Example with a limit of 3 and 3 already ticked: ticking a fourth photo shows a
            // toast, leaves the map alone, keeps the icon unticked and leaves the button at 3.
            if (count >= selectionLimit)
            {
                Toast.makeText(this, "\u8d85\u8fc7\u6570\u91cf\u9650\u5236", 0).show();
                isNewChecked = false;
            } else
            {
                count++;
                selectedPhotos.put(photo.path, true);
            }
        } else
        {
            // This branch runs only when the old flag was true, so the count cannot drop below
            // zero.
            count--;
            selectedPhotos.put(photo.path, false);
        }

        updateCheckIcon(isNewChecked);
        updateConfirmText(count);
    }

    /**
     * Builds the same result as back but with mode 1.
     */
    private void confirmSelection()
    {
        Intent intent = new Intent();
        intent.putExtra("bundle_preview_result_mode", 1);
        intent.putExtra(EXTRA_PHOTOS, getSelectedPhotos());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Collects only entries whose flag is true, in map order; false or null flags are skipped.
     */
    private ArrayList<String> getSelectedPhotos()
    {
        ArrayList result = new ArrayList();
        for (Map.Entry entry : selectedPhotos.entrySet())
        {
            Boolean value = (Boolean) entry.getValue();
            if ((value != null) && (value))
                result.add(entry.getKey());
        }
        return result;
    }

    /**
     * Uses the same true-only rule as getSelectedPhotos, so the button count and the size of the
     * returned list agree.
     */
    private int countSelected()
    {
        int count = 0;
        for (Map.Entry<String, Boolean> entry : selectedPhotos.entrySet())
        {
            Boolean value = (Boolean) entry.getValue();
            if ((value != null) && (value))
                count++;
        }
        return count;
    }

    /**
     * A null path and a path absent from the map both read as unticked.
     */
    private boolean isSelected(String path)
    {
        if (path == null)
            return false;

        Boolean selectValue = selectedPhotos.get(path);
        return (selectValue != null) && (selectValue);
    }

    private void updateCheckIcon(boolean isChecked)
    {
        checkIcon.setImageResource(
                isChecked ? R.drawable.photo_ic_checked : R.drawable.photo_ic_unchecked);
    }

    private void updateConfirmText(int count)
    {
        // At zero the label is shown alone; otherwise the count is appended in parentheses.
        if (count != 0)
            confirmButton.setText("\u5b8c\u6210(" + count + ")");
        else
            confirmButton.setText("\u5b8c\u6210");
    }

    private void updateTitle(int pos)
    {
        List<PreviewItem> photos = PhotoStore.getInstance().getPhotos();
        // Positions are zero-based, so position 0 of 5 photos reads 1 / 5.
        titleText.setText(pos + 1 + " / " + photos.size());
    }

    private ImageView leftIcon;
    private TextView leftText;
    private TextView titleText;
    private ImageView checkIcon;
    private Button confirmButton;
    /**
     * Set in initViews to either the restored fragment or a new one; toggles read the current page
     * through it.
     */
    private PhotoPreviewFragment fragment;

    /**
     * Only page selection does any work here. It refreshes the tick icon and the title for the new
     * page, and leaves the button count alone because paging changes no flags.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrollStateChanged(int state)
        {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels)
        {
        }

        @Override
        public void onPageSelected(int position)
        {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            List<PreviewItem> photos = PhotoStore.getInstance().getPhotos();
            // Looks the photo up by position in the store's list, the same list the fragment's
            // adapter was filled from.
            PreviewItem photo = (PreviewItem) photos.get(position);
            String path = photo.path;
            boolean isSelected = PhotoPreviewActivity.this.isSelected(path);
            updateCheckIcon(isSelected);
            updateTitle(position);
            NBSActionInstrumentation.onPageSelectedExit();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart()
    {
        // The lifecycle overrides from here on only wrap the superclass calls with tracing calls.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume()
    {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart()
    {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop()
    {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
