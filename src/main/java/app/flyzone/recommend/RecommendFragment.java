/*
 * Shows a vertical list of fly zones, each row with name, distance, first image, address and a
 * coloured type badge, and opens RecomDetailsActivity with the tapped zone. Lists arrive through
 * updateZones, which replaces the zones field, sorts it nearest first and hands it to the adapter,
 * while sortZones re-sorts that same list ascending or descending. The fragment registers with
 * EventBus in initData and unregisters in onDestroy, and onSort only logs the Integer events it
 * receives. updateZones and sortZones use the adapter built in initView, so initView must run
 * before them.
 */
package app.flyzone.recommend;

import app.net.Api;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.net.bean.FlyZone;
import com.meltelix.platform.flyControl.ui.flyzone.RecomDetailsActivity;

import app.ui.base.BaseFragment;
import app.ui.rounded.RoundedDrawable;
import app.util.DisplayUtils;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecommendFragment extends BaseFragment {

    /**
     * Read from the "type" argument in initView; here it appears only in the onSort log.
     */
    public int fragmentType;
    public BaseQuickAdapter adapter;
    /**
     * zoneBackgrounds, zoneTextColors, zoneTypeKeys and zoneTypeNames are parallel arrays read
     * with one shared index, so they must keep the same length and order.
     */
    public int[] zoneBackgrounds = {R.drawable.fly_bg_01, R.drawable.fly_bg_02, R.drawable.fly_bg_03};
    // UI颜色
    public int[] zoneTextColors = {R.color.fly_tv_01, R.color.fly_tv_02, R.color.fly_tv_03};
    // 数据
    public String[] zoneTypeKeys = {"flyable_area", "limit_fly_area", "no_fly_area"};
    public String[] zoneTypeNames = {"可飞行区", "限飞行区", "禁飞行区"};
    /**
     * Working list shared by updateZones and sortZones; both pass it to the adapter through
     * setList after sorting.
     */
    public List<FlyZone> zones = new ArrayList<>();
    public String baseUrl = Api.BASE_URL;
    /**
     * A zone's first image name is appended to this prefix to form the load URL.
     */
    public String imageBaseUrl = baseUrl + "sys/common/static/";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recom;
    }

    @Override
    public void initData() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {
        // getArguments() must be non-null here. A missing "type" key gives 0, the Bundle default
        // for getInt.
        fragmentType = getArguments().getInt("type");
        RecyclerView listView = findView(R.id.list_view);
        listView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new BaseQuickAdapter<FlyZone, BaseViewHolder>(R.layout.adater_recom_item) {
            @Override
            public void convert(@NotNull BaseViewHolder baseViewHolder, @NotNull FlyZone flyZone) {
                baseViewHolder.setText(R.id.tv_name, flyZone.getName());
                baseViewHolder.setText(R.id.tv_distance, "距您" + formatDistance(flyZone.getDistance()));
                // A zoneType matching no key, including null, keeps index 0, so that zone is shown
                // with the first background, colour and name.
                int typeIndex = 0;
                for (int i = 0; i < zoneTypeKeys.length; i++) {
                    if (zoneTypeKeys[i].equals(flyZone.getZoneType())) {
                        typeIndex = i;
                        break;
                    }
                }
                if (flyZone != null && flyZone.getImages() != null) {
                    // images is a comma-separated list of names, and only the first entry is
                    // loaded.
                    List<String> data = Arrays.asList(flyZone.getImages().split(","));
                    // CenterCrop runs before RoundedCorners, so the image first fills the view and
                    // then gets 4 dp corners; home_13 shows while it loads.
                    Glide.with(getContext())
                            .load(imageBaseUrl + data.get(0))
                            .placeholder(R.mipmap.home_13)
                            .apply(new RequestOptions()
                                    .transform(new CenterCrop(),
                                            new RoundedCorners(DisplayUtils.dpToPx(4.0F))))
                            .into((ImageView) baseViewHolder.getView(R.id.im_icon));
                }
                View pointView = baseViewHolder.getView(R.id.view_point);
                RoundedDrawable.Builder builder = new RoundedDrawable.Builder();
                // The marker dot gets a grey background with a 50 dp corner radius, built anew
                // each time a row is bound.
                builder.setCornerRadius(DisplayUtils.dpToPx(50.0F));
                builder.setSolidColor(Color.parseColor("#999999"));
                pointView.setBackground(builder.build());
                baseViewHolder.setText(R.id.tv_adress, flyZone.getLocate());
                // The badge's background, text colour and label all come from the same typeIndex,
                // so they always describe one type.
                baseViewHolder.setBackgroundResource(R.id.tv_type, zoneBackgrounds[typeIndex]);
                baseViewHolder.setTextColor(R.id.tv_type,
                        ContextCompat.getColor(getContext(), zoneTextColors[typeIndex]));
                baseViewHolder.setText(R.id.tv_type, zoneTypeNames[typeIndex]);
            }
        };
        listView.setAdapter(adapter);
        // Inflated against listView but not attached, so it takes layout params from the list; the
        // adapter shows it while its data is empty.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.empty_view_fly_zone, listView, false);
        adapter.setEmptyView(view);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NotNull BaseQuickAdapter<?, ?> adapter, @NotNull View view, int position) {
                Intent intent = new Intent(getActivity(), RecomDetailsActivity.class);
                Bundle bundle = new Bundle();
                // Reads the item from the fragment's adapter field, because the callback parameter
                // of the same name shadows it. The cast throws if FlyZone is not Serializable.
                bundle.putSerializable("FlyZone", (Serializable) RecommendFragment.this.adapter.getData().get(position));
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });
    }

    @Override
    public void onResumed() {

    }

    /**
     * zoneList must be non-null, or addAll throws. For example, distances 800, 120 and 3500 are
     * shown as 120, 800, 3500.
     */
    public void updateZones(List<FlyZone> zoneList) {
        zones.clear();
        zones.addAll(zoneList);
        Collections.sort(zones, new Comparator<FlyZone>() {
            @Override
            public int compare(FlyZone firstFlyZone, FlyZone secondFlyZone) {
                return Double.compare(firstFlyZone.getDistance(), secondFlyZone.getDistance());
            }
        });
        adapter.setList(zones);
    }

    /**
     * Above 1000 the value is shown in kilometres to one decimal, e.g. 2999.9 gives "3.0千米". Below
     * 1000 it is cut to whole metres, e.g. 523.4 gives "523米".
     */
    public final String formatDistance(double distance) {
        if (distance > 1000) {
            return String.format("%.1f千米", distance / 1000);
        } else if (distance < 1000) {
            return String.valueOf((int) distance) + "米";
        } else {
            // Only a value of exactly 1000, or NaN, reaches this branch, since both fail the two
            // comparisons above. String.valueOf then gives "1000.0米" or "NaN米".
            return String.valueOf(distance) + "米";
        }
    }

    /**
     * Order 0 sorts nearest first, and any other value sorts farthest first, so 120, 800, 3500
     * become 3500, 800, 120 for order 1. Collections.sort is stable, so zones at equal distance
     * keep their current relative order.
     */
    public void sortZones (final int order) {
        Collections.sort(zones, new Comparator<FlyZone>() {
            @Override
            public int compare(FlyZone firstFlyZone, FlyZone secondFlyZone) {
                if (order == 0) {
                    return Double.compare(firstFlyZone.getDistance(), secondFlyZone.getDistance());
                } else {
                    return Double.compare(secondFlyZone.getDistance(), firstFlyZone.getDistance());
                }
            }
        });
        // setList copied zones into the adapter, so the sorted list is handed to it again.
        adapter.setList(zones);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData, so that EventBus stops delivering events to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onSort(Integer integer) {
        // fragmentType and integer are joined with no separator, so type 1 with value 0 logs "10".
        Log.e("onSort--", "" + fragmentType + integer);
    }
}
