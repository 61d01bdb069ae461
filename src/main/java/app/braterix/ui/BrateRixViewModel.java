/*
 * Exposes the flight-plan network calls as RxJava observables: each method checks its argument,
 * builds the request body (a single-key map for the takeoff and landing reports, the caller's JSON
 * object for adding, a paged query for listing), subscribes on the io scheduler and delivers
 * results on the Android main thread, so callers can update views directly in their observers.
 */
package app.braterix.ui;

import com.meltelix.platform.flyControl.base.BaseResponse;
import com.meltelix.platform.flyControl.net.bean.BrateRixResult;

import androidx.lifecycle.ViewModel;

import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import kotlin.jvm.internal.Intrinsics;

import app.net.Api;

public final class BrateRixViewModel extends ViewModel {
    public final Observable<BaseResponse<Object>> reportLanding(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        // The plan id is sent under the key "planId"; reportTakeoff below builds the same map.
        return Api.INSTANCE.getService().reportLanding(MapsKt.mapOf(new Pair("planId", id))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public final Observable<BaseResponse<Object>> reportTakeoff(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        return Api.INSTANCE.getService().reportTakeoff(MapsKt.mapOf(new Pair("planId", id))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public final Observable<BaseResponse<Object>> addBrateRix(JsonObject params) {
        Intrinsics.checkNotNullParameter(params, "params");
        return Api.INSTANCE.getService().addBrateRix(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public final Observable<BaseResponse<BrateRixResult>> fetchFlyPlans(String approvalStatus) {
        Intrinsics.checkNotNullParameter(approvalStatus, "approvalStatus");
        // Only the first page is requested, pageNo 0 with up to 20 records, so callers receive at
        // most 20 plans per status.
        return Api.INSTANCE.getService().listFlyPlans(MapsKt.mapOf(new Pair("approvalStatus", approvalStatus), new Pair("pageNo", 0), new Pair("pageSize", 20))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
