/*
 * Fetches one record by id from Api's service through queryBrateRixById. The request runs on the
 * io scheduler and the response is delivered on the main thread.
 */
package app.uav.braterix;

import com.meltelix.platform.flyControl.base.BaseResponse;

import app.net.Api;

import androidx.lifecycle.ViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.internal.Intrinsics;

public final class BrateRixViewModel extends ViewModel {
    public final Observable<BaseResponse<Object>> queryBrateRix(String id) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        return Api.INSTANCE.getService().queryBrateRixById(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
