/*
 * Tests the photo album against a fake media store: an in-memory SQLite table served by a content
 * provider under the media authority, holding three copies of one PNG and one text file. The grid
 * shows one extra cell at position 0 before the photos, so position p holds photos.get(p - 1),
 * newest first. The tests cover a single pick returned to the cover-upload screen, the multi-pick
 * limit, a recreated album, and the preview screen's check toggle, whose selection the album
 * returns.
 */
package platform.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bmy.bmynovel.R;
import com.landevan.duihuaedit.TestSupport;
import com.landevan.duihuaedit.novel.UploadCoverActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumActivityTest {

    /** The device's media store: image rows in a database, queried as the album queries it. */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * create(null) gives an in-memory database, so each provider starts empty.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            db.execSQL("create table images (_id integer primary key, _data text, mime_type text, date_added integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The uri is ignored, and the album's own projection, selection and sort go straight
            // to SQL, so the tests exercise the album's filtering and ordering.
            return db.query("images", projection, selection, args, null, null, sort);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert("images", null, values);
            // Returns the given uri rather than a row uri; the setup calls insert directly with a
            // null uri.
            return uri;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Newest first, as the album lists them. */
    private final List<String> photos = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Registers the provider under the media authority, which MediaStore content URIs use, so
        // the album's queries reach this table.
        MediaStoreRows rows = Robolectric.setupContentProvider(MediaStoreRows.class, "media");
        // Dates 0, 1 and 2 make later photos newer. Adding each at the front keeps photos newest
        // first, ending as [photo2, photo1, photo0].
        for (int i = 0; i < 3; i++) {
            File file = File.createTempFile("photo" + i, ".png");
            Files.copy(Paths.get("stubs/server/files/pic1.png"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            rows.insert(null, values(file.getPath(), "image/png", i));
            photos.add(0, file.getPath());
        }
        // A newer row that is not an image; the grid counts of 1 + 3 expect the album to leave it
        // out.
        rows.insert(null, values("/sdcard/notes.txt", "text/plain", 9));
        // Robolectric's native graphics set up on first use, which aborts when Picasso's threads decode first together.
        BitmapFactory.decodeFile(photos.get(0));
    }

    private static ContentValues values(String path, String mime, int date) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("mime_type", mime);
        values.put("date_added", date);
        return values;
    }

    private AlbumActivity openAlbum(Intent intent) {
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        RecyclerView grid = album.findViewById(R.id.rv);
        TestSupport.await(() -> grid.getAdapter().getItemCount() == 1 + photos.size());
        return album;
    }

    /**
     * Idles the main looper first so pending layout has run; a position not yet laid out has no
     * view holder and would fail here.
     */
    private static View cell(AlbumActivity album, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = album.findViewById(R.id.rv);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent multiPick(int limit) {
        return new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)
                .putExtra(PhotoPickerHelper.EXTRA_MODE, PhotoPickerHelper.MODE_MULTI)
                .putExtra(PhotoPickerHelper.EXTRA_LIMIT, limit);
    }

    @Test
    public void singlePickReturnsTheTappedPhotoToTheCoverScreen() {
        TestSupport.signIn();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), UploadCoverActivity.class)
                .putExtra("novel_id", "4").putExtra("type", "1");
        UploadCoverActivity cover = Robolectric.buildActivity(UploadCoverActivity.class, start).setup().get();
        cover.findViewById(R.id.iv_cover).performClick();
        // Takes the intent the cover screen sent for a result, so the album opens exactly as the
        // app opens it and its result can be fed back.
        Intent pick = shadowOf(cover).getNextStartedActivityForResult().intent;

        AlbumActivity album = openAlbum(pick);
        assertEquals(View.GONE, album.findViewById(R.id.fl_bottom_bar).getVisibility());
        // In single mode, tapping a cell picks at once. Cell 2 is photos.get(1), and the album
        // finishes with it.
        cell(album, 2).performClick();
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        Intent result = shadowOf(album).getResultIntent();
        assertEquals(Arrays.asList(photos.get(1)), result.getStringArrayListExtra("bundle_photos"));

        // Feeds the album's result back to the cover screen; the test treats tv_other disappearing
        // as the sign that the picked photo was taken.
        shadowOf(cover).receiveResult(pick, Activity.RESULT_OK, result);
        TestSupport.await(() -> cover.findViewById(R.id.tv_other).getVisibility() == View.GONE);
    }

    @Test
    public void multiPickStopsAtTheLimit() {
        AlbumActivity album = openAlbum(multiPick(2));
        // Waits until the first cell has a decoded bitmap, so image loading has settled before the
        // checks are tapped.
        TestSupport.await(() -> ((ImageView) cell(album, 1).findViewById(R.id.pv)).getDrawable() instanceof BitmapDrawable);
        // With a limit of 2 the third tap is refused, so the count stays at 2 and the result holds
        // only the first two photos.
        for (int position = 1; position <= 3; position++) {
            cell(album, position).findViewById(R.id.iv_checked).performClick();
        }
        Button done = album.findViewById(R.id.btn_confirm);
        assertEquals("完成(2)", done.getText().toString());
        done.performClick();
        assertEquals(Arrays.asList(photos.get(0), photos.get(1)),
                shadowOf(album).getResultIntent().getStringArrayListExtra("bundle_photos"));
    }

    @Test
    public void aRecreatedAlbumShowsOneGridThatCountsSelections() {
        ActivityController<AlbumActivity> controller = Robolectric.buildActivity(AlbumActivity.class, multiPick(2)).setup();
        // After recreation, fl_container must not hold a second grid, and the new grid must still
        // count selections.
        controller.recreate();
        AlbumActivity album = controller.get();
        RecyclerView grid = album.findViewById(R.id.rv);
        TestSupport.await(() -> grid.getAdapter().getItemCount() == 1 + photos.size());
        assertEquals(1, ((ViewGroup) album.findViewById(R.id.fl_container)).getChildCount());
        cell(album, 1).findViewById(R.id.iv_checked).performClick();
        assertEquals("完成(1)", ((Button) album.findViewById(R.id.btn_confirm)).getText().toString());
    }

    @Test
    public void thePreviewToggleChangesTheCountAndConfirmReturnsTheSelection() {
        AlbumActivity album = openAlbum(multiPick(1));
        // Tapping the cell itself, not its check, opens the preview for a result; cell 2 shows as
        // 2 / 3.
        cell(album, 2).performClick();
        Intent previewIntent = shadowOf(album).getNextStartedActivityForResult().intent;
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, previewIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Button done = preview.findViewById(R.id.btn_confirm);
        assertEquals("2 / 3", ((TextView) preview.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("完成", done.getText().toString());
        View check = preview.findViewById(R.id.iv_right);
        // The check toggles. Selecting shows 完成(1), deselecting goes back to 完成, and the third tap
        // leaves photos.get(1) selected for confirm.
        check.performClick();
        assertEquals("完成(1)", done.getText().toString());
        check.performClick();
        assertEquals("完成", done.getText().toString());
        check.performClick();
        done.performClick();

        // Passes the preview's result to the album, which should then finish with the preview's
        // selection as its own result.
        shadowOf(album).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        assertTrue(album.isFinishing());
        assertEquals(Arrays.asList(photos.get(1)),
                shadowOf(album).getResultIntent().getStringArrayListExtra("bundle_photos"));
    }
}
