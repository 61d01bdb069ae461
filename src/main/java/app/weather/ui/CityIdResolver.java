/*
 * Resolves a Chinese city name to its weather-service city ID by scanning the
 * weather_district.json array for an entry whose cityZh equals the name. Used as the map step of
 * the weather request chain.
 */
package app.weather.ui;

import app.util.FileUtils;

import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CityIdResolver<T, R> implements Function<String, String> {
    public static final CityIdResolver instance = new CityIdResolver();

    /**
     * 根据 City 获取 cityId，未找到匹配城市时返回默认城市 ID
     */
    @Override
    public final String apply(String cityName) throws Exception {
        // Result when no entry matches, including when the array is empty.
        String cityId = "101010100";
        String json = FileUtils.readFile("weather_district.json");
        JSONArray array = new JSONArray(json);
        int i = 0;

        for(int n = array.length(); i < n; ++i) {
            JSONObject entry = array.optJSONObject(i);
            // The comparison is null-safe, and the first match is returned, so duplicate names
            // resolve to the earliest entry.
            if (Intrinsics.areEqual(entry.optString("cityZh"), cityName)) {
                return entry.optString("id");
            }
        }

        return cityId;
    }
}
