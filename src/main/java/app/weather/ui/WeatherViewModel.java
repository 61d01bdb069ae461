/*
 * Loads one district's weather as an Observable. The name goes through city ID lookup and then the
 * API request, with the work done on the IO scheduler and the result delivered on the main thread.
 */
package app.weather.ui;

import com.meltelix.platform.flyControl.model.entity.WeatherInfo;

import androidx.lifecycle.ViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class WeatherViewModel extends ViewModel {

    /**
     * 根据区县名称查出城市 ID 再请求天气数据，district 为 null 时使用默认城市
     */
    public final Observable<WeatherInfo> loadWeather(String district) {
        String city = district == null ? "北京" : district;
        // Cold chain: the file read and the network call only run once subscribed, and each
        // subscription repeats both.
        return Observable.just(city)
                .map(CityIdResolver.instance)
                .flatMap(WeatherRequestMapper.instance)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
