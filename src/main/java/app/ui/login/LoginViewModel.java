/*
 * Sends login and account requests through the shared API service and reports the login outcome
 * through loginStatus. Each request is set to run on an io thread and deliver on the main thread.
 * Methods that return an Observable leave the subscribing to the caller. Both login methods build
 * a JSON body tagged with client app and pass the call to subscribeLogin. That method saves the
 * result and then posts whether the code was 0.
 */
package app.ui.login;

import com.meltelix.platform.flyControl.base.BaseResponse;
import com.meltelix.platform.flyControl.model.entity.LoginResult;

import app.base.ResponseObserver;
import app.net.Api;
import app.net.ApiService;
import app.util.SpStore;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.internal.Intrinsics;

public final class LoginViewModel extends ViewModel {
    /**
     * Receives true for a login response with code 0 and false for any other code. The value is
     * set on the main thread, as setValue requires.
     */
    public final MutableLiveData<Boolean> loginStatus = new MutableLiveData<>();

    public final Observable<BaseResponse<Object>> checkPhone(JsonObject params) {
        Intrinsics.checkNotNullParameter(params, "params");
        return Api.INSTANCE.getService().sendPhoneVerification(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public final MutableLiveData<Boolean> getLoginStatus() {
        return this.loginStatus;
    }

    public final Observable<BaseResponse<Object>> getPhoneCode(String phone, String mode) {
        Intrinsics.checkNotNullParameter(phone, "phone");
        Intrinsics.checkNotNullParameter(mode, "mode");
        ApiService service = Api.INSTANCE.getService();
        JsonObject params = new JsonObject();
        params.addProperty("phone", phone);
        params.addProperty("smsmode", mode);
        return service.sendSms(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public final void loginByPhone(String phone, String code) {
        Intrinsics.checkNotNullParameter(phone, "phone");
        Intrinsics.checkNotNullParameter(code, "code");
        JsonObject params = new JsonObject();
        params.addProperty("phone", phone);
        params.addProperty("code", code);
        params.addProperty("client", "app");
        subscribeLogin(Api.INSTANCE.getService().loginByPhone(params));
    }

    public final void loginByPassword(String username, String password) {
        Intrinsics.checkNotNullParameter(username, "username");
        Intrinsics.checkNotNullParameter(password, "password");
        JsonObject params = new JsonObject();
        params.addProperty("username", username);
        params.addProperty("password", password);
        params.addProperty("client", "app");
        subscribeLogin(Api.INSTANCE.getService().login(params));
    }

    /**
     * The logout request is sent without waiting for a reply, and the token and user info are
     * cleared at once, whatever the server answers.
     */
    public final void logout() {
        Api.INSTANCE.getService().logout(new JsonObject()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
        SpStore spStore = SpStore.instance;
        spStore.setToken(null);
        spStore.setUserInfo(null);
    }

    public final Observable<BaseResponse<Object>> modifyPassword(JsonObject params) {
        Intrinsics.checkNotNullParameter(params, "params");
        return Api.INSTANCE.getService().changePassword(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public final Observable<BaseResponse<Object>> resetPassword(JsonObject params) {
        Intrinsics.checkNotNullParameter(params, "params");
        return Api.INSTANCE.getService().updatePassword(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * doOnNext comes before observeOn, so LoginResultConsumer saves the result on the io thread
     * before the observer sees it on the main thread. As a result, loginStatus is posted only
     * after the token has been stored.
     */
    public final void subscribeLogin(Observable<BaseResponse<LoginResult>> observable) {
        observable.doOnNext(LoginResultConsumer.INSTANCE).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new LoginResponseObserver());
    }

    public final class LoginResponseObserver extends ResponseObserver<BaseResponse<LoginResult>> {

        @Override
        public void onNext(BaseResponse<LoginResult> baseResponse) {

            super.onNext(baseResponse);
            // A code other than 0 posts false even when LoginResultConsumer has already stored
            // data from that response.
            LoginViewModel.this.getLoginStatus().setValue(baseResponse.getCode() == 0);
        }
    }
}
