/*
 * Drives the aircraft screens with signed-in accounts: adding one by hand, listing it, viewing it
 * read-only, deleting it after a confirm dialog, keeping submit off while a field is empty, and
 * filling fields from a scanned code. The scanner gets synthetic NV21 preview frames that frame()
 * builds from ZXing bit matrices, after openScanner fakes the creation of the preview surface. Two
 * more tests check the crop arithmetic of CroppedYuvSource and the cache behind
 * UavViewModel.fetchUavs. Each server test signs in with its own phone number, and its list-size
 * asserts expect that account to have no aircraft yet.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.LuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.net.bean.UavBean;
import com.meltelix.platform.flyControl.ui.mine.AircraftListActivity;
import com.meltelix.platform.flyControl.ui.mine.EditAircraftActivity;
import com.meltelix.platform.flyControl.ui.zxing.MipcaActivityCapture;

import app.camera.preview.CroppedYuvSource;
import app.net.Api;
import app.util.ClickFilter;
import app.uav.UavViewModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import testsupport.ServerTest;

public class AircraftTest extends ServerTest {
    /**
     * These are the preview size that every synthetic frame and the capture screen share.
     */
    static final int W = 640, H = 480;

    /**
     * Reads the signed-in account's aircraft straight from the server, blocking on the first
     * response, so callers see the server's state rather than the UI's.
     */
    static List<UavBean> serverUavs() {
        return Api.INSTANCE.getService().listUavs(Map.of("pageNo", 0, "pageSize", 20)).blockingFirst().getData().getRecords();
    }

    /**
     * Taps the list's title-bar action and builds the add screen from the intent started for a
     * result, so the list can later be handed that result.
     */
    static EditAircraftActivity openAddScreen(AircraftListActivity list) {
        ClickFilter.lastClickId = -1; // the title bar drops a repeat within 400 ms, also one from the previous test
        list.findViewById(R.id.tv_right_action).performClick();
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(EditAircraftActivity.class, add).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void fill(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** A preview frame (NV21, grey chroma) whose luminance holds the matrix centred, black on white. */
    static byte[] frame(BitMatrix code) {
        // NV21 size is W*H luminance bytes plus W*H/2 interleaved chroma bytes: 640*480*3/2 =
        // 460800.
        byte[] f = new byte[W * H * 3 / 2];
        // Every byte starts at white luminance (255). The next line overwrites the chroma tail
        // with the neutral 128, so only the luminance plane carries the code.
        java.util.Arrays.fill(f, (byte) 255);
        java.util.Arrays.fill(f, W * H, f.length, (byte) 128);
        // These are the centring offsets. A 240×240 QR matrix gives left = (640-240)/2 = 200 and
        // top = (480-240)/2 = 120. The matrix must fit inside W×H.
        int left = (W - code.getWidth()) / 2, top = (H - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++)
            for (int x = 0; x < code.getWidth(); x++)
                if (code.get(x, y)) f[(top + y) * W + left + x] = 0;
        return f;
    }

    /**
     * Robolectric never creates a real surface, so this calls surfaceCreated by hand on every
     * callback the fake holder has. The loop runs over a copy so that a callback adding or
     * removing callbacks cannot disturb the iteration.
     */
    static MipcaActivityCapture openScanner(Intent intent) {
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks()))
            c.surfaceCreated(holder);
        return capture;
    }

    @Test
    public void addByHandListViewReadOnlyAndDeleteAfterConfirm() {
        signIn("13900190001");
        AircraftListActivity list = Robolectric.buildActivity(AircraftListActivity.class).setup().get();
        EditAircraftActivity add = openAddScreen(list);
        fill(add, R.id.et_vendor, "翼飞科技");
        fill(add, R.id.et_name, "练习机");
        fill(add, R.id.et_model, "YF-2");
        // The padded serial checks that submitting trims it: the server record checked below holds
        // it without the spaces.
        fill(add, R.id.et_sn, " SN-HAND-1 ");
        add.findViewById(R.id.tv_next_step).performClick();
        // Submitting is asynchronous. The add screen finishing marks its end, so the result code
        // and the server record are read only after that.
        waitUntil(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("SN-HAND-1", serverUavs().get(0).serialNumber);

        // Hands the add screen's OK result to the list the way the system would, after which the
        // list is expected to show the new row.
        shadowOf(list).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        // A child count of one is not enough on its own; the tv_name lookup also requires that row
        // to have been bound with the item layout.
        waitUntil(() -> rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.tv_name) != null);
        View row = rows.getChildAt(0);
        assertEquals("练习机", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("型号：YF-2", ((TextView) row.findViewById(R.id.tv_model)).getText().toString());

        // Tapping the row body opens the same edit screen with a plain start rather than a start
        // for result, and it must come up read-only: serial disabled, scan and submit hidden.
        row.findViewById(R.id.content_view).performClick();
        EditAircraftActivity view = Robolectric.buildActivity(EditAircraftActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("SN-HAND-1", text(view, R.id.et_sn));
        assertFalse(view.findViewById(R.id.et_sn).isEnabled());
        assertEquals(View.GONE, view.findViewById(R.id.tv_scan).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.tv_next_step).getVisibility());

        row.findViewById(R.id.tv_delete).performClick();
        // The delete tap shows a DialogFragment; idling the main looper lets that fragment
        // transaction commit so the manager can find it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = null;
        // The last DialogFragment in the manager is taken. If none was shown, dialog stays null
        // and the next line fails the test.
        for (Fragment f : list.getSupportFragmentManager().getFragments()) if (f instanceof DialogFragment) dialog = (DialogFragment) f;
        assertEquals("你确定删除这架无人机吗？", ((TextView) dialog.requireView().findViewById(R.id.tv_title)).getText().toString());
        // The server still holds one aircraft while the dialog is open, so showing it deletes
        // nothing; only the ensure tap does.
        assertEquals(1, serverUavs().size());
        dialog.requireView().findViewById(R.id.tv_ensure).performClick();
        // Deleting must empty both the server's list and the list screen's adapter data.
        waitUntil(() -> serverUavs().isEmpty() && list.getAdapter().getData().isEmpty());
    }

    @Test
    public void emptyFieldKeepsSubmitOff() {
        signIn("13900190002");
        EditAircraftActivity add = openAddScreen(Robolectric.buildActivity(AircraftListActivity.class).setup().get());
        fill(add, R.id.et_vendor, "翼飞科技");
        fill(add, R.id.et_model, "YF-2");
        fill(add, R.id.et_sn, "SN-HAND-2");
        assertFalse(add.findViewById(R.id.tv_next_step).isEnabled());
        fill(add, R.id.et_name, "练习机");
        assertTrue(add.findViewById(R.id.tv_next_step).isEnabled());
    }

    @Test
    public void scanFillsSerialVendorAndModel() throws Exception {
        signIn("13900190003");
        // Camera and storage permissions are granted up front, so the scan tap starts the scanner
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        EditAircraftActivity add = openAddScreen(Robolectric.buildActivity(AircraftListActivity.class).setup().get());
        add.findViewById(R.id.tv_scan).performClick();
        // The scan tap's work runs on the main looper; idling it lets the scanner intent actually
        // be started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());

        MipcaActivityCapture capture = openScanner(scan);
        // A matrix with no bits set gives an all-white frame that decodes to nothing, so the
        // scanner must stay open and keep waiting for frames.
        capture.onPreviewFrame(frame(new BitMatrix(W / 2, H / 2)), null);
        assertFalse(capture.isFinishing());
        // A 240×240 QR code of the serial decodes on the first frame that holds it and finishes
        // the scanner with RESULT_OK.
        capture.onPreviewFrame(frame(new QRCodeWriter().encode("SN-YY-0002", BarcodeFormat.QR_CODE, 240, 240)), null);
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

        // The scanner's result intent goes back to the add screen. Vendor and model arrive later
        // than the serial, so the clock is advanced 100 ms to run delayed posts, and then the test
        // waits for the vendor.
        shadowOf(add).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitUntil(() -> text(add, R.id.et_vendor).equals("云鹰智能"));
        assertEquals("YY-Mini", text(add, R.id.et_model));
        assertEquals("SN-YY-0002", text(add, R.id.et_sn));
    }

    /** The scanner reads QR codes, and bar codes either level or upright in the frame; back returns nothing. */
    @Test
    public void scannerDecodesBothOrientationsAndBackReturnsNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MipcaActivityCapture.class);
        BitMatrix bars = new Code128Writer().encode("SN-YF2-0001", BarcodeFormat.CODE_128, 280, 100);
        // upright is bars turned a quarter turn clockwise: it is bars.height wide and bars.width
        // tall, and bit (x, y) moves to column height-1-y, row x. For bars 280 wide and 100 tall,
        // bit (0, 0) lands at (99, 0).
        BitMatrix upright = new BitMatrix(bars.getHeight(), bars.getWidth());
        for (int y = 0; y < bars.getHeight(); y++)
            for (int x = 0; x < bars.getWidth(); x++)
                if (bars.get(x, y)) upright.set(bars.getHeight() - 1 - y, x);
        for (BitMatrix code : new BitMatrix[] {bars, upright}) {
            // Each matrix gets a fresh scanner, because a successful decode finishes the screen.
            MipcaActivityCapture capture = openScanner(intent);
            capture.onPreviewFrame(frame(code), null);
            assertEquals("SN-YF2-0001", shadowOf(capture).getResultIntent().getStringExtra("result"));
        }
        MipcaActivityCapture capture = openScanner(intent);
        // Backing out cancels the scanner and attaches no result intent at all.
        capture.onBackPressed();
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
        assertNull(shadowOf(capture).getResultIntent());
    }

    /** The source reads only the crop: rows, matrix, a full-width crop, and a crop outside the frame refused. */
    @Test
    public void croppedYuvSourceReadsTheCrop() {
        byte[] data = new byte[8 * 6];
        // Each byte holds its own index, so the byte at column x, row y of the 8×6 frame is 8y +
        // x, and every value read names the pixel it came from.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        // The arguments are the frame's width and height (8, 6), then the crop's left, top, width
        // and height (2, 1, 3, 2).
        LuminanceSource crop = new CroppedYuvSource(data, 8, 6, 2, 1, 3, 2);
        assertEquals(3, crop.getWidth());
        assertEquals(2, crop.getHeight());
        // Crop row 1 is frame row 2, columns 2 to 4, which is 8*2+2 = 18 through 20. The 4-byte
        // buffer keeps its untouched 0 past the crop's width.
        assertEquals("[18, 19, 20, 0]", java.util.Arrays.toString(crop.getRow(1, new byte[4])));
        // The matrix joins the crop rows in order: frame row 1 gives 10 to 12, and frame row 2
        // gives 18 to 20.
        assertEquals("[10, 11, 12, 18, 19, 20]", java.util.Arrays.toString(crop.getMatrix()));
        // A full-width crop of frame row 1 is the contiguous run of bytes 8 to 15.
        assertEquals("[8, 9, 10, 11, 12, 13, 14, 15]", java.util.Arrays.toString(new CroppedYuvSource(data, 8, 6, 0, 1, 8, 1).getMatrix()));
        // A crop covering the whole frame hands back the caller's own array, not a copy.
        assertSame(data, new CroppedYuvSource(data, 8, 6, 0, 0, 8, 6).getMatrix());
        // Each bad crop runs past an edge: left 6 + width 3 = 9 > 8 columns, and top 5 + height 2
        // = 7 > 6 rows. The constructor must throw IllegalArgumentException for both.
        for (int[] bad : new int[][] {{6, 0, 3, 2}, {0, 5, 2, 2}})
            try {
                new CroppedYuvSource(data, 8, 6, bad[0], bad[1], bad[2], bad[3]);
                throw new AssertionError("crop outside the frame accepted");
            } catch (IllegalArgumentException expected) {
            }
    }

    /** fetchUavs: a filled cache answers without asking; refresh or an empty cache asks the server. */
    @Test
    public void uavCacheReusedUnlessRefreshedOrEmpty() {
        signIn("13900190004");
        UavViewModel vm = new UavViewModel();
        List<List<UavBean>> got = new ArrayList<>();
        // The cache starts unset, so this call asks the server, and the fresh account returns an
        // empty list.
        vm.fetchUavs(false).subscribe(got::add);
        waitUntil(() -> got.size() == 1);
        assertTrue(got.get(0).isEmpty());
        JsonObject a = new JsonObject();
        for (String k : new String[] {"vendor", "name", "model", "serialNumber"}) a.addProperty(k, "SN-CACHE");
        // The aircraft is added straight through Api, bypassing the view model, so its cached list
        // is now stale.
        Api.INSTANCE.getService().addUav(a).blockingFirst();
        // An empty cached list still counts as filled: this call returns the very same list
        // object, and it emits at once, so no wait is needed before assertSame.
        vm.fetchUavs(false).subscribe(got::add);
        assertSame(got.get(0), got.get(1));
        // A refresh always asks the server, sees the new aircraft, and stores that list as the
        // LiveData value.
        vm.fetchUavs(true).subscribe(got::add);
        waitUntil(() -> got.size() == 3);
        assertEquals("SN-CACHE", got.get(2).get(0).serialNumber);
        assertSame(got.get(2), vm.getUavList().getValue());
        // A null LiveData value is what counts as an empty cache here, so the next non-refresh
        // call goes to the server and finds the one aircraft.
        vm.getUavList().setValue(null);
        vm.fetchUavs(false).subscribe(got::add);
        waitUntil(() -> got.size() == 4);
        assertEquals(1, got.get(3).size());
    }
}
