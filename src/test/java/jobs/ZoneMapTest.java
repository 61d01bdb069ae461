/*
 * Tests FlyZoneMapActivity in two modes. One shows just the zone outline. The other is the
 * time-and-cell picker that PlanAddActivity's time row opens for a result. The helpers read the
 * period adapter's data and the private gridItems list, tap a period row and wait for that run's
 * cells, press confirm after the click filter's window, and work out cell centres from zoneExtent.
 * The tests check that the checked periods always form one contiguous run, that confirm needs both
 * a run and a picked cell, and what the gridIds, startTime and endTime extras hold. They also
 * check that a cell held by another pilot's approved plan is busy only while the chosen hours
 * overlap that plan.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.net.bean.FlyZone;
import com.meltelix.platform.flyControl.net.bean.PeriodItem;
import com.meltelix.platform.flyControl.net.bean.ZoneGridItem;
import com.meltelix.platform.flyControl.ui.braterix.PlanAddActivity;
import com.meltelix.platform.flyControl.ui.flyzone.FlyZoneMapActivity;

import app.net.Api;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.ServerTest;

public class ZoneMapTest extends ServerTest {

    static void idle() {
        // This runs the main looper's pending tasks so that clicks and posted list updates settle
        // before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opened for a result the way the add-plan screen's time row opens it. */
    static FlyZoneMapActivity openForPlan(String zoneId) {
        // The map intent is taken from the add screen's started-for-result request, so the
        // activity gets exactly the extras the time row sends. The helper then waits for the
        // periods to load.
        signIn(DEMO_PHONE);
        Intent intent = new Intent().putExtra("FlyZone", ZoneDetailTest.zone(zoneId));
        PlanAddActivity add = Robolectric.buildActivity(PlanAddActivity.class, intent).setup().get();
        add.findViewById(R.id.rl_time).performClick();
        Intent map = shadowOf(add).getNextStartedActivityForResult().intent;
        FlyZoneMapActivity a = Robolectric.buildActivity(FlyZoneMapActivity.class, map).setup().get();
        waitUntil(() -> periods(a).size() > 0);
        return a;
    }

    @SuppressWarnings("unchecked")
    static List<PeriodItem> periods(FlyZoneMapActivity a) {
        RecyclerView rv = a.findViewById(R.id.rv_periods);
        return ((BaseQuickAdapter<PeriodItem, ?>) rv.getAdapter()).getData();
    }

    static List<Integer> checked(FlyZoneMapActivity a) {
        List<Integer> out = new ArrayList<>();
        // isChecked returns a Boolean that may be null, and Boolean.TRUE.equals counts null as
        // unchecked.
        for (int i = 0; i < periods(a).size(); i++) if (Boolean.TRUE.equals(periods(a).get(i).isChecked())) out.add(i);
        return out;
    }

    @SuppressWarnings("unchecked")
    static List<ZoneGridItem> cells(FlyZoneMapActivity a) {
        try {
            // gridItems is private, hence reflection. It stays null until cells are loaded, which
            // outlineOnly relies on.
            Field f = FlyZoneMapActivity.class.getDeclaredField("gridItems");
            f.setAccessible(true);
            return (List<ZoneGridItem>) f.get(a);
        } catch (ReflectiveOperationException e) {
            // The checked reflection exception is wrapped so the helper needs no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** Taps a period; when the run is not empty, waits for the grid cells queried for it. */
    static void tapPeriod(FlyZoneMapActivity a, int i) {
        idle();
        // The list reference is kept before the tap, and the wait compares identity, so it passes
        // only once a new list object has replaced the old one. When the tap leaves no period
        // checked there is nothing to wait for, and waiting would never succeed.
        List<ZoneGridItem> before = cells(a);
        ((RecyclerView) a.findViewById(R.id.rv_periods)).findViewHolderForAdapterPosition(i).itemView.performClick();
        if (!checked(a).isEmpty()) waitUntil(() -> cells(a) != null && cells(a) != before);
        idle();
    }

    /** The title bar's "确定"; its click filter drops a second tap on one view within 400 ms. */
    static void confirm(FlyZoneMapActivity a) {
        try {
            // 450 ms is past the 400 ms filter, so two confirm presses in one test are never
            // dropped as a double tap.
            Thread.sleep(450);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        a.findViewById(R.id.tv_right_action).performClick();
    }

    /** Centre of cell n (1..9) of the 3x3 grid over the zone's box. */
    static LatLng cellCentre(FlyZone z, int n) {
        // The bounds start at the opposite extremes so the first point of the JSON array of lat
        // and lng objects sets them.
        double la0 = 90, la1 = -90, ln0 = 180, ln1 = -180;
        for (var e : JsonParser.parseString(z.zoneExtent).getAsJsonArray()) {
            double la = e.getAsJsonObject().get("lat").getAsDouble(), ln = e.getAsJsonObject().get("lng").getAsDouble();
            la0 = Math.min(la0, la); la1 = Math.max(la1, la); ln0 = Math.min(ln0, ln); ln1 = Math.max(ln1, ln);
        }
        int i = n - 1;
        // Cells are numbered by rows from the north-west corner. For n = 9, i = 8 gives row 2 and
        // column 2, so the point sits 2.5 thirds of the height below the north edge and 2.5 thirds
        // of the width east of the west edge. n = 5 gives the exact centre of the box.
        return new LatLng(la1 - (i / 3 + 0.5) * (la1 - la0) / 3, ln0 + (i % 3 + 0.5) * (ln1 - ln0) / 3);
    }

    @Test
    public void outlineOnly() {
        FlyZone zone = ZoneDetailTest.zone("z-fly-1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Launcher.start passes only the extent and the id. The intent it starts is captured and
        // used to build the activity, which opens it in outline mode.
        FlyZoneMapActivity.Launcher.start(host, zone.zoneExtent, zone.id);
        Intent intent = shadowOf(host).getNextStartedActivity();
        FlyZoneMapActivity a = Robolectric.buildActivity(FlyZoneMapActivity.class, intent).setup().get();
        idle();
        assertEquals(View.GONE, a.findViewById(R.id.date_selector_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_right_action).getVisibility());
        CameraPosition camera = ((MapView) a.findViewById(R.id.map_view)).getMap().getCameraPosition();
        // The camera target must lie within 0.001 degrees of the given point.
        assertEquals(30.28, camera.target.latitude, 0.001);
        assertEquals(120.10, camera.target.longitude, 0.001);
        a.onMapClick(cellCentre(zone, 5));
        // In outline mode a map tap builds no grid, so gridItems stays null.
        assertNull(cells(a));
    }

    @Test
    public void planningReturnsDateRunAndCells() {
        FlyZone zone = ZoneDetailTest.zone("z-fly-1");
        signIn(DEMO_PHONE);
        PlanAddActivity add = Robolectric.buildActivity(PlanAddActivity.class,
                new Intent().putExtra("FlyZone", zone)).setup().get();
        add.findViewById(R.id.rl_time).performClick();
        var request = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(101, request.requestCode);
        FlyZoneMapActivity a = Robolectric.buildActivity(FlyZoneMapActivity.class, request.intent).setup().get();
        // z-fly-1 offers 24 one-hour periods, and row 9 reads 09:00-10:00.
        waitUntil(() -> periods(a).size() == 24);

        // Tomorrow is now plus 86,400,000 ms (24 hours), formatted in the default time zone, and
        // it is the date the picker starts on.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86_400_000L));
        assertEquals(View.VISIBLE, a.findViewById(R.id.date_selector_layout).getVisibility());
        assertEquals(tomorrow, text(a, R.id.tv_date));
        assertEquals("09:00-10:00", text(a.findViewById(R.id.rv_periods), 9));

        // Confirming with no run and no cell shows the choose-airspace toast and keeps the screen
        // open.
        confirm(a);
        assertEquals("请选择空域", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // Tapping 20 and then 22 makes the run 20 to 22, and the grid query then returns 3x3 = 9
        // cells.
        tapPeriod(a, 20);
        tapPeriod(a, 22);
        assertEquals(9, cells(a).size());
        a.onMapClick(cellCentre(zone, 9));
        confirm(a);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent data = shadowOf(a).getResultIntent();
        // Picking cell 9 gives the id z-fly-1-9, and the list keeps a trailing comma. Start 20:00
        // is the start of period 20, and end 23:00 is the end of period 22.
        assertEquals("z-fly-1-9,", data.getStringExtra("gridIds"));
        assertEquals(tomorrow + " 20:00:00", data.getStringExtra("startTime"));
        assertEquals(tomorrow + " 23:00:00", data.getStringExtra("endTime"));

        // Handing the result back to the add screen makes it show the date with the start and end
        // times of day.
        shadowOf(add).receiveResult(request.intent, Activity.RESULT_OK, data);
        assertEquals(tomorrow + " 20:00:00-23:00:00", text(add, R.id.tv_time_range));
    }

    static String text(View rv, int position) {
        // Each period row's item view is itself the TextView, so its text is the row label.
        return ((TextView) ((RecyclerView) rv).findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    @Test
    public void periodTapsKeepOneRun() {
        FlyZoneMapActivity a = openForPlan("z-fly-2");
        // z-fly-2 has 10 periods, and index 2 starts at 10:00, so index i covers (8 + i):00 to (9
        // + i):00.
        assertEquals(10, periods(a).size());
        // Each step lists the tapped index and then the expected run as first and last index, or
        // only the tapped index when the run must end up empty. Tapping the start edge shrinks
        // from the start: 2 to 6 becomes 3 to 6 and then, after tapping 6, 3 to 5. A tap before
        // the start extends the run back to it, as 0 to 5.
        int[][] steps = {
                {2, 2, 2}, {2},              // the only period: unchecked, run empty
                {2, 2, 2}, {5, 2, 5}, {3, 2, 2},  // extend to 5, then an inner tap cuts from it on
                {6, 2, 6}, {6, 2, 5},        // the end edge shrinks by one
                {2, 3, 5}, {0, 0, 5}, {0, 1, 5}, {1, 2, 5}};
        List<Integer> run;
        for (int[] s : steps) {
            if (s.length == 1) a.onMapClick(cellCentre(ZoneDetailTest.zone("z-fly-2"), 5));  // a cell picked, then the run emptied
            tapPeriod(a, s[0]);
            run = new ArrayList<>();
            // The expected run is built as an inclusive range of indexes.
            if (s.length == 3) for (int i = s[1]; i <= s[2]; i++) run.add(i);
            assertEquals("after tapping " + s[0], run, checked(a));
            if (run.isEmpty()) {
                confirm(a);
                assertEquals("请选择空域", ShadowToast.getTextOfLatestToast());
                assertFalse(a.isFinishing());
            }
            // After idling, every row's selected state must match run membership, so the drawn
            // rows and the data agree.
            idle();
            for (int i = 0; i < periods(a).size(); i++)
                assertEquals(run.contains(i), ((RecyclerView) a.findViewById(R.id.rv_periods))
                        .findViewHolderForAdapterPosition(i).itemView.isSelected());
        }
        a.onMapClick(cellCentre(ZoneDetailTest.zone("z-fly-2"), 9));
        confirm(a);
        Intent data = shadowOf(a).getResultIntent();
        // The final run is 2 to 5, so it starts at 8 + 2 = 10:00 and ends at 9 + 5 = 14:00.
        assertTrue(data.getStringExtra("startTime").endsWith(" 10:00:00"));
        assertTrue(data.getStringExtra("endTime").endsWith(" 14:00:00"));
    }

    @Test
    public void gridCellStatesAndColours() throws Exception {
        FlyZone zone = ZoneDetailTest.zone("z-fly-1");
        FlyZoneMapActivity a = openForPlan("z-fly-1");
        // The date picker's views are found by their tags. Moving the year three ahead and
        // submitting must change the first four characters of the shown date.
        a.findViewById(R.id.tv_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker year = picker.findViewById(android.R.id.content).findViewWithTag("year");
        year.setValue(year.getValue() + 3);
        picker.findViewById(android.R.id.content).findViewWithTag("btnSubmit").performClick();
        String date = text(a, R.id.tv_date);
        assertEquals(String.valueOf(year.getValue()), date.substring(0, 4));

        // Another pilot's passed plan holds cell 1 on that date from 10:00 to 11:00.
        signIn("13900005002");
        JsonObject uav = new JsonObject();
        // The plan below needs a drone id, so a UAV is registered for this pilot with the same
        // value in every field.
        for (String k : new String[]{"name", "vendor", "model", "serialNumber"}) uav.addProperty(k, "SN-ZONE-2");
        Api.INSTANCE.getService().addUav(uav).blockingFirst();
        // The first record of page 1 is taken as that UAV's id.
        String uavId = Api.INSTANCE.getService().listUavs(Map.of("pageNo", 1)).blockingFirst().getData().records.get(0).id;
        JsonObject plan = new JsonObject();
        // The plan is for this zone on the picked date from 10:00 to 11:00 and holds only cell
        // z-fly-1-1. The id lists end with a comma, as gridIds does.
        plan.addProperty("flyAreaExtent", zone.id);
        plan.addProperty("flyStartTime", date + " 10:00:00");
        plan.addProperty("flyEndTime", date + " 11:00:00");
        plan.addProperty("flyAreaGrids", "z-fly-1-1,");
        plan.addProperty("drones", uavId + ",");
        plan.addProperty("flyReason", "1,");
        plan.addProperty("safetyAgreement", "zone_fly_1.png");
        // A code of 0 means the server accepted the plan.
        assertEquals(0, Api.INSTANCE.getService().addBrateRix(plan).blockingFirst().getCode());
        // The admin list of new plans is read directly over HTTP, and only the plan that starts at
        // 10:00 on that date is approved.
        URI list = URI.create(server.baseUrl()).resolve("/admin/plan/list?status=new");
        for (var e : JsonParser.parseReader(new InputStreamReader(list.toURL().openStream(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("result")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("flyStartTime").getAsString().equals(date + " 10:00:00")) server.reviewPlan(p.get("id").getAsString(), true, null);
        }

        // Period 10 is 10:00 to 11:00, which overlaps the approved plan. Cell 1 is index 0 and is
        // busy (state 2), while cell 5 is index 4 and is free (state 0), each with its own fill
        // colour.
        tapPeriod(a, 10);
        ZoneGridItem busy = cells(a).get(0), free = cells(a).get(4);
        assertEquals(Arrays.asList(2, 0xFFEA5D57), Arrays.asList(busy.getState(), busy.getFillColor()));
        assertEquals(Arrays.asList(0, 0x1A0DB435), Arrays.asList(free.getState(), free.getFillColor()));

        // Tapping a free cell toggles it between state 1 and state 0, and the colour changes with
        // it. Tapping the busy cell only shows the not-selectable toast and leaves it at state 2.
        a.onMapClick(cellCentre(zone, 5));
        assertEquals(Arrays.asList(1, 0xFF0DB435), Arrays.asList(free.getState(), free.getFillColor()));
        a.onMapClick(cellCentre(zone, 5));
        assertEquals(Arrays.asList(0, 0x1A0DB435), Arrays.asList(free.getState(), free.getFillColor()));
        a.onMapClick(cellCentre(zone, 1));
        assertEquals("当前区域不可选择", ShadowToast.getTextOfLatestToast());
        assertEquals(2, busy.getState());

        tapPeriod(a, 12);  // 10:00-13:00 overlaps the plan, 11:00-13:00 does not
        assertEquals(2, cells(a).get(0).getState());
        // Tapping 10, the start edge, shrinks the run to 11 to 12, which no longer overlaps the
        // plan, so cell 1 is free again.
        tapPeriod(a, 10);
        assertEquals(0, cells(a).get(0).getState());
    }
}
