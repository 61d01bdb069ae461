/*
 * Builds the three backend calls the face flow uses: the pilot list, the user's profile and a face
 * check. Each returns a cold Observable that runs on the IO scheduler and delivers on the Android
 * main thread, so nothing is sent until the caller subscribes, and subscribers may update views
 * directly.
 */
package app.face;

import app.net.Api;

import com.google.gson.JsonObject;
import com.meltelix.platform.flyControl.base.BaseResponse;
import com.meltelix.platform.flyControl.model.entity.UavPilotResult;
import com.meltelix.platform.flyControl.net.bean.UserInfo;

import androidx.lifecycle.ViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class FaceViewModel extends ViewModel {

    public final Observable<BaseResponse<UavPilotResult>> fetchPilotInfo() {
        // Always requests page 0, with ten items per page.
        return Api.INSTANCE.getService()
            .uavPilotInfo(MapsKt.mapOf(new Pair<String, Object>("pageNo", 0), new Pair<String, Object>("pageSize", 10)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    public final Observable<BaseResponse<UserInfo>> fetchProfile() {
        return Api.INSTANCE.getService().myProfile()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    public final Observable<BaseResponse<Object>> detectFace(JsonObject params) {
        return Api.INSTANCE.getService().detectFace(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }
}
