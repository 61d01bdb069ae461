/*
 * Drives PlanAddActivity end to end. The user picks a region and zone from wheel dialogs, a time
 * window from FlyZoneMapActivity, an aircraft from PickAircraftDialog, a purpose and a
 * safety-agreement image, then submits. The stored plan is checked through the API and an admin
 * listing on the server. Helpers read private fields by reflection, lay out RecyclerViews tall
 * enough that the wanted row exists, and turn NumberPicker wheels found by tag, calling their
 * change listener by hand because setValue alone does not fire it. Other tests cover
 * RegionLoader.parseJson on small and malformed input, and that rebinding a recycled aircraft row
 * keeps each item's own check state.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps2d.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.net.bean.BrateRix;
import com.meltelix.platform.flyControl.net.bean.JsonBean;
import com.meltelix.platform.flyControl.net.bean.UavBean;
import com.meltelix.platform.flyControl.ui.braterix.ImageListActivity;
import com.meltelix.platform.flyControl.ui.braterix.PlanAddActivity;
import com.meltelix.platform.flyControl.ui.flyzone.FlyZoneMapActivity;
import com.meltelix.platform.flyControl.ui.main.MainActivity;

import app.braterix.ui.PickAircraftDialog;
import app.region.loader.RegionLoader;
import app.util.SpStore;

import io.reactivex.plugins.RxJavaPlugins;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.ServerTest;

public class PlanAddTest extends ServerTest {

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField only sees fields declared on the runtime class itself, not inherited
        // ones, and throws NoSuchFieldException otherwise.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static View item(RecyclerView rv, int position) {
        // A 20000-pixel height lets even long lists lay out every row, so
        // findViewHolderForAdapterPosition finds the position instead of returning null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    /** Turns a picker wheel as a finger would, then confirms when asked. */
    static void turn(Dialog picker, String wheel, int value) {
        NumberPicker w = picker.getWindow().getDecorView().findViewWithTag(wheel);
        int old = w.getValue();
        w.setValue(value);
        // The listener can be absent, so it is only called when set; old and new values are passed
        // as a real wheel turn would pass them.
        if (shadowOf(w).getOnValueChangeListener() != null) shadowOf(w).getOnValueChangeListener().onValueChange(w, old, value);
    }

    static void confirm(Dialog picker) { picker.getWindow().getDecorView().findViewWithTag("btnSubmit").performClick(); }

    @Test
    public void addPlanPicksRegionZoneTimeAircraftPurposeAndAgreementThenSubmits() throws Exception {
        signIn(DEMO_PHONE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SpStore.instance.setLatLng(new LatLng(30.28, 120.10));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_plan).performClick();
        main.getSupportFragmentManager().findFragmentByTag("plan").requireView().findViewById(R.id.tv_right_action).performClick();
        // peekNextStartedActivity leaves the intent queued so the next line can still take it with
        // getNextStartedActivity.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null
                && PlanAddActivity.class.getName().equals(String.valueOf(shadowOf(main).peekNextStartedActivity().getComponent().getClassName())));
        PlanAddActivity add = Robolectric.buildActivity(PlanAddActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View root = add.getWindow().getDecorView();
        ((RegionLoader) field(add, "cityPicker")).loadThread.join();

        // A time picked in 滨江区's zone first; choosing another zone below drops it.
        root.findViewById(R.id.tv_city).performClick();
        // These wheel indices pick a district whose zone is asserted below; the time chosen there
        // must be dropped later.
        Dialog other = ShadowDialog.getLatestDialog();
        turn(other, "options1", 2);
        turn(other, "options3", 3);
        confirm(other);
        root.findViewById(R.id.rl_zone).performClick();
        // The zone dialog appears after an asynchronous load, so the test waits until a different
        // dialog is the latest.
        waitUntil(() -> ShadowDialog.getLatestDialog() != other);
        confirm(ShadowDialog.getLatestDialog());
        assertEquals("滨江江畔适飞区", text(root, R.id.tv_lfy_zone));
        root.findViewById(R.id.rl_time).performClick();
        // Feeds the time screen's result directly, with start, end and grid extras, instead of
        // running the map screen.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("startTime", "2030-01-01 09:00:00").putExtra("endTime", "2030-01-01 10:00:00").putExtra("gridIds", "z-fly-2-1,"));

        root.findViewById(R.id.tv_city).performClick();
        Dialog region = ShadowDialog.getLatestDialog();
        turn(region, "options1", 2);
        turn(region, "options3", 2);
        confirm(region);
        assertEquals("浙江省 杭州市 西湖区", text(root, R.id.tv_city));

        root.findViewById(R.id.rl_zone).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != region);
        confirm(ShadowDialog.getLatestDialog());
        assertEquals("城西运动公园适飞区", text(root, R.id.tv_lfy_zone));
        // Changing the district and zone clears the time picked for the previous zone.
        assertEquals("", text(root, R.id.tv_time_range));

        root.findViewById(R.id.rl_time).performClick();
        ShadowActivity.IntentForResult forTime = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(101, forTime.requestCode);
        FlyZoneMapActivity map = Robolectric.buildActivity(FlyZoneMapActivity.class, forTime.intent).setup().get();
        RecyclerView periods = map.findViewById(R.id.rv_periods);
        // The period list has 24 rows; row 22 gives the 22:00 to 23:00 window asserted below.
        waitUntil(() -> periods.getAdapter().getItemCount() == 24);
        item(periods, 22).performClick();
        // gridItems is filled asynchronously; reflection errors are rethrown as AssertionError so
        // the wait fails at once instead of looping.
        waitUntil(() -> { try { return field(map, "gridItems") != null; } catch (Exception e) { throw new AssertionError(e); } });
        // This tap selects the grid later stored as z-fly-1-1 on the plan.
        map.onMapClick(new LatLng(30.2833, 120.0967));
        map.findViewById(R.id.tv_right_action).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        shadowOf(add).receiveResult(forTime.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        // The date shown on the map screen is the day part of the expected time range.
        String day = text(map.getWindow().getDecorView(), R.id.tv_date);
        assertEquals(day + " 22:00:00-23:00:00", text(root, R.id.tv_time_range));

        root.findViewById(R.id.tv_uav).performClick();
        waitUntil(() -> add.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PickAircraftDialog));
        PickAircraftDialog pick = (PickAircraftDialog) add.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PickAircraftDialog).findFirst().get();
        View first = item(pick.requireView().findViewById(R.id.recycleview), 0);
        String uav = text(first, R.id.tv_name);
        first.findViewById(R.id.checkbox).performClick();
        pick.requireView().findViewById(R.id.tv_commit).performClick();
        waitUntil(() -> ((RecyclerView) root.findViewById(R.id.rv_uavs)).getAdapter().getItemCount() == 1);
        assertEquals("飞行器1：" + uav, text(item(root.findViewById(R.id.rv_uavs), 0), R.id.tv_uav_name));

        // No purpose checked yet.
        root.findViewById(R.id.tv_commit).performClick();
        assertEquals("请选择飞行目的", ShadowToast.getTextOfLatestToast());
        item(root.findViewById(R.id.rv_fly_purpose), 0).performClick();
        assertTrue(item(root.findViewById(R.id.rv_fly_purpose), 0).isSelected());

        // A missing field: no agreement uploaded yet.
        root.findViewById(R.id.tv_commit).performClick();
        assertEquals("请上传安全责任书", ShadowToast.getTextOfLatestToast());
        // The count is taken before submitting so exactly one new plan can be told apart
        // afterwards.
        List<BrateRix> before = PlanTest.plans("NEW");

        root.findViewById(R.id.iv_agreement).performClick();
        ShadowActivity.IntentForResult forImage = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(ImageListActivity.class.getName(), forImage.intent.getComponent().getClassName());
        List<Throwable> crashes = new ArrayList<>();
        // Errors that RxJava cannot deliver are collected here instead of reaching the thread's
        // uncaught handler; a path to a missing file must not produce one.
        RxJavaPlugins.setErrorHandler(crashes::add);
        shadowOf(add).receiveResult(forImage.intent, Activity.RESULT_OK, new Intent().putExtra("image_path", add.getCacheDir() + "/gone.png"));
        File picked = new File(add.getCacheDir(), "agreement.png");
        // A 1440x2560 image is expected to arrive on the server as 720x1280, halved on each side,
        // under a jpg name.
        ImageIO.write(new BufferedImage(1440, 2560, BufferedImage.TYPE_INT_RGB), "png", picked);
        shadowOf(add).receiveResult(forImage.intent, Activity.RESULT_OK, new Intent().putExtra("image_path", picked.getPath()));
        // The image is uploaded asynchronously; the form only has safetyAgreement once the upload
        // answers.
        waitUntil(() -> add.getFormParams().has("safetyAgreement"));

        root.findViewById(R.id.tv_commit).performClick();
        waitUntil(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        List<BrateRix> after = PlanTest.plans("NEW");
        assertEquals(before.size() + 1, after.size());
        BrateRix plan = after.get(0);
        assertEquals("z-fly-1", plan.getFlyAreaExtent());
        // The admin listing URL comes from replacing api/v1/ in the base URL; its result array is
        // scanned for the new plan's id to check the stored grid string.
        String all = new String(new URL(server.baseUrl().replace("api/v1/", "admin/plan/list?status=new")).openStream().readAllBytes(), StandardCharsets.UTF_8);
        for (JsonElement e : JsonParser.parseString(all).getAsJsonObject().getAsJsonArray("result"))
            if (plan.getId().equals(e.getAsJsonObject().get("id").getAsString())) assertEquals("z-fly-1-1,", e.getAsJsonObject().get("flyAreaGrids").getAsString());
        assertEquals(day + " 22:00:00", plan.getFlyStartTime());
        assertEquals(day + " 23:00:00", plan.getFlyEndTime());
        assertEquals(uav, plan.getDrones_dictText());
        assertEquals("航拍摄影", plan.getFlyReason_dictText());
        assertTrue(plan.getSafetyAgreement(), plan.getSafetyAgreement().matches("\\d+_img_\\d+\\.jpg"));
        BufferedImage uploaded = ImageIO.read(new URL(server.baseUrl() + "sys/common/static/" + plan.getSafetyAgreement()));
        assertEquals(720, uploaded.getWidth());
        assertEquals(1280, uploaded.getHeight());
        // The handler is reset before the assertion so a failure does not leave it installed for
        // later tests.
        RxJavaPlugins.setErrorHandler(null);
        assertEquals(List.of(), crashes);
    }

    @Test
    public void regionJsonParsesProvincesCitiesAndAreas() {
        RegionLoader loader = new RegionLoader(RuntimeEnvironment.getApplication());
        // Key 86 lists the provinces, and each code key maps to its children in the order given; a
        // city with an empty object gets an empty area list.
        List<JsonBean> all = loader.parseJson("{\"86\":{\"330000\":\"浙江省\",\"110000\":\"北京市\"},"
                + "\"330000\":{\"330100\":\"杭州市\",\"330200\":\"宁波市\"},\"330100\":{\"330106\":\"西湖区\",\"330108\":\"滨江区\"},\"330200\":{},"
                + "\"110000\":{\"110100\":\"北京市\"},\"110100\":{\"110105\":\"朝阳区\"}}");
        assertEquals(2, all.size());
        assertEquals("浙江省", all.get(0).getPickerViewText());
        assertEquals("宁波市", all.get(0).getCityList().get(1).getName());
        assertEquals(List.of("西湖区", "滨江区"), all.get(0).getCityList().get(0).getArea());
        assertEquals(List.of(), all.get(0).getCityList().get(1).getArea());
        assertEquals(List.of("朝阳区"), all.get(1).getCityList().get(0).getArea());
        // An empty province map gives an empty list, while a province with no entry for its own
        // code, or text that is not JSON, gives null.
        assertEquals(0, loader.parseJson("{\"86\":{}}").size());
        assertNull(loader.parseJson("{\"86\":{\"330000\":\"浙江省\"}}"));
        assertNull(loader.parseJson("not json"));
    }

    /** A row bound again for another aircraft shows that one's choice and leaves the first one's as it was. */
    @Test
    public void recycledAircraftRowKeepsEachChoice() {
        PlanAddActivity add = Robolectric.buildActivity(PlanAddActivity.class).setup().get();
        // Only the first bean starts checked, so a rebind that copied state between rows would
        // show up on one of them.
        UavBean picked = new UavBean(), other = new UavBean();
        picked.checked = true;
        PickAircraftDialog.Companion.show(add, new ArrayList<>(List.of(picked, other)), () -> { });
        waitUntil(() -> add.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PickAircraftDialog));
        RecyclerView rv = add.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PickAircraftDialog)
                .findFirst().get().requireView().findViewById(R.id.recycleview);
        View row = item(rv, 0);
        ((RecyclerView.Adapter) rv.getAdapter()).onBindViewHolder(rv.getChildViewHolder(row), 1);
        assertFalse(((CheckBox) row.findViewById(R.id.checkbox)).isChecked());
        // The checkbox reflects the second bean, and binding must not write the old box state back
        // into the first bean.
        assertTrue(picked.checked);
    }
}
