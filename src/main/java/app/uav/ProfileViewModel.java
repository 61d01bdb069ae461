/*
 * Wraps profile network calls from Api's service for the UI, each delivering results on the main
 * thread. checkNickName and fetchProfile pass a single request through. updateProfile chains three
 * static singletons. UpdateResultFilter toasts and drops any response with a non-zero code,
 * ProfileRefetchMapper replaces a successful update with a fresh myProfile request, and
 * ProfileSaveConsumer stores the fetched user in SpStore before it reaches the subscriber.
 */
package app.uav;

import com.meltelix.platform.flyControl.base.BaseResponse;
import com.meltelix.platform.flyControl.net.bean.UserInfo;

import app.net.Api;
import app.toast.ToastKt;
import app.util.SpStore;

import androidx.lifecycle.ViewModel;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ProfileViewModel extends ViewModel {
    /**
     * The nickname is sent as a one-entry map under the key nickName.
     */
    public final Observable<BaseResponse<Boolean>> checkNickName(String nickName) {
        Intrinsics.checkParameterIsNotNull(nickName, "nickName");
        return Api.INSTANCE.getService().checkNickName(MapsKt.mapOf(new Pair("nickName", nickName))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public final Observable<BaseResponse<UserInfo>> fetchProfile() {
        return Api.INSTANCE.getService().myProfile().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public final Observable<BaseResponse<UserInfo>> updateProfile(JsonObject params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        // The filter runs on the main thread because it may show a toast. After a failed update
        // nothing is emitted and no refetch happens. On success the refetched profile is saved on
        // the main thread just before it is delivered.
        return Api.INSTANCE.getService().updateProfile(params).observeOn(AndroidSchedulers.mainThread()).filter(UpdateResultFilter.INSTANCE).observeOn(Schedulers.io()).flatMap(ProfileRefetchMapper.INSTANCE).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext(ProfileSaveConsumer.INSTANCE).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Acts only on code 0. It keeps the pilotIsVerified value already stored locally instead of
     * the server's, writing null when no user was stored. It then replaces the stored user with
     * the response data, even when that data is null.
     */
    public static final class ProfileSaveConsumer<T> implements Consumer<BaseResponse<UserInfo>> {
        public static final ProfileSaveConsumer INSTANCE = new ProfileSaveConsumer();

        @Override
        public final void accept(BaseResponse<UserInfo> response) {
            if (response.getCode() == 0) {
                SpStore spStore = SpStore.instance;
                UserInfo userInfo = spStore.getUserInfo();
                Boolean storedVerified = null;
                if (userInfo != null) {
                    storedVerified = Boolean.valueOf(userInfo.pilotIsVerified);
                }
                UserInfo data = response.getData();
                if (data != null) {
                    data.pilotIsVerified = storedVerified;
                }
                spStore.setUserInfo(response.getData());
            }
        }
    }

    /**
     * Ignores the update response and starts a new myProfile request, so the subscriber receives
     * the profile as the server returns it after the update.
     */
    public static final class ProfileRefetchMapper<T, R> implements Function<BaseResponse<Object>, ObservableSource<? extends BaseResponse<UserInfo>>> {
        public static final ProfileRefetchMapper INSTANCE = new ProfileRefetchMapper();

        @Override
        public final ObservableSource<? extends BaseResponse<UserInfo>> apply(BaseResponse<Object> it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            return Api.INSTANCE.getService().myProfile();
        }
    }

    /**
     * Treats code 0 as success. For any other code it shows the server message as a toast when
     * that message is non-empty, and returns false so the response goes no further.
     */
    public static final class UpdateResultFilter<T> implements Predicate<BaseResponse<Object>> {
        public static final UpdateResultFilter INSTANCE = new UpdateResultFilter();

        @Override
        public final boolean test(BaseResponse<Object> it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            if (it.getCode() != 0) {
                CharSequence message = it.getMessage();
                if (message != null && message.length() != 0) {
                    ToastKt.showToast(it.getMessage());
                }
            }
            return it.getCode() == 0;
        }
    }
}
