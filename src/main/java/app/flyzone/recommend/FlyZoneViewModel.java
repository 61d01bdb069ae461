/*
 * Offers a fly-zone lookup near a point and a one-shot device location request through the AMap
 * location SDK. queryFlyZones sends lat, lng and a name filter to the shared Api service,
 * subscribing on the io scheduler and observing on the main thread. requestLocation keeps at most
 * one AMapLocationClient in the client field. It destroys the previous client before building and
 * starting the next one, and onCleared destroys the last one when the view model is cleared.
 */
package app.flyzone.recommend;

import androidx.lifecycle.ViewModel;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.meltelix.platform.flyControl.app.MyApplication;
import com.meltelix.platform.flyControl.base.BaseResponse;
import com.meltelix.platform.flyControl.net.bean.FlyZone;

import app.net.Api;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class FlyZoneViewModel extends ViewModel {
    /**
     * Null until requestLocation has run once; afterwards it is the client from the latest call.
     */
    private AMapLocationClient client;

    @NotNull
    public final Observable<BaseResponse<List<FlyZone>>> queryFlyZones(double lat, double lng, String key) {
        // A null key becomes an empty name, so the map never carries null. Unlike the repository's
        // query, no zoneType key is sent here.
        String name = "";
        if (key != null) {
            name = key;
        }
        return Api.INSTANCE.getService().listFlyZonesByLocation(MapsKt.mapOf(
                 new Pair<>("lat", lat),
                 new Pair<>("lng", lng),
                 new Pair<>("name", name)
        )).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public final void requestLocation(@NotNull AMapLocationListener mLocationListener) {
        // A new client is built on every call, and the one before it is destroyed. The result
        // reaches the caller only through the given listener.
        if (client != null) client.onDestroy();
        AMapLocationClient mAMapLocationClient;
        try {
            mAMapLocationClient = new AMapLocationClient(MyApplication.Companion.getInstance());
        } catch (Exception e) {
            // The SDK refuses a client until MapManager's privacy calls ran at start.
            throw new IllegalStateException(e);
        }
        //初始化定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mAMapLocationClient.setLocationListener(mLocationListener);
        //是否只定位一次
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        //允许模拟位置
        mLocationOption.setMockEnable(true);
        //设置网络请求超时时间
        mLocationOption.setHttpTimeOut(20000L);
        //高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //给定位客户端对象设置定位参数
        mAMapLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mAMapLocationClient.startLocation();
        // Kept so that the next requestLocation call or onCleared can destroy this client.
        client = mAMapLocationClient;
    }

    @Override
    protected void onCleared() {
        // Null when requestLocation was never called, so the check avoids calling onDestroy on
        // nothing.
        if (client != null) client.onDestroy();
    }
}
