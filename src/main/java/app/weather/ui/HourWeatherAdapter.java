/*
 * Binds hourly forecast rows: a time label, a temperature with a degree sign, and an icon picked
 * from the hour's weather image code. Unrecognised or missing codes fall back to the sunny icon,
 * so every row shows some image.
 */
package app.weather.ui;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.model.entity.WeatherInfo;

/**
 * 小时天气预报列表适配器
 *
 * @方法: convert - 将天气数据绑定到每一行的 TextView / ImageView 上
 */
public final class HourWeatherAdapter extends BaseQuickAdapter<WeatherInfo.DayBean.HoursBean, BaseViewHolder> {
    /**
     * Passes the row layout and no initial data; rows are supplied through the base adapter's data
     * methods.
     */
    public HourWeatherAdapter() {
        super(R.layout.rv_item_hour_weather, null);
    }

    /**
     * convert() -> 数据绑定
     *
     * @param holder: ViewHolder
     *                作用：
     *                用 holder.setText(id, text) 把数据写入对应 TextView
     *                用 holder.getView(R.id.iv_weather_icon) 找到图片 ImageView 后，根据 wea_img 选择对应的图片写入，未知或为空时使用晴天图标
     *                数据结构由 JavaBean HoursBean 提供
     * @param item:   HoursBean
     */
    @Override
    public void convert(BaseViewHolder holder, WeatherInfo.DayBean.HoursBean item) {
        holder.setText(R.id.tv_time, item.hours);
        // The temperature is turned into text first, so setText receives a string and is not
        // treated as a resource ID.
        holder.setText(R.id.tv_temperature, String.valueOf(item.tem) + "°");
        ImageView ivWeatherIcon = holder.getView(R.id.iv_weather_icon);
        String iconCode = item.wea_img;
        int iconRes;
        // A switch on a null String throws NullPointerException, so null is handled before the
        // switch.
        if(iconCode != null) {
            switch(iconCode) {
                case "yin": {
                    iconRes = R.drawable.yin;
                    break;
                }
                case "yu": {
                    iconRes = R.drawable.yu;
                    break;
                }
                case "xue": {
                    iconRes = R.drawable.xue;
                    break;
                }
                case "lei": {
                    iconRes = R.drawable.lei;
                    break;
                }
                case "shachen": {
                    iconRes = R.drawable.shachen;
                    break;
                }
                case "wu": {
                    iconRes = R.drawable.wu;
                    break;
                }
                case "bingbao": {
                    iconRes = R.drawable.bingbao;
                    break;
                }
                case "yun": {
                    iconRes = R.drawable.yun;
                    break;
                }
                // Codes are matched exactly, so a differently cased or unknown code, such as "Yun"
                // or "", lands here.
                default: {
                    iconRes = R.drawable.qing;
                }
            }
        } else {
            iconRes = R.drawable.qing;
        }
        ivWeatherIcon.setImageResource(iconRes);
    }
}
