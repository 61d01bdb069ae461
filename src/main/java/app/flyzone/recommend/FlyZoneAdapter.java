/*
 * Binds FlyZone items to item_fly_plan rows with the zone's name, its distance and a type badge,
 * and a tapped row opens RecomDetailsActivity with that item. convert looks up the item's zone
 * type in zoneTypeKeys and uses the found index into the background, color and name arrays, so a
 * badge's look and label always come from one entry. formatDistance builds the distance text, and
 * initEmptyView sets the view shown while the list is empty.
 */
package app.flyzone.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.net.bean.FlyZone;
import com.meltelix.platform.flyControl.ui.flyzone.RecomDetailsActivity;

import org.jetbrains.annotations.NotNull;

import java.io.Serializable;
import java.util.List;

import kotlin.collections.CollectionsKt;

// 空域列表适配器，点击条目进入空域详情
public final class FlyZoneAdapter extends BaseQuickAdapter<FlyZone, BaseViewHolder> implements OnItemClickListener {

    /**
     * The three arrays and zoneTypeKeys are parallel by index: entry i of each describes the same
     * zone type, so all four must keep the same length and order.
     */
    public final int[] zoneBackgrounds = {R.drawable.fly_bg_01, R.drawable.fly_bg_02, R.drawable.fly_bg_03};
    // UI颜色
    public final int[] zoneTextColors = {R.color.fly_tv_01, R.color.fly_tv_02, R.color.fly_tv_03};
    // 数据
    public final List<String> zoneTypeKeys = CollectionsKt.listOf("flyable_area", "limit_fly_area", "no_fly_area");
    public final String[] zoneTypeNames = {"可飞行区", "限飞行区", "禁飞行区"};

    public FlyZoneAdapter() {
        // Starts with no data; rows appear once items are supplied. The adapter handles its own
        // row clicks.
        super(R.layout.item_fly_plan, null);
        setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(@NotNull BaseQuickAdapter<?, ?> adapter, @NotNull View view, int position) {
        Intent intent = new Intent(getContext(), RecomDetailsActivity.class);
        Bundle bundle = new Bundle();
        // The cast throws ClassCastException if an item is not Serializable. Whoever reads this
        // Intent has to use the key "FlyZone".
        bundle.putSerializable("FlyZone", (Serializable) adapter.getData().get(position));
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, @NotNull FlyZone flyZone) {
        baseViewHolder.setText(R.id.zone_name, flyZone.getName());
        // Prefixes the formatted distance, e.g. 1500 gives "距您1.5千米".
        baseViewHolder.setText(R.id.zone_distance, "距您" + formatDistance(flyZone.getDistance()));

        // 获取当前空域类型（用于展示UI）
        int typeIndex = 0;
        // A zone type that is null or matches no key leaves typeIndex at 0, so it is shown as the
        // first type.
        for (int i = 0; i < zoneTypeKeys.size(); i++) {
            // equals is called on the key, never on getZoneType(), so a null type cannot throw
            // here.
            if (zoneTypeKeys.get(i).equals(flyZone.getZoneType())) {
                typeIndex = i;
                break;
            }
        }
        baseViewHolder.setBackgroundResource(R.id.tv_zone_type, zoneBackgrounds[typeIndex]);
        // setTextColor wants a color value, so the resource id is first resolved through
        // ContextCompat.getColor.
        baseViewHolder.setTextColor(R.id.tv_zone_type,
                ContextCompat.getColor(getContext(), zoneTextColors[typeIndex]));
        baseViewHolder.setText(R.id.tv_zone_type, zoneTypeNames[typeIndex]);
    }

    /**
     * Above 1000 the value is shown in kilometres to one decimal, e.g. 2999.9 gives "3.0千米". Below
     * 1000 the double is printed as is, e.g. 523.4 gives "523.4米".
     */
    public final String formatDistance(double distance) {
        // Exactly 1000 matches neither comparison and falls to the last branch, giving "1000.0米".
        if (distance > 1000) {
            // String.format uses the device's default locale, so the decimal mark follows that
            // locale.
            return String.format("%.1f千米", distance / 1000);
        } else if (distance < 1000) {
            // A whole number still shows a decimal part, e.g. 50 gives "50.0米".
            return String.valueOf(distance) + "米";
        } else {
            return String.valueOf(distance) + "米";
        }
    }

    public final void initEmptyView() {
        // The RecyclerView is passed only so the inflated view gets its layout params; with
        // attachToRoot false, setEmptyView does the adding.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.empty_view_fly_zone, getRecyclerView(), false);
        setEmptyView(view);
    }

}
