/*
 * Tests RecomDetailsActivity, the zone detail screen, which takes a FlyZone serialized under the
 * "FlyZone" extra. zone() fetches the real zone list through Api at a fixed point with empty name
 * and type filters and picks one by id, so every test starts from server data. The tests cover the
 * fact lines and kind label of a limit zone, and the image pager with one dot per image and a
 * preview dialog that opens at the tapped page. They also cover the create-plan button, which goes
 * to login, identity or the add-plan screen depending on who is signed in, the extras of the map
 * button, and a no-fly zone that hides the plan button and time line.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.amap.api.maps2d.model.LatLng;
import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.net.bean.FlyZone;
import com.meltelix.platform.flyControl.ui.braterix.PlanAddActivity;
import com.meltelix.platform.flyControl.ui.flyzone.FlyZoneMapActivity;
import com.meltelix.platform.flyControl.ui.flyzone.RecomDetailsActivity;
import com.meltelix.platform.flyControl.ui.identity.UserIdentityActivity;
import com.meltelix.platform.flyControl.ui.login.VerifyCodeLoginActivity;

import app.net.Api;
import app.util.SpStore;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.ServerTest;

public class ZoneDetailTest extends ServerTest {

    /** The zones as the app lists them (all kinds, any name), looked up by id. */
    static FlyZone zone(String id) {
        List<FlyZone> zones = Api.INSTANCE.getService().listFlyZonesByLocation(
                Map.of("lat", 30.28, "lng", 120.10, "name", "", "zoneType", "")).blockingFirst().getData();
        for (FlyZone z : zones) if (z.id.equals(id)) return z;
        // An unknown id fails the test at once instead of passing null into the activity.
        throw new AssertionError("no zone " + id);
    }

    /** Launched as the home map and the recommended list launch it: the zone under "FlyZone". */
    static RecomDetailsActivity open(FlyZone zone) {
        Bundle b = new Bundle();
        b.putSerializable("FlyZone", zone);
        Intent intent = new Intent().putExtras(b);
        return Robolectric.buildActivity(RecomDetailsActivity.class, intent).setup().get();
    }

    static String text(RecomDetailsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void factsAndImagePreviewAtTappedImage() {
        FlyZone zone = zone("z-limit-1");
        // images is a comma-separated list of file names. Appending a second one on this local
        // copy, before it is serialized into the intent, gives the pager two pages.
        zone.images = zone.images + ",zone_fly_1.png";
        RecomDetailsActivity a = open(zone);
        assertEquals("钱江新城限飞区", text(a, R.id.name_tv));
        assertEquals("限飞行区", text(a, R.id.zone_type));
        assertEquals("浙江省杭州市上城区", text(a, R.id.tv_local));
        assertEquals("围栏原因：人员密集区域", text(a, R.id.tv_reason));
        assertEquals("限飞时间：2024-01-01 00:00:00 ~ 2030-12-31 23:59:59", text(a, R.id.uav_time));
        assertEquals("限飞机型：微型", text(a, R.id.uav_type));
        assertEquals("限飞高度：50米", text(a, R.id.tv_height));
        assertEquals("限飞数量：1", text(a, R.id.tv_count));
        // For example, 1500 metres is shown as 1.5 kilometres.
        assertEquals("1.5千米", a.formatDistance(1500));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_btn).getVisibility());

        // With images present, the placeholder image is hidden and the screen shows one dot and
        // one page per name, here two of each.
        assertEquals(View.GONE, a.findViewById(R.id.temp_ima).getVisibility());
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.viewp_point)).getChildCount());
        ViewPager pager = a.findViewById(R.id.vp_view);
        assertEquals(2, pager.getAdapter().getCount());
        // The page is switched without smooth scrolling, and the looper is drained so the second
        // page's view exists and can be found by its tag.
        pager.setCurrentItem(1, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Each page is tagged with its full image URL, made of Api.BASE_URL, the static-file path
        // and the file name.
        String second = Api.BASE_URL + "sys/common/static/zone_fly_1.png";
        pager.findViewWithTag(second).performClick();

        // The preview dialog has its own pager, tagged "viewPager", over the same two images. It
        // must start at index 1, the page that was tapped.
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        ViewPager previewPager = preview.findViewById(android.R.id.content).findViewWithTag("viewPager");
        assertEquals(2, previewPager.getAdapter().getCount());
        assertEquals(1, previewPager.getCurrentItem());
    }

    @Test
    public void createPlanGoesByAccountAndMapShowsZone() {
        FlyZone zone = zone("z-fly-1");
        RecomDetailsActivity a = open(zone);
        // With nobody signed in, the button leads to the code-login screen.
        a.findViewById(R.id.tv_btn).performClick();
        assertEquals(VerifyCodeLoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // With this account the same button leads to the identity screen instead of the plan form.
        signIn("13900005001");
        a.findViewById(R.id.tv_btn).performClick();
        assertEquals(UserIdentityActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        signIn(DEMO_PHONE);
        a.findViewById(R.id.tv_btn).performClick();
        // With DEMO_PHONE the plan form opens and gets the same zone back under the "FlyZone" key.
        Intent plan = shadowOf(a).getNextStartedActivity();
        assertEquals(PlanAddActivity.class.getName(), plan.getComponent().getClassName());
        assertEquals("z-fly-1", ((FlyZone) plan.getSerializableExtra("FlyZone")).id);
        SpStore.instance.setLatLng(new LatLng(30.28, 120.10));
        PlanAddActivity add = Robolectric.buildActivity(PlanAddActivity.class, plan).setup().get();
        add.findViewById(R.id.rl_zone).performClick();  // the zone's label, but no region picked yet
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.tv_view_map).performClick();
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(FlyZoneMapActivity.class.getName(), map.getComponent().getClassName());
        // The map screen gets the zone id, the raw zoneExtent string as "Latlon", and showMode set
        // to true.
        assertEquals("z-fly-1", map.getStringExtra("zoneId"));
        assertEquals(zone.zoneExtent, map.getStringExtra("Latlon"));
        assertTrue(map.getBooleanExtra("showMode", false));
    }

    @Test
    public void noFlyZoneOffersNoPlan() {
        // Signing in with the account that can plan shows that the hidden button comes from the
        // zone's kind, not from the login state.
        signIn(DEMO_PHONE);
        RecomDetailsActivity a = open(zone("z-nofly-1"));
        assertEquals("禁飞行区", text(a, R.id.zone_type));
        assertEquals(View.GONE, a.findViewById(R.id.tv_btn).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.uav_time).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_view_map).getVisibility());
    }
}
