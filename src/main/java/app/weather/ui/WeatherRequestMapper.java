/*
 * Turns a city ID into the weather API request, run as the flatMap step after the city ID lookup.
 * The service call's observable is returned so its result joins the caller's stream.
 */
package app.weather.ui;

import com.meltelix.platform.flyControl.model.entity.WeatherInfo;

import app.net.Api;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class WeatherRequestMapper<T, R> implements Function<String, ObservableSource<? extends WeatherInfo>> {
    public static final WeatherRequestMapper instance = new WeatherRequestMapper();

    /**
     * 按城市 ID 请求天气接口
     */
    @Override
    public final ObservableSource<? extends WeatherInfo> apply(String cityId) {
        String url = Api.WEATHER_URL;
        // Query parameters: API version, the app's credentials and the city ID from the previous
        // step.
        Map params = MapsKt.mapOf(new Pair[]{new Pair("version", "v9"), new Pair("appid", "YOUR_APP_ID"), new Pair("appsecret", "YOUR_APP_SECRET"), new Pair("cityid", cityId)});
        return Api.INSTANCE.getService().getWeather(url, params);
    }
}
