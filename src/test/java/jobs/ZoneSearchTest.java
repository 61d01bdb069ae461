/*
 * Tests the two zone-list screens, both given a location under "latLng". SearchZoneActivity
 * queries the zones near that point as text is typed and again on the search key.
 * RecommendActivity splits the nearby zones into three kind tabs with a sort toggle, tab styling,
 * distance labels, row clicks that open the details screen, and pages that get their zones again
 * after the activity is recreated. The last test pins the distance formats of RecommendFragment
 * and FlyZoneAdapter.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps2d.model.LatLng;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.net.bean.FlyZone;
import com.meltelix.platform.flyControl.ui.flyzone.RecomDetailsActivity;
import com.meltelix.platform.flyControl.ui.flyzone.RecommendActivity;
import com.meltelix.platform.flyControl.ui.main.SearchZoneActivity;

import app.flyzone.recommend.FlyZoneAdapter;
import app.flyzone.recommend.RecommendFragment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import testsupport.ServerTest;

public class ZoneSearchTest extends ServerTest {
    /**
     * This is the same point that ZoneDetailTest.zone queries, so distances and results match the
     * server's fixtures.
     */
    static final LatLng HERE = new LatLng(30.28, 120.10);

    static List<String> ids(BaseQuickAdapter<?, ?> adapter) {
        List<String> ids = new ArrayList<>();
        // The adapter data is reduced to ids so that both contents and order can be compared.
        for (Object zone : adapter.getData()) ids.add(((FlyZone) zone).id);
        return ids;
    }

    @Test
    public void typedTextAndSearchKeyQueryZones() {
        SearchZoneActivity a = Robolectric.buildActivity(SearchZoneActivity.class, new Intent().putExtra("latLng", HERE)).setup().get();
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) a.findViewById(R.id.recyclerview)).getAdapter();
        // Before any text is typed, the list shows only z-fly-3 for this point.
        waitUntil(() -> ids(adapter).equals(List.of("z-fly-3")));

        EditText search = a.findViewById(R.id.et_search);
        // Changing the text starts a query by itself, without pressing the search key.
        search.setText("西湖");
        waitUntil(() -> ids(adapter).equals(List.of("z-fly-1", "z-nofly-1")));

        // The surrounding spaces do not stop the match with z-fly-2.
        search.setText(" 滨江 ");
        waitUntil(() -> ids(adapter).equals(List.of("z-fly-2")));
        // The adapter is emptied first, so the list only fills again if the search key itself runs
        // a new query.
        adapter.setNewInstance(null);
        assertTrue(a.onEditorAction(search, EditorInfo.IME_ACTION_SEARCH, null));
        waitUntil(() -> ids(adapter).equals(List.of("z-fly-2")));
        // Any other editor action returns false and is left to the default handling.
        assertFalse(a.onEditorAction(search, EditorInfo.IME_ACTION_DONE, null));
    }

    @Test
    public void recommendedZonesInThreeKindTabsWithSortToggle() {
        // As on a phone, the screen's first frame (which makes the pager's three pages) comes before the answer.
        TestScheduler io = new TestScheduler();
        // Requests on the io scheduler are held by the TestScheduler until triggerActions. The
        // handler is reset in finally, so later tests get the real scheduler even if setup throws.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        ActivityController<RecommendActivity> controller;
        RecommendActivity a;
        try {
            controller = Robolectric.buildActivity(RecommendActivity.class, new Intent().putExtra("latLng", HERE)).setup();
            a = controller.get();
            View screen = a.getWindow().getDecorView();
            // An exact 1080x1920 measure and layout gives the pager its first frame, which creates
            // the three pages before any answer arrives.
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 1920);
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // The queued requests are released only now, so the answers reach pages that already
        // exist.
        io.triggerActions();
        List<RecommendFragment> tabs = a.fragments;
        // Tab 0 holds the three z-fly zones, tab 1 the limit zone and tab 2 the no-fly zone.
        waitUntil(() -> ids(tabs.get(0).adapter).size() == 3);
        assertEquals(List.of("z-fly-1", "z-fly-2", "z-fly-3"), ids(tabs.get(0).adapter));
        assertEquals(List.of("z-limit-1"), ids(tabs.get(1).adapter));
        assertEquals(List.of("z-nofly-1"), ids(tabs.get(2).adapter));

        // Clicking the third tab moves the pager to it, shows its icon, bolds its title and hides
        // the first tab's icon.
        a.tabLayout.getChildAt(2).performClick();
        assertEquals(2, a.viewPager.getCurrentItem());
        RecommendActivity.TabView third = (RecommendActivity.TabView) a.tabLayout.getChildAt(2);
        assertEquals(View.VISIBLE, third.icon.getVisibility());
        assertEquals(Typeface.BOLD, third.title.getTypeface().getStyle());
        assertEquals(View.GONE, ((RecommendActivity.TabView) a.tabLayout.getChildAt(0)).icon.getVisibility());

        // The sort toggle reverses the order, and a second click restores it.
        a.findViewById(R.id.sort_view).performClick();
        assertEquals(List.of("z-fly-3", "z-fly-2", "z-fly-1"), ids(tabs.get(0).adapter));
        a.findViewById(R.id.sort_view).performClick();
        assertEquals(List.of("z-fly-1", "z-fly-2", "z-fly-3"), ids(tabs.get(0).adapter));

        a.tabLayout.getChildAt(0).performClick();
        RecyclerView list = tabs.get(0).requireView().findViewById(R.id.list_view);
        // The fragment's list has no children until it is measured and laid out, and this pass
        // makes row 0 exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        assertEquals("城西运动公园适飞区", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // z-fly-1 lies at the given point, so its distance reads as 0 metres.
        assertEquals("距您0米", ((TextView) row.findViewById(R.id.tv_distance)).getText().toString());
        assertEquals("可飞行区", ((TextView) row.findViewById(R.id.tv_type)).getText().toString());
        row.performClick();
        Intent details = next(a, RecomDetailsActivity.class);
        assertEquals("z-fly-1", ((FlyZone) details.getSerializableExtra("FlyZone")).id);

        // Turned: the pages the pager puts back get the zones.
        List<RecommendFragment> turned = controller.recreate().get().fragments;
        assertTrue(turned.get(0).isAdded());
        waitUntil(() -> ids(turned.get(0).adapter).size() == 3 && ids(turned.get(2).adapter).equals(List.of("z-nofly-1")));
    }

    @Test
    public void distancesShowKilometresAboveOneThousandMetres() {
        RecommendFragment fragment = new RecommendFragment();
        // 2999.9 is shown as 3.0 kilometres and 523.4 as 523 metres. Exactly 1000 stays in metres,
        // so kilometres start only above 1000. FlyZoneAdapter keeps one decimal, giving 523.4
        // metres.
        assertEquals("3.0千米", fragment.formatDistance(2999.9));
        assertEquals("523米", fragment.formatDistance(523.4));
        assertEquals("1000.0米", fragment.formatDistance(1000));
        assertEquals("523.4米", new FlyZoneAdapter().formatDistance(523.4));
    }
}
