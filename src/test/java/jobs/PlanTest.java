/*
 * Drives the flight-plan screens against the server behind ServerTest. Plans are created and
 * listed through Api and reviewed with server.reviewPlan. The tests then work through
 * MainActivity's plan tab, PlanListFragment rows, PlanDetailActivity and CalendarHelper. Loads and
 * reports finish asynchronously, so each step polls with waitUntil until the tab labels, row texts
 * or server records match. Calendar writes land in the in-memory Calendars provider registered
 * under "com.android.calendar", and the tests read its rows back. Every plan time is computed
 * relative to the current clock, so window checks depend on when a test runs.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.net.bean.BrateRix;
import com.meltelix.platform.flyControl.ui.braterix.PlanAddActivity;
import com.meltelix.platform.flyControl.ui.braterix.PlanDetailActivity;
import com.meltelix.platform.flyControl.ui.flyzone.FlyZoneMapActivity;
import com.meltelix.platform.flyControl.ui.main.MainActivity;

import app.braterix.ui.PlanListFragment;
import app.calendar.CalendarHelper;
import app.net.Api;
import app.ui.dialog.ConfirmDialog;
import app.ui.home.PlanFragment;
import app.util.SpStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.ServerTest;

public class PlanTest extends ServerTest {
    /**
     * STATUS, LABEL and TAB are parallel arrays indexed by list type. Index i pairs a server
     * approvalStatus with the tab label prefix and tab view id that openPlans checks; for example,
     * index 1 is PASS shown on tv_02.
     */
    static final String[] STATUS = {"NEW", "PASS", "REJECT"}, LABEL = {"待审核", "已通过", "已拒绝"};
    static final int[] TAB = {R.id.tv_01, R.id.tv_02, R.id.tv_03};

    /** Stand-in for the system calendar provider: rows kept per table, queried without selection. */
    public static class Calendars extends ContentProvider {
        /**
         * Tables are keyed by the URI's first path segment, so URIs for one table share a list
         * whatever ids or query parameters follow.
         */
        final Map<String, List<ContentValues>> tables = new HashMap<>();

        /**
         * The list is created on first access, so reading a table that was never inserted into
         * gives an empty list rather than null.
         */
        List<ContentValues> rows(Uri uri) { return tables.computeIfAbsent(uri.getPathSegments().get(0), k -> new ArrayList<>()); }

        /**
         * Titles come back in insertion order with duplicates kept, which lets a test count how
         * often one title was inserted.
         */
        List<String> titles() {
            List<String> t = new ArrayList<>();
            for (ContentValues v : rows(Uri.parse(CalendarHelper.eventsUri))) t.add(v.getAsString("title"));
            return t;
        }

        @Override public boolean onCreate() { return true; }

        /**
         * Projection, selection, arguments and sort order are ignored. Every row of the table
         * comes back with a 1-based _id equal to its insertion position, plus its title, so any
         * lookup sees all rows.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "title"});
            List<ContentValues> rows = rows(uri);
            for (int i = 0; i < rows.size(); i++) c.addRow(new Object[]{i + 1, rows.get(i).getAsString("title")});
            return c;
        }

        /**
         * The returned id is the new row count, so the first insert yields .../1, the same _id
         * that query reports for that row.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { rows(uri).add(v); return ContentUris.withAppendedId(uri, rows(uri).size()); }

        @Override public String getType(Uri uri) { return null; }

        /**
         * Nothing is ever removed or changed, so the tables only grow during a test.
         */
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }

        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static String time(long offsetMinutes) {
        // The result is local time to the second. The offset is multiplied as a long, so large
        // offsets such as 48 * 60 minutes stay exact; an offset of -10 gives a time ten minutes
        // ago.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + offsetMinutes * 60_000));
    }

    /** Adds a one-hour plan of the signed-in pilot in one cell of zone z-fly-2 through the app's API; returns its id. */
    static String addPlan(long startInMinutes, int cell) {
        // A three-byte JPEG is uploaded first, because safetyAgreement must carry the reference
        // the server returns in the upload reply's message.
        RequestBody img = RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1, 2, 3});
        String file = Api.INSTANCE.getService().uploadImage(MultipartBody.Part.createFormData("file", "a.jpg", img)).blockingFirst().getMessage();
        JsonObject p = new JsonObject();
        p.addProperty("flyAreaExtent", "z-fly-2");
        p.addProperty("flyAreaGrids", "z-fly-2-" + cell);
        p.addProperty("flyStartTime", time(startInMinutes));
        p.addProperty("flyEndTime", time(startInMinutes + 60));
        p.addProperty("drones", "30001");
        p.addProperty("flyReason", "1");
        p.addProperty("safetyAgreement", file);
        // The add call must answer code 0. The id is then read from the first NEW record, so this
        // relies on the server listing the newest pending plan first.
        assertEquals(0, Api.INSTANCE.getService().addBrateRix(p).blockingFirst().getCode());
        return plans("NEW").get(0).getId();
    }

    static List<BrateRix> plans(String status) {
        // A single page of up to 1000 records is fetched, blocking until the server replies.
        Map<String, Object> q = new HashMap<>();
        q.put("approvalStatus", status);
        q.put("pageSize", 1000);
        return Api.INSTANCE.getService().listFlyPlans(q).blockingFirst().getData().getRecords();
    }

    static BrateRix plan(String status, String id) {
        // The result is null when the plan is not in that status; for example, once a plan is
        // passed, plan("NEW", id) is null.
        for (BrateRix b : plans(status)) if (b.getId().equals(id)) return b;
        return null;
    }

    static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    /** The plan tab of a new MainActivity, once its three lists have loaded; lists[type]. */
    static PlanListFragment[] openPlans(MainActivity main) {
        // The tab is clicked before the lookup, because PlanFragment is found by its "plan" tag.
        main.findViewById(R.id.tab_plan).performClick();
        PlanFragment page = (PlanFragment) main.getSupportFragmentManager().findFragmentByTag("plan");
        PlanListFragment[] lists = new PlanListFragment[3];
        int[] counts = new int[3];
        // Expected counts are capped at 20, so with 25 passed plans the tab is expected to read
        // 已通过(20) and the adapter to hold 20 rows.
        for (int i = 0; i < 3; i++) counts[i] = Math.min(plans(STATUS[i]).size(), 20);
        // The poll succeeds only when all three child lists are attached, each stored at its own
        // type index, and every tab reads its label plus the count in parentheses, such as 已通过(2).
        // Only then are the adapters compared.
        waitUntil(() -> {
            for (Fragment f : page.getChildFragmentManager().getFragments())
                if (f instanceof PlanListFragment) lists[((PlanListFragment) f).type] = (PlanListFragment) f;
            for (int i = 0; i < 3; i++)
                if (lists[i] == null || !text(page.requireView(), TAB[i]).equals(LABEL[i] + "(" + counts[i] + ")")) return false;
            return true;
        });
        for (int i = 0; i < 3; i++) assertEquals(counts[i], lists[i].adapter.getItemCount());
        return lists;
    }

    /** The bound row of the list at the position of the plan with this id. */
    static View row(PlanListFragment list, String id) {
        RecyclerView rv = list.requireView().findViewById(R.id.recycleview);
        // Measuring and laying out at 1080 by 20000 pixels binds every row up to that height.
        // Without this layout pass, findViewHolderForAdapterPosition finds no holder for the row.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        // The adapter position is found by plan id and mapped to its bound view. An id not in the
        // adapter's data fails with AssertionError.
        for (int i = 0; i < list.adapter.getItemCount(); i++)
            if (id.equals(((BrateRix) list.adapter.getData().get(i)).getId())) return rv.findViewHolderForAdapterPosition(i).itemView;
        throw new AssertionError("no row for plan " + id);
    }

    static void commitReport(View row, int button, String title) {
        // The confirmation checked here must be the most recently shown dialog; its title is
        // asserted before commit is tapped.
        row.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, text(dialog.getWindow().getDecorView(), R.id.dialog_title));
        dialog.findViewById(R.id.commit).performClick();
    }

    @Test
    public void plansListedByStatusReportedInTheirTimeAndRemindedInCalendar() {
        signIn(DEMO_PHONE);
        // Plan "now" started ten minutes ago, so it is inside its window, while "later" starts a
        // day ahead. Both are passed; the third plan, two days out, stays NEW and is absent from
        // the passed list.
        String now = addPlan(-10, 5), later = addPlan(24 * 60, 6);
        server.reviewPlan(now, true, null);
        server.reviewPlan(later, true, null);
        addPlan(48 * 60, 7);
        Application app = RuntimeEnvironment.getApplication();
        // The permissions and the provider are set up before MainActivity starts, so reminder
        // writes made during loading reach Calendars.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        Calendars calendar = Robolectric.setupContentProvider(Calendars.class, "com.android.calendar");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PlanListFragment passed = openPlans(main)[1];

        // Takeoff and then landing are reported for the in-window plan. Each step waits until the
        // server records the report time and the row's button text changes.
        commitReport(row(passed, now), R.id.fly_takeoff, "确认报备");
        waitUntil(() -> plan("PASS", now).getTakeoffReportTime() != null && text(row(passed, now), R.id.fly_takeoff).equals("起飞已报备"));
        commitReport(row(passed, now), R.id.fly_landing, "取消报备");
        waitUntil(() -> plan("PASS", now).getLandingReportTime() != null && text(row(passed, now), R.id.fly_landing).equals("降落已报备"));

        // Outside its time: the later plan's report is refused on the spot.
        Dialog last = ShadowDialog.getLatestDialog();
        // Capturing the latest dialog first lets assertSame show that this tap opened no new
        // dialog.
        row(passed, later).findViewById(R.id.fly_takeoff).performClick();
        assertEquals("未到飞行时间", ShadowToast.getTextOfLatestToast());
        assertSame(last, ShadowDialog.getLatestDialog());
        assertNull(plan("PASS", later).getTakeoffReportTime());

        // Only the future passed plan is reminded, once, though the list reloaded after each report.
        List<String> titles = calendar.titles();
        // The list reloads after each report, yet the later plan's title must appear exactly once,
        // and the plan already under way gets no event.
        assertEquals(1, titles.stream().filter(("飞行计划" + later)::equals).count());
        assertFalse(titles.contains("飞行计划" + now));
        // The first reminder row carries 2880 minutes, which is 48 hours.
        assertEquals(2880, (int) calendar.rows(Uri.parse(CalendarHelper.remindersUri)).get(0).getAsInteger("minutes"));
    }

    @Test
    public void planDetailShowsFactsCallsTheServiceAndOpensTheZoneMap() {
        signIn(DEMO_PHONE);
        String id = addPlan(24 * 60, 8);
        server.reviewPlan(id, true, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PlanListFragment passed = openPlans(main)[1];
        // The wait ensures the stored service number is present before the detail screen is used,
        // since the dial intent must carry it.
        waitUntil(() -> "0571-00000000".equals(SpStore.instance.getServiceTel()));
        // Tapping the row starts PlanDetailActivity. That intent is then used to build the
        // activity, so the row's extras reach it.
        row(passed, id).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlanDetailActivity.class.getName(), intent.getComponent().getClassName());

        PlanDetailActivity detail = Robolectric.buildActivity(PlanDetailActivity.class, intent).setup().get();
        View root = detail.getWindow().getDecorView();
        BrateRix plan = plan("PASS", id);
        assertEquals("滨江江畔适飞区", text(root, R.id.tv_adress));
        assertEquals("浙江省杭州市滨江区", text(root, R.id.fly_pro));
        assertEquals("张演示", text(root, R.id.tv_flyer));
        // The start time is compared with the server's own string rather than with a locally
        // formatted one.
        assertEquals(plan.getFlyStartTime(), text(root, R.id.fly_time));
        assertEquals("航拍摄影", text(root, R.id.tv_reson));
        assertEquals("已通过", text(root, R.id.tv_state));
        assertEquals("审核通过飞行愉快", text(root, R.id.tv_show_info));

        // Tapping the cover must leave a dialog showing.
        root.findViewById(R.id.iv_cover).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        root.findViewById(R.id.tv_right_action).performClick();
        // The dial intent appears asynchronously, so it is polled for. It uses ACTION_DIAL, which
        // only opens the dialer with the number.
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0571-00000000", dial.getDataString());
        // The zone row opens the map for zone z-fly-2 with showMode set.
        root.findViewById(R.id.ll_zone).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(FlyZoneMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("z-fly-2", map.getStringExtra("zoneId"));
        assertTrue(map.getBooleanExtra("showMode", false));
    }

    @Test
    public void rejectedPlanDetailShowsItsBannerAndReason() {
        signIn(DEMO_PHONE);
        String id = addPlan(24 * 60, 9);
        server.reviewPlan(id, false, "空域临时管制");
        Bundle extras = new Bundle();
        // The detail screen is built straight from a serialized BrateRix under the "BrateRix" key,
        // without going through the list. The reviewer's rejection reason is expected in
        // tv_reson_detail.
        extras.putSerializable("BrateRix", plan("REJECT", id));
        View root = Robolectric.buildActivity(PlanDetailActivity.class, new Intent().putExtras(extras)).setup().get().getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_show_info).getVisibility());
        assertEquals("非常抱歉，您的飞行计划被驳回！", text(root, R.id.tv_show_info));
        assertEquals("空域临时管制", text(root, R.id.tv_reson_detail));
    }

    static BrateRix item(String status, long startInMinutes, long endInMinutes, boolean tookOff) {
        // The id concatenates status, start offset and flag; for example, ("pass", -10, false)
        // gives "pass-10false", so open and landing differ only in the flag. A takeoff report five
        // minutes ago is added when tookOff is set.
        BrateRix b = new BrateRix();
        b.setId(status + startInMinutes + tookOff);
        b.setApprovalStatus(status);
        b.setFlyStartTime(time(startInMinutes));
        b.setFlyEndTime(time(endInMinutes));
        if (tookOff) b.setTakeoffReportTime(time(-5));
        return b;
    }

    @Test
    public void reportsOpenOnlyInsideThePlanTime() {
        signIn(DEMO_PHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PlanListFragment list = openPlans(main)[1];
        // parseFlyTime yields 0 for null, for a date without a time (even a future one such as
        // 2030-01-01) and for a time already past. A future full time round-trips to the same
        // string, so it returns epoch milliseconds.
        assertEquals(0, list.parseFlyTime(null));
        assertEquals(0, list.parseFlyTime("2030-01-01"));
        assertEquals(0, list.parseFlyTime(time(-1)));
        String future = time(60);
        assertEquals(future, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(list.parseFlyTime(future))));

        // The five rows cover a window that is open with no takeoff, an open window after takeoff,
        // a plan not yet started, a plan already ended, and a NEW plan.
        BrateRix open = item("pass", -10, 50, false), landing = item("pass", -10, 50, true), early = item("pass", 60, 120, false),
                over = item("pass", -120, -60, false), fresh = item("new", 60, 120, false);
        List<BrateRix> items = new ArrayList<>(List.of(open, landing, early, over, fresh));
        list.adapter.setList(items);
        int on = ContextCompat.getColor(main, R.color.fly_plan_bg_color), off = ContextCompat.getColor(main, R.color.red_new);
        // Each entry holds the plan, the expected takeoff color, the expected landing color and
        // the takeoff text. The on color marks the one button usable now: takeoff before any
        // takeoff report, and landing after one.
        Object[][] states = {{open, on, off, "起飞报备"}, {landing, off, on, "起飞已报备"}, {early, off, off, "起飞报备"}, {over, off, off, "起飞报备"}};
        for (Object[] s : states) {
            View row = row(list, ((BrateRix) s[0]).getId());
            assertEquals(s[0].toString(), s[1], ((TextView) row.findViewById(R.id.fly_takeoff)).getCurrentTextColor());
            assertEquals(s[0].toString(), s[2], ((TextView) row.findViewById(R.id.fly_landing)).getCurrentTextColor());
            assertEquals(s[3], text(row, R.id.fly_takeoff));
        }
        // A NEW plan shows no report bar at all.
        assertEquals(View.GONE, row(list, fresh.getId()).findViewById(R.id.fly_port).getVisibility());

        // Taps outside the window only raise a toast; a tap inside it opens the confirmation
        // dialog.
        row(list, early.getId()).findViewById(R.id.fly_takeoff).performClick();
        assertEquals("未到飞行时间", ShadowToast.getTextOfLatestToast());
        row(list, over.getId()).findViewById(R.id.fly_landing).performClick();
        assertEquals("超出飞行时间，无法完成报备", ShadowToast.getTextOfLatestToast());
        row(list, open.getId()).findViewById(R.id.fly_takeoff).performClick();
        assertEquals("确认报备", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_title));
    }

    @Test
    public void calendarKeepsOneReminderPerTitle() {
        Application app = RuntimeEnvironment.getApplication();
        Calendars calendar = Robolectric.setupContentProvider(Calendars.class, "com.android.calendar");
        long t = System.currentTimeMillis() + 86_400_000L;
        // The second event repeats title 1 with a later start. It is not added, so the titles list
        // holds one of each, and the stored dtstart is the first insert's t.
        CalendarHelper.addReminderEvent(app, "飞行计划1", "城西", t, 2);
        CalendarHelper.addReminderEvent(app, "飞行计划1", "城西", t + 3_600_000L, 2);
        CalendarHelper.addReminderEvent(app, "飞行计划2", "滨江", t, 1);
        assertEquals(List.of("飞行计划1", "飞行计划2"), calendar.titles());
        // One calendar row is created and then reused for later events.
        assertEquals(1, calendar.rows(Uri.parse(CalendarHelper.calendarsUri)).size());
        List<ContentValues> reminders = calendar.rows(Uri.parse(CalendarHelper.remindersUri));
        assertEquals(2, reminders.size());
        // The last argument counts days, so title 2's reminder (argument 1) is 1440 minutes, while
        // title 1's (argument 2) would be 2880.
        assertEquals(1440, (int) reminders.get(1).getAsInteger("minutes"));
        ContentValues event = calendar.rows(Uri.parse(CalendarHelper.eventsUri)).get(0);
        assertEquals(t, (long) event.getAsLong("dtstart"));
    }

    @Test
    public void addingAPlanAsksAnUnverifiedPilotToVerify() {
        // This number signs in a pilot who is not verified. Tapping the plan page's title action
        // must show a ConfirmDialog instead of starting PlanAddActivity.
        signIn("13900007788");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openPlans(main)[0].requireParentFragment().requireView().findViewById(R.id.tv_right_action).performClick();
        waitUntil(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ConfirmDialog));
        Intent last = shadowOf(main).getNextStartedActivity();
        // The next started activity may be null or some other screen; only PlanAddActivity is
        // ruled out.
        assertTrue(last == null || last.getComponent() == null || !last.getComponent().getClassName().equals(PlanAddActivity.class.getName()));
        ConfirmDialog dialog = (ConfirmDialog) main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ConfirmDialog).findFirst().get();
        assertEquals("您未进行飞手认证\n请立即认证!", text(dialog.requireView(), R.id.tv_des));
    }
}
