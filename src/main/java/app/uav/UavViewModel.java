/*
 * Exposes UAV network calls for the UI and caches the UAV list in uavList. parseBarCode, addUav
 * and deleteUav each send one request through Api's service, subscribing on io and delivering on
 * the main thread. fetchUavs returns the cached list when there is one and refresh is false.
 * Otherwise it loads the first page and both stores the records in uavList and emits them.
 */
package app.uav;

import com.meltelix.platform.flyControl.base.BaseResponse;
import com.meltelix.platform.flyControl.net.bean.UavBean;
import com.meltelix.platform.flyControl.net.bean.UavListInfo;

import app.net.Api;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class UavViewModel extends ViewModel {

    public final MutableLiveData<ArrayList<UavBean>> uavList = new MutableLiveData<>();

    public final MutableLiveData<ArrayList<UavBean>> getUavList() {
        return this.uavList;
    }

    public final Observable<BaseResponse<UavBean>> parseBarCode(String code) {
        Intrinsics.checkParameterIsNotNull(code, "code");
        return Api.INSTANCE.getService().resolveBarCode(code).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public final Observable<BaseResponse<Object>> addUav(JsonObject params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        return Api.INSTANCE.getService().addUav(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public final Observable<BaseResponse<Object>> deleteUav(String id) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        // The id is sent as a one-entry map under the key id.
        return Api.INSTANCE.getService().deleteUav(MapsKt.mapOf(new Pair("id", id))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Applies a default argument: when bit 1 of mask is set, the passed refresh is replaced by
     * true. So fetchUavs$default(vm, false, 1, null) forces a network load.
     */
    public static /* synthetic */ Observable fetchUavs$default(UavViewModel uavViewModel, boolean refresh, int mask, Object marker) {
        if ((mask & 1) != 0) {
            refresh = true;
        }
        return uavViewModel.fetchUavs(refresh);
    }

    public final Observable<ArrayList<UavBean>> fetchUavs(boolean refresh) {
        // A cache hit returns Observable.just on the caller's thread with no scheduler switch. An
        // empty list counts as cached, and only null forces a load.
        if (getUavList().getValue() != null && !refresh) {
            return Observable.just(getUavList().getValue());
        }
        // Only the page with pageNo 0 and pageSize 20 is requested, and no further pages are
        // fetched here.
        return Api.INSTANCE.getService().listUavs(MapsKt.mapOf(new Pair("pageNo", 0), new Pair("pageSize", 20))).map(new Function<BaseResponse<UavListInfo>, ArrayList<UavBean>>() {
            @Override
            public final ArrayList<UavBean> apply(BaseResponse<UavListInfo> it) {
                ArrayList<UavBean> records;
                Intrinsics.checkParameterIsNotNull(it, "it");
                UavListInfo data = it.getData();
                if (data != null) {
                    records = data.getRecords();
                }
                else {
                    records = null;
                }
                // postValue is used because the mapper runs on the io thread. Null data posts
                // null, which clears the cache so the next call loads again.
                UavViewModel.this.getUavList().postValue(records);
                return records;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
