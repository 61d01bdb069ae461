/*
 * Checks the home map fragment with the AMap location client shadowed by ShadowAMapLocationClient,
 * whose deliver() feeds a fix by hand. A fix moves the camera, stores the position, and fetches
 * that city's zones into the list and onto the map as polygons. The layer check boxes filter which
 * kinds of zone are drawn, and the radio buttons switch the map type. home() readies the fragment
 * so that only the test's own fix drives it.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.CameraPosition;
import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.net.bean.FlyZone;
import com.meltelix.platform.flyControl.ui.flyzone.RecomDetailsActivity;
import com.meltelix.platform.flyControl.ui.main.MainActivity;

import app.ui.home.HomeFragment;
import app.util.SpStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import testsupport.ServerTest;
import testsupport.ShadowAMapLocationClient;

@Config(shadows = ShadowAMapLocationClient.class)
public class HomeMapTest extends ServerTest {

    static HomeFragment home(MainActivity main) {
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("home");
        // The map's own positioning has no source on this host; only the location client's fix counts.
        home.aMap.setOnMyLocationChangeListener(null);
        // If it reported before that, its zones are on the way: they land before the test's fix.
        if (home.currentLatLng != null) waitUntil(() -> !home.zoneAdapter.getData().isEmpty());
        return home;
    }

    @Test
    public void fixMovesCameraListsAndDrawsZonesAndRowOpensDetails() throws Exception {
        // started is static and shared by every test, so it is cleared before starts are counted.
        ShadowAMapLocationClient.started.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = StartTest.launch();
        HomeFragment home = home(main);
        // Exactly one location client was started, because the location permission was granted
        // before launch.
        assertEquals(1, ShadowAMapLocationClient.started.size());

        ShadowAMapLocationClient.deliver(39.99, 116.39, "北京市", "朝阳区");
        CameraPosition camera = home.aMap.getCameraPosition();
        assertEquals(39.99, camera.target.latitude, 1e-6);
        assertEquals(116.39, camera.target.longitude, 1e-6);
        // The fix centres the camera on its position at zoom level 16.
        assertEquals(16, camera.zoom, 0.01);
        // The fix is also persisted through SpStore.
        assertEquals(116.39, SpStore.instance.getLatLng().longitude, 1e-6);

        // The fix asks for the zones of 北京市 near it: one flyable zone about 2.8 km away.
        waitUntil(() -> home.zoneAdapter.getData().size() == 1);
        assertEquals(View.VISIBLE, home.zoneDesView.getVisibility());
        assertEquals(1, home.polygons.size());
        // Measuring and laying out the list by hand at 1080×1920 makes it create its rows, so the
        // first row can be read.
        home.zoneList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        home.zoneList.layout(0, 0, 1080, 1920);
        View row = home.zoneList.getChildAt(0);
        assertEquals("奥林匹克森林公园适飞区", ((TextView) row.findViewById(R.id.zone_name)).getText().toString());
        assertEquals("距您2.8千米", ((TextView) row.findViewById(R.id.zone_distance)).getText().toString());
        assertEquals("可飞行区", ((TextView) row.findViewById(R.id.tv_zone_type)).getText().toString());
        row.performClick();
        Intent details = next(main, RecomDetailsActivity.class);
        // The tapped row's zone reaches the details screen as a Serializable extra under FlyZone.
        assertEquals("z-fly-3", ((FlyZone) details.getSerializableExtra("FlyZone")).id);
    }

    @Test
    public void layerBoxesFilterZoneKindsAndMapTypeSwitches() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = StartTest.launch();
        HomeFragment home = home(main);
        ShadowAMapLocationClient.deliver(30.28, 120.10, "杭州市", "西湖区");
        waitUntil(() -> home.zoneAdapter.getData().size() == 4); // the zones of the fix's city
        home.fetchZones(null); // as the map's own location change does: zones of every name
        waitUntil(() -> home.polygons.size() == 5);

        // Tapping the map type view opens the panel that holds the layer boxes and the map type
        // buttons.
        main.findViewById(R.id.map_type_view).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_layers).getVisibility());
        ((CheckBox) main.findViewById(R.id.cb_no_fly)).setChecked(false);
        assertEquals(4, home.polygons.size());
        ((CheckBox) main.findViewById(R.id.cb_flyable)).setChecked(false);
        assertEquals(1, home.polygons.size());
        ((CheckBox) main.findViewById(R.id.cb_no_fly)).setChecked(true);
        assertEquals(2, home.polygons.size());

        main.findViewById(R.id.rb_satellite).performClick();
        assertEquals(AMap.MAP_TYPE_SATELLITE, home.aMap.getMapType());
        main.findViewById(R.id.rb_normal).performClick();
        assertEquals(AMap.MAP_TYPE_NORMAL, home.aMap.getMapType());
    }

    @Test
    public void deniedLocationPermissionStartsNoLocation() throws Exception {
        ShadowAMapLocationClient.started.clear();
        MainActivity main = StartTest.launch();
        // At launch MainActivity requests permissions including fine location; the test answers
        // for the user with every permission denied.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertTrue(ShadowAMapLocationClient.started.isEmpty());
        // With no permission, no fix was ever recorded.
        assertNull(home(main).lastLocation);
    }
}
