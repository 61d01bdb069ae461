/*
 * Tests WeatherActivity, which takes the city and district extras, turns the district into a city
 * id with CityIdResolver and loads the weather asynchronously. It then fills the title, current
 * values, date line, range, description, three lists and a background chosen from the day's
 * wea_img kind. The open helper waits for the temperature text because every assertion reads views
 * that stay empty until the answer arrives. Names not in the district table, and missing extras,
 * fall back to a default city. The background test calls the private showWeather by reflection
 * with hand-built WeatherInfo JSON so that every kind is covered without the network.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.model.entity.WeatherInfo;
import com.meltelix.platform.flyControl.ui.weather.WeatherActivity;

import app.weather.ui.CityIdResolver;

import java.lang.reflect.Method;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.ServerTest;

public class WeatherTest extends ServerTest {

    /** Launched as the home map's weather box launches it after a location fix. */
    static WeatherActivity open(String city, String district) {
        Intent intent = new Intent().putExtra("city", city).putExtra("district", district);
        WeatherActivity a = Robolectric.buildActivity(WeatherActivity.class, intent).setup().get();
        // The temperature view is empty until the loaded weather is shown, so waiting on it keeps
        // the tests from reading blank views.
        waitUntil(() -> text(a, R.id.tv_temperature).length() > 0);
        return a;
    }

    static String text(WeatherActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int count(WeatherActivity a, int id) {
        return ((RecyclerView) a.findViewById(id)).getAdapter().getItemCount();
    }

    static int background(WeatherActivity a) {
        // getCreatedFromResId returns the drawable resource the ImageView's image was created
        // from, so backgrounds can be compared as R.drawable ids.
        return shadowOf(((ImageView) a.findViewById(R.id.bg)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void districtWeather() {
        WeatherActivity a = open("杭州市", "西湖区");
        // DayOfWeek.getValue runs from 1 for Monday to 7 for Sunday, hence the minus one. For
        // example, a Wednesday gives 3, index 2, and the third character of the string.
        String week = "星期" + "一二三四五六日".charAt(LocalDate.now().getDayOfWeek().getValue() - 1);
        assertEquals("杭州市-西湖区", text(a, R.id.tv_title));
        assertEquals("22", text(a, R.id.tv_temperature));
        assertEquals("多云", text(a, R.id.tv_weather));
        // LocalDate's toString is the ISO yyyy-MM-dd form, followed by a space and the weekday
        // built above.
        assertEquals(LocalDate.now() + " " + week, text(a, R.id.tv_date));
        assertEquals("18° / 26°", text(a, R.id.tv_temperature_range));
        assertEquals("今日多云。当前气温22°；最高气温26°", text(a, R.id.tv_weather_des));
        assertEquals(16, count(a, R.id.rv_hour_weather));  // today's 8 hours, then tomorrow's
        assertEquals(7, count(a, R.id.rv_weather_detail));
        assertEquals(4, count(a, R.id.rv_day_weather));
        assertEquals(R.drawable.weather_bg_duoyun, background(a));
    }

    @Test
    public void everyCityOfTheDistrictTableHasWeather() {
        // One case passes a district of a city and the other passes a prefecture city in the
        // district extra, and both get their own weather rather than the default.
        assertEquals("阴", text(open("上海市", "浦东新区"), R.id.tv_weather));
        assertEquals("小雨", text(open("浙江省", "宁波市"), R.id.tv_weather));
    }

    @Test
    public void unknownDistrictFallsBackToDefaultCity() {
        // 余杭区 is not in the table, so the weather is the default city's, while the title still
        // shows the names that were passed in.
        WeatherActivity a = open("杭州市", "余杭区");
        assertEquals("杭州市-余杭区", text(a, R.id.tv_title));
        assertEquals("晴", text(a, R.id.tv_weather));
        assertEquals(R.drawable.weather_bg_qingtian, background(a));
    }

    @Test
    public void cityIdByExactDistrictName() throws Exception {
        // Matching is by exact name only. "宁波" without its suffix misses "宁波市" and gets the same
        // id as null, which is the fallback.
        assertEquals("101210101", CityIdResolver.instance.apply("上城区"));
        assertEquals("101020100", CityIdResolver.instance.apply("浦东新区"));
        assertEquals("101210401", CityIdResolver.instance.apply("宁波市"));
        assertEquals("101010100", CityIdResolver.instance.apply("宁波"));
        assertEquals("101010100", CityIdResolver.instance.apply(null));
    }

    @Test
    public void backgroundByWeatherKind() throws Exception {
        // With no extras the title shows the default city's name, and the activity is then reused
        // as a host for direct showWeather calls.
        WeatherActivity a = open(null, null);
        assertEquals("北京市", text(a, R.id.tv_title));
        // showWeather is private, so it is reached by reflection and fed crafted data, which
        // bypasses the loading step.
        Method show = WeatherActivity.class.getDeclaredMethod("showWeather", WeatherInfo.class);
        show.setAccessible(true);
        // Each kind follows one with another background, so an unchanged view fails too.
        String[] kinds = {"wu", null, "yu", "bingbao", "lei", "xue", "yin", "yun", "mai", "shachen", "qing"};
        int[] backgrounds = {R.drawable.weather_bg_wu, R.drawable.weather_bg_qingtian, R.drawable.weather_bg_xiaoyu,
                R.drawable.weather_bg_bingbao, R.drawable.weather_bg_leidian, R.drawable.weather_bg_bingbao,
                R.drawable.weather_bg_yintian, R.drawable.weather_bg_duoyun, R.drawable.weather_bg_qingtian,
                R.drawable.weather_bg_shachen, R.drawable.weather_bg_qingtian};
        for (int i = 0; i < kinds.length; i++) {
            // A minimal one-day answer holds a weather text, a temperature, one hour and one wind
            // entry. The wea_img field is appended only for a non-null kind.
            String day = "{\"wea\":\"x\",\"tem\":\"1\",\"hours\":[{\"hours\":\"08时\"}],\"win\":[\"北风\"]"
                    + (kinds[i] == null ? "" : ",\"wea_img\":\"" + kinds[i] + "\"") + "}";
            show.invoke(a, new Gson().fromJson("{\"data\":[" + day + "]}", WeatherInfo.class));
            // String.valueOf turns the null kind into "null" for the failure message.
            assertEquals(String.valueOf(kinds[i]), backgrounds[i], background(a));
        }
    }
}
