package app.weather.ui;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.model.entity.WeatherInfo;

/**
 * 逐天天气预报列表适配器
 *
 * @方法: convert - 将天气数据绑定到每一行的 TextView 上
 */
public final class DayWeatherAdapter extends BaseQuickAdapter<WeatherInfo.DayBean, BaseViewHolder> {
    public DayWeatherAdapter() {
        // Rows inflate rv_item_day_weather; no initial list is passed to the constructor.
        super(R.layout.rv_item_day_weather, null);
    }

    /**
     * convert() -> 数据绑定
     *
     * @param holder: ViewHolder
     *                作用：
     *                用 holder.setText(id, text) 把数据写入对应 TextView
     *                数据结构由 JavaBean DayBean 提供
     * @param item:   DayBean
     */
    @Override
    public void convert(BaseViewHolder holder, WeatherInfo.DayBean item) {
        holder.setText(R.id.tv_date, item.date);
        holder.setText(R.id.tv_weather, item.wea);
        // tem2 is shown before tem1 as a range, e.g. tem2 18 and tem1 26 give "18℃~26℃".
        holder.setText(R.id.tv_temperature, item.tem2 + "℃~" + item.tem1 + "℃");
        holder.setText(R.id.tv_win_level, item.win_speed);
        // Only the first entry of win is shown as the wind direction.
        holder.setText(R.id.tv_win_direction, item.win.get(0));
    }
}
