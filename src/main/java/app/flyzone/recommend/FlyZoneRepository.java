/*
 * Wraps three calls on the shared Api service (zones near a point, flight times for one zone, and
 * grid status for a parameter map) so that each request is subscribed on the io scheduler and its
 * results are observed on the Android main thread. The class has no fields, so nothing is shared
 * between calls. Each method returns a new Observable built from the service call.
 */
package app.flyzone.recommend;

import androidx.lifecycle.ViewModel;

import com.meltelix.platform.flyControl.base.BaseResponse;
import com.meltelix.platform.flyControl.net.bean.FlyTimeInfo;
import com.meltelix.platform.flyControl.net.bean.FlyZone;
import com.meltelix.platform.flyControl.net.bean.ZoneGridItem;

import app.net.Api;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Map;

public final class FlyZoneRepository extends ViewModel {
    /**
     * Fills in a default for an omitted argument. When mask has the 8 bit set, type is replaced by
     * an empty string, and the other bits and marker are ignored. For example, mask 8 sends
     * zoneType "" while mask 0 passes the given type through unchanged.
     */
    public static Observable queryZonesByLocation$default(
            FlyZoneRepository repository,
            double lat,
            double lng,
            String name,
            String type, int mask, Object marker) {
        if ((mask & 8) != 0) {
            type = "";
        }

        return repository.queryZonesByLocation(lat, lng, name, type);
    }

    @NotNull
    public final Observable<BaseResponse<List<FlyZone>>> queryZonesByLocation(double lat, double lng, @NotNull String name, @NotNull String type) {
        // The four pairs become the request's parameter map under keys lat, lng, name and
        // zoneType. Name and type are sent even when empty.
        return Api.INSTANCE.getService().
                listFlyZonesByLocation(MapsKt.mapOf(
                new Pair("lat", lat),
                new Pair("lng", lng),
                new Pair("name", name),
                new Pair("zoneType", type)
        )).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread());
    }

    @NotNull
    public final Observable<BaseResponse<FlyTimeInfo>> queryFlyTimeInfo(@NotNull String zoneId) {
        return Api.INSTANCE.getService().getFlyRoundTimes(zoneId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @NotNull
    public final Observable<BaseResponse<List<ZoneGridItem>>> queryGridItems(@NotNull Map<String, String> params) {
        // The caller's map is passed as the request parameters unchanged, with no keys added here.
        return Api.INSTANCE.getService().queryGridStatus(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
