/*
 * Lists flying zones near the "latLng" location from the intent in three tabs, each backed by a
 * RecommendFragment in a pager. initData creates tabs and fragments in the same index order and
 * then requests the zones. The response is sorted by distance according to sortOrder, split by
 * zone type, and handed to the fragments by position. Tapping the sort control flips sortOrder and
 * asks each fragment to re-sort its own list. sortOrder therefore affects both the first load and
 * later toggles.
 */
package com.meltelix.platform.flyControl.ui.flyzone;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amap.api.maps2d.model.LatLng;
import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.base.BaseResponse;
import com.meltelix.platform.flyControl.net.bean.FlyZone;
import com.meltelix.platform.flyControl.widget.NoScrollViewPager;

import app.base.ResponseObserver;
import app.flyzone.recommend.FlyZoneViewModel;
import app.flyzone.recommend.RecommendFragment;
import app.ui.base.BaseActivity;
import app.viewmodel.ViewModelKt;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/*
类说明：可飞行区域
 */
public class RecommendActivity extends BaseActivity implements View.OnClickListener {
    public NoScrollViewPager viewPager;
    public LinearLayout tabLayout;
    /**
     * The adapter, loadFlyZones and onClick all read this list by position, and loadFlyZones and
     * onClick assume exactly three entries.
     */
    public List<RecommendFragment> fragments;
    public LatLng location;
    public FlyZoneViewModel flyZoneApi;
    /**
     * Tab position i is passed to its fragment as "type" and must match the bucket order
     * flyableZones, limitedZones, noFlyZones that fills the fragments.
     */
    public String[] zoneTypes = {"适飞行区", "限飞行区", "禁飞行区"};
    public ImageView sortIcon;
    public int sortOrder = 0;//0-降序；1-升序

    @Override
    public int getLayoutId() {
        return R.layout.activity_recommend;
    }

    @Override
    public void initView() {
        Bundle bundle = getIntent().getExtras();
        // initData later passes this to loadFlyZones, which reads its latitude and longitude.
        location = bundle.getParcelable("latLng");
    }

    @Override
    public void initData() {
        sortIcon = findViewById(R.id.im_sort);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        // The limit equals the tab count, so all three pages stay attached and can receive zones
        // while off screen.
        viewPager.setOffscreenPageLimit(zoneTypes.length);
        fragments = new ArrayList<>();
        for (int i = 0; i < zoneTypes.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", i);
            // After a recreation the pager's fragment manager has put back the page it saved; that
            // one is kept, since the adapter shows it and never asks for a new one.
            RecommendFragment fragment = (RecommendFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i);
            if (fragment == null) {
                fragment = new RecommendFragment();
                fragment.setArguments(bundle);
            }
            fragments.add(fragment);
            TabView tabView = new TabView(this);
            tabView.setText(zoneTypes[i]);
            tabLayout.addView(tabView, i);
            // The final copy lets each listener keep its own tab position.
            final int index = i;
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tab click moves the pager and restyles the tabs. initData does the same
                    // for tab 0 at startup.
                    viewPager.setCurrentItem(index);
                    highlightTab(index);
                }
            });
        }
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        highlightTab(0);
        findViewById(R.id.sort_view).setOnClickListener(this);
        // The request is sent last, so the fragments list is complete before onNext indexes into
        // it.
        loadFlyZones(location);
    }

    public void loadFlyZones(LatLng location) {
        flyZoneApi = ViewModelKt.createViewModel(this, FlyZoneViewModel.class);
        flyZoneApi.queryFlyZones(location.latitude, location.longitude, "").subscribe(new ResponseObserver<BaseResponse<List<FlyZone>>>() {
            @Override
            public void onNext(BaseResponse<List<FlyZone>> response) {
                super.onNext(response);
                List<FlyZone> flyZones = new ArrayList<>();
                List<FlyZone> flyableZones = new ArrayList<>();
                List<FlyZone> limitedZones = new ArrayList<>();
                List<FlyZone> noFlyZones = new ArrayList<>();
                // The data is copied into a new list before sorting, so the response's own list is
                // not reordered. With sortOrder 0, distances 300, 1200 and 50 become 1200, 300,
                // 50.
                flyZones.addAll(response.getData());
                // The sort uses sortOrder as it is when the response arrives: 0 is farthest first,
                // 1 is nearest first.
                Collections.sort(flyZones, new Comparator<FlyZone>() {
                    @Override
                    public int compare(FlyZone o1, FlyZone o2) {
                        if (sortOrder == 0)
                            return Double.compare(o2.getDistance(), o1.getDistance());
                        else {
                            return Double.compare(o1.getDistance(), o2.getDistance());
                        }
                    }
                });
                // A zone with a null type goes to the flyable bucket. A non-null type that matches
                // no case falls through the switch and is left out of all three buckets. Each
                // bucket keeps the sorted order.
                for (int i = 0; i < flyZones.size(); i++) {
                    if (flyZones.get(i).getZoneType() != null) {
                        switch (flyZones.get(i).getZoneType()) {
                            case "flyable_area":
                                flyableZones.add(flyZones.get(i));
                                break;
                            case "limit_fly_area":
                                limitedZones.add(flyZones.get(i));
                                break;
                            case "no_fly_area":
                                noFlyZones.add(flyZones.get(i));
                                break;
                        }
                    } else flyableZones.add(flyZones.get(i));
                }
                fragments.get(0).updateZones(flyableZones);
                fragments.get(1).updateZones(limitedZones);
                fragments.get(2).updateZones(noFlyZones);
            }
        });
    }

    /**
     * Every child of tabLayout is cast to TabView. The chosen tab is bold with its icon shown, and
     * the others are normal with the icon hidden.
     */
    public final void highlightTab(int index) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TabView view = (TabView) tabLayout.getChildAt(i);
            if (i == index) {
                view.setChange(true);

            } else {
                view.setChange(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sort_view) {
            // The toggle shows sort_on for 0 (farthest first) and sort_up for 1. Re-sorting is
            // delegated to the fragments without a new request.
            if (sortOrder == 1) sortOrder = 0;
            else sortOrder = 1;
            sortIcon.setImageResource(sortOrder == 0 ? R.mipmap.sort_on : R.mipmap.sort_up);
            fragments.get(0).sortZones(sortOrder);
            fragments.get(1).sortZones(sortOrder);
            fragments.get(2).sortZones(sortOrder);
        }
    }

    public class TabView extends LinearLayout {
        public TextView title;
        public ImageView icon;

        public TabView(Context context) {
            super(context);
            // The tab_item layout is inflated into this view, and tab_text and tab_icon are looked
            // up inside it.
            LayoutInflater.from(context).inflate(R.layout.tab_item, this);
            title = findViewById(R.id.tab_text);
            icon = findViewById(R.id.tab_icon);
        }

        public void setChange(boolean isSelect) {
            if (isSelect) {
                title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                icon.setVisibility(View.VISIBLE);
            } else {
                title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                icon.setVisibility(View.GONE);
            }
        }

        public void setText(String str) {
            title.setText(str);
        }
    }

    public class FragmentAdapter extends FragmentPagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The pager shows the fragment from the list, so it is the same instance that
            // loadFlyZones and onClick update.
            return fragments.get(position);
        }
    }
}
