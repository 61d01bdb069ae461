/*
 * Shows one day's detail rows, each a titled value with a leading icon. buildDetails turns a
 * DayBean into seven fixed rows: sunrise, sunset, wind level, wind direction, humidity, pressure
 * and visibility. The caller hands that list to the adapter, and convert then binds each row's
 * title, icon and content.
 */
package app.weather.ui;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.model.entity.WeatherDetailBean;
import com.meltelix.platform.flyControl.model.entity.WeatherInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 天气详情适配器
 *
 * @方法: convert - 将天气详情数据绑定到每一行的 TextView 上
 */
public final class WeatherDetailAdapter extends BaseQuickAdapter<WeatherDetailBean, BaseViewHolder> {
    /**
     * Starts with no data; the list from buildDetails has to be set on the adapter before anything
     * is shown.
     */
    public WeatherDetailAdapter() {
        super(R.layout.rv_item_weather_detail, null);
    }

    /**
     * convert() -> 数据绑定
     *
     * @param holder: ViewHolder
     *                作用：
     *                用 holder.getView(R.id.tv_title) 找到标题 TextView 后，修改标题文本，设置图标
     *                用 holder.setText(R.id.tv_content, text) 修改内容 TextView 文本
     *                数据结构由 WeatherDetailBean 提供
     * @param item:   WeatherDetailBean
     */
    @Override
    public void convert(BaseViewHolder holder, WeatherDetailBean item) {
        TextView tvTitle = holder.getView(R.id.tv_title);
        tvTitle.setText(item.getTitle());
        // Puts the icon at the start of the title using the drawable's own size; 0 means no
        // drawable for the top, right and bottom positions.
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
        holder.setText(R.id.tv_content, item.getContent());
    }

    /**
     * buildDetails() -> 把外部的 WeatherInfo.DayBean 转换成 List<WeatherDetailBean>，dayBean 为 null 时返回 null
     *
     * @param dayBean: DayBean
     */
    public final List<WeatherDetailBean> buildDetails(WeatherInfo.DayBean dayBean) {
        if (dayBean == null) {
            return null;
        } else {
            // Rows are added in a fixed order, and that order is the order shown on screen.
            ArrayList<WeatherDetailBean> list = new ArrayList();
            String value = dayBean.sunrise;
            list.add(new WeatherDetailBean("日出：", value, R.drawable.icon_sun_rise));
            value = dayBean.sunset;
            list.add(new WeatherDetailBean("日落：", value, R.drawable.icon_sun_down));
            value = dayBean.win_speed;
            list.add(new WeatherDetailBean("风级：", value, R.drawable.icon_wind_level));
            // Only the first wind direction is used, so the list needs at least one entry or
            // get(0) throws.
            value = dayBean.win.get(0);
            list.add(new WeatherDetailBean("风向：", value, R.drawable.icon_wind_direction));
            value = dayBean.humidity;
            list.add(new WeatherDetailBean("湿度：", value, R.drawable.icon_humidity));
            value = dayBean.pressure;
            list.add(new WeatherDetailBean("气压：", value, R.drawable.icon_pressure));
            value = dayBean.visibility;
            list.add(new WeatherDetailBean("能见度：", value, R.drawable.icon_visibility));
            return list;
        }
    }
}
