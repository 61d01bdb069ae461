/*
 * Tests the picker that chooses one image from the device's media store or takes a new one with
 * the camera. MediaStoreProvider is registered under MediaStore's authority, so the picker's
 * queries read rows the test added, each backed by a real file under DCIM on external storage. The
 * grid shows a camera cell first and then the images newest first, leaving out GIFs. Tapping an
 * image finishes with its path. The camera cell starts a capture whose output URI comes from the
 * media store under scoped storage, or from the app's FileProvider otherwise.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.net.bean.FileBean;
import com.meltelix.platform.flyControl.ui.braterix.ImageListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import testsupport.ServerTest;

public class ImagePickerTest extends ServerTest {

    /** The device's media store: rows of id, file, MIME type and time added; answers the selection's types in the asked order. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * The rows are static and shared by every provider instance and by the tests, so each test
         * clears them first. Each row is id, path, MIME type and time added, with ids 1, 2, 3 and
         * so on in insert order.
         */
        static final List<Object[]> rows = new ArrayList<>();

        /**
         * Writes a small file whose content is its own name, so the path really exists, then
         * appends a row with the next id.
         */
        static String add(String name, String mime, long added) throws IOException {
            File file = new File(new File(Environment.getExternalStorageDirectory(), "DCIM"), name);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(name.getBytes());
            }
            rows.add(new Object[] {rows.size() + 1L, file.getPath(), mime, added});
            return file.getPath();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<Object[]> list = new ArrayList<>(rows);
            // Rows are sorted by time added, oldest first, and reversed for a DESC order. With old
            // 100, middle 200, new 300 and gif 400, DESC gives gif, new, middle, old, and the type
            // filter then drops the GIF.
            list.sort(Comparator.comparingLong(r -> (Long) r[3]));
            if (sortOrder.endsWith(" DESC")) java.util.Collections.reverse(list);
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_ADDED});
            // A URI ending in a number names a single row, and only that id passes. This is how a
            // URI returned by insert can be read back.
            boolean one = uri.getLastPathSegment().matches("\\d+");
            for (Object[] r : list)
                if (Arrays.asList(args).contains(r[2]) && (!one || r[0].equals(ContentUris.parseId(uri)))) cursor.addRow(r);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            try {
                // The values are ignored: every insert records capture.jpg with time 500, newer
                // than every seeded image.
                add("capture.jpg", "image/jpeg", 500);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // The new row's id equals the row count just after add, so with four seeded rows the
            // capture gets id 5 and a URI ending in 5.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static ImageListActivity openPicker() {
        ImageListActivity picker = Robolectric.buildActivity(ImageListActivity.class).setup().get();
        GridView grid = picker.findViewById(R.id.id_gridView);
        // Loading is asynchronous, so this waits until the grid holds the camera cell plus one
        // cell per non-GIF row.
        waitUntil(() -> grid.getChildCount() == 1 + MediaStoreProvider.rows.stream().filter(r -> !"image/gif".equals(r[2])).count());
        return picker;
    }

    @Test
    public void imagesNewestFirstCameraCellAndImageCell() throws IOException {
        // External storage is marked mounted before the picker opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreProvider.rows.clear();
        String old = MediaStoreProvider.add("old.jpg", "image/jpeg", 100);
        String newest = MediaStoreProvider.add("new.png", "image/png", 300);
        String middle = MediaStoreProvider.add("middle.jpg", "image/jpeg", 200);
        MediaStoreProvider.add("moving.gif", "image/gif", 400);
        // The provider is registered only after the rows exist, so the picker's first query sees
        // all of them.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);

        ImageListActivity picker = openPicker();
        List<String> paths = new ArrayList<>();
        for (FileBean f : picker.adapter.files) paths.add(f.getPath());
        // Newest first: new.png (300), middle.jpg (200), old.jpg (100), with the newer GIF left
        // out.
        assertEquals(Arrays.asList(newest, middle, old), paths);
        GridView grid = picker.findViewById(R.id.id_gridView);
        // Child 0 is the camera cell, so child 2 is the second image, middle.jpg.
        grid.getChildAt(2).findViewById(R.id.im_view).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(middle, shadowOf(picker).getResultIntent().getStringExtra("image_path"));

        picker = openPicker();
        grid = picker.findViewById(R.id.id_gridView);
        // An image cell given to the add cell: a tap on it opens the camera, not the old image.
        View cell = picker.adapter.getView(0, grid.getChildAt(1), grid);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, cell.getWidth() / 2f, cell.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isFinishing());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(picker).getNextStartedActivityForResult().intent.getAction());
        grid.getChildAt(0).performClick();
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled capture leaves the picker open.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertFalse(picker.isFinishing());

        grid.getChildAt(0).performClick();
        camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Under scoped storage the output URI belongs to the media store, so the provider's insert
        // has already recorded capture.jpg.
        assertEquals(MediaStore.AUTHORITY, output.getAuthority());
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());
        // An OK capture with no data finishes with the path of the file that insert created.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/capture.jpg").getPath(),
                shadowOf(picker).getResultIntent().getStringExtra("image_path"));

        // Up to API 28 the camera writes to a file handed over through the FileProvider.
        picker = openPicker();
        // Clearing scopedStorage forces the file-based path, in which the output URI's authority
        // is the package name plus .file_provider.
        picker.scopedStorage = false;
        grid = picker.findViewById(R.id.id_gridView);
        grid.getChildAt(0).performClick();
        camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(picker.getPackageName() + ".file_provider", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());
        // The result is the picker's own capturePath, not a media store row.
        assertEquals(picker.capturePath, shadowOf(picker).getResultIntent().getStringExtra("image_path"));
    }
}
