/*
 * Shows the device photo album as a grid and returns the paths the user picks to the caller. The
 * activity owns a PhotoPickerHelper that holds the pick mode and maximum count, restores it from
 * saved state and saves it back. It hosts an AlbumFragment that shows the grid. The fragment
 * reports selection counts back through a listener so the bottom confirm button can show them.
 * Confirming, or a single pick inside the fragment, ends in returnPhotos, which sets an OK result
 * holding the path list and closes the activity.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Set;

import platform.photo.model.PhotoItem;
import platform.photo.widget.LayoutProvider;

public class AlbumActivity extends Activity implements LayoutProvider {

    private ImageView leftIcon;
    private TextView leftText;
    private TextView rightText;
    private FrameLayout bottomBar;
    protected Button confirmButton;

    /**
     * Package-visible so AlbumFragment can reach it through a cast of its host activity, for the
     * pick mode, max count, camera and crop actions.
     */
    PhotoPickerHelper photoHelper;
    protected AlbumFragment albumFragment;
    public NBSTraceUnit _nbs_trace;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());;
        super.onCreate(savedInstanceState);
        photoHelper = new PhotoPickerHelper(this);
        // Must run before setupListeners, which reads the select mode, and before the fragment is
        // added, since its onCreateView reads this helper.
        photoHelper.restoreState(savedInstanceState);
        setContentView(getLayoutId());
        setupListeners();
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_album;
    }

    private void initViews() {
        leftIcon = (ImageView) findViewById(R.id.iv_left);
        leftText = (TextView) findViewById(R.id.tv_left);
        rightText = (TextView) findViewById(R.id.tv_right);
        bottomBar = (FrameLayout) findViewById(R.id.fl_bottom_bar);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
    }

    /**
     * 初始化视图、点击监听和相册Fragment
     */
    protected void setupListeners() {
        // Must come first: every listener below dereferences a view field that initViews fills.
        initViews();
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The right label closes without setting a result, while both left controls go through
        // onBackPressed.
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // A re-created activity gets its fragment back from the framework; it is reused, not stacked.
        AlbumFragment restored = (AlbumFragment) getFragmentManager().findFragmentById(R.id.fl_container);
        albumFragment = restored != null ? restored : createFragment();
        // The listener is a plain field and is not kept in fragment state, so it is set again on a
        // restored instance as well as on a new one.
        albumFragment.selectionListener = new AlbumFragment.SelectionListener() {
            @Override
            public void onSelectionCountChanged(int count) {
                updateConfirmButton(count);
            }
        };
        if (restored == null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fl_container, albumFragment);
            // Allowing state loss means the add can be dropped if the activity's state was already
            // saved when this runs.
            fragmentTransaction.commitAllowingStateLoss();
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                confirmSelection();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Hide bottom bar in single-pick (2) and crop (3) modes
        if (photoHelper.getSelectMode() == PhotoPickerHelper.MODE_SINGLE
                || photoHelper.getSelectMode() == PhotoPickerHelper.MODE_CROP) {
            bottomBar.setVisibility(View.GONE);
        }
        // Starts with the bare label; the fragment listener and setSelectedPhotos update it later.
        updateConfirmButton(0);
    }

    /**
     * Subclasses may return their own fragment, but it must still be an AlbumFragment because of
     * the cast on restore.
     */
    protected AlbumFragment createFragment() {
        return new AlbumFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK closes the picker outright; only OK results reach the helper
        // together with their request code.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        photoHelper.handleResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with restoreState in onCreate so the helper's state survives activity
        // re-creation.
        photoHelper.saveState(outState);
    }

    private void confirmSelection() {
        // The returned paths follow the iteration order of the selection set.
        Set<PhotoItem> selections = albumFragment.getSelectedItems();
        ArrayList<String> paths = new ArrayList<>(selections.size());
        for (PhotoItem item : selections) {
            paths.add(item.path);
        }
        returnPhotos(paths);
    }

    public void setSelectedPhotos(ArrayList<String> paths) {
        albumFragment.selectPhotos(paths);
        // The label count is the size of the given list, not a count read back from the fragment.
        updateConfirmButton(paths.size());
    }

    private void updateConfirmButton(int count) {
        // For example, a count of 3 gives the done label followed by "(3)"; zero shows the label
        // alone.
        if (count != 0) {
            confirmButton.setText(getResources().getText(R.string.done) + "(" + count + ")");
        } else {
            confirmButton.setText(getResources().getText(R.string.done));
        }
    }


    /**
     * 选择图片完成后返回结果，单选与多选确认时调用
     */
    public void returnPhotos(ArrayList<String> paths) {
        // The caller reads the paths as a string ArrayList under "bundle_photos".
        Intent data = new Intent();
        data.putExtra("bundle_photos", paths);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
