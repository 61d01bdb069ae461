package app.ui.login;

import com.meltelix.platform.flyControl.base.BaseResponse;
import com.meltelix.platform.flyControl.model.entity.LoginResult;

import app.base.ResponseObserver;
import app.net.Api;
import app.net.ApiService;
import app.util.SpStore;

import d.n.p;
import d.n.w;

import f.g.b.m;

import g.a.e_2;

import h.s.b.Intrinsics;

public final class LoginViewModel extends w {
    /**
     * Receives true only when a login response has code 0, and false for any other code.
     */
    public final p<Boolean> loginStatus = new p<>();

    public final e_2<BaseResponse<Object>> checkPhone(m params) {
        Intrinsics.e(params, "params");
        // Returns the request for the caller to subscribe to; nothing is sent from here.
        e_2<BaseResponse<Object>> observable = Api.INSTANCE.getService().checkPhone(params).M(g.a.r.a.a()).D(g.a.k.c.a.a());
        Intrinsics.d(observable, "Api.service.checkPhone(p\u2026dSchedulers.mainThread())");
        return observable;
    }

    public final p<Boolean> getLoginStatus() {
        return this.loginStatus;
    }

    public final e_2<BaseResponse<Object>> getPhoneCode(String phone, String mode) {
        Intrinsics.e(phone, "phone");
        Intrinsics.e(mode, "mode");
        ApiService service = Api.INSTANCE.getService();
        m params = new m();
        params.j("phone", phone);
        // The code delivery mode goes to the server under the key "smsmode".
        params.j("smsmode", mode);
        e_2<BaseResponse<Object>> observable = service.getPhoneCode(params).M(g.a.r.a.a()).D(g.a.k.c.a.a());
        Intrinsics.d(observable, "Api.service.getPhoneCode\u2026dSchedulers.mainThread())");
        return observable;
    }

    public final void loginByPhone(String phone, String code) {
        Intrinsics.e(phone, "phone");
        Intrinsics.e(code, "code");
        m params = new m();
        params.j("phone", phone);
        params.j("code", code);
        // Both login variants send client "app" along with the credentials.
        params.j("client", "app");
        subscribeLogin(Api.INSTANCE.getService().loginByCode(params));
    }

    public final void loginByPassword(String username, String password) {
        Intrinsics.e(username, "username");
        Intrinsics.e(password, "password");
        m params = new m();
        params.j("username", username);
        params.j("password", password);
        params.j("client", "app");
        subscribeLogin(Api.INSTANCE.getService().loginByPassword(params));
    }

    public final void logout() {
        // The local token and user info are cleared here; the logout call's response is never
        // read.
        Api.INSTANCE.getService().logout(new m()).M(g.a.r.a.a()).D(g.a.k.c.a.a()).I();
        SpStore spStore = SpStore.instance;
        spStore.setToken(null);
        spStore.setUserInfo(null);
    }

    public final e_2<BaseResponse<Object>> modifyPassword(m params) {
        Intrinsics.e(params, "params");
        e_2<BaseResponse<Object>> observable = Api.INSTANCE.getService().modifyPassword(params).M(g.a.r.a.a()).D(g.a.k.c.a.a());
        Intrinsics.d(observable, "Api.service.modifyPasswo\u2026dSchedulers.mainThread())");
        return observable;
    }

    public final e_2<BaseResponse<Object>> resetPassword(m params) {
        Intrinsics.e(params, "params");
        e_2<BaseResponse<Object>> observable = Api.INSTANCE.getService().resetPwd(params).M(g.a.r.a.a()).D(g.a.k.c.a.a());
        Intrinsics.d(observable, "Api.service.resetPwd(par\u2026dSchedulers.mainThread())");
        return observable;
    }

    /**
     * LoginResultConsumer stores the user info and token from the response; LoginResponseObserver
     * then publishes the status.
     */
    public final void subscribeLogin(e_2<BaseResponse<LoginResult>> observable) {
        observable.q(LoginResultConsumer.INSTANCE).M(g.a.r.a.a()).D(g.a.k.c.a.a()).a(new LoginResponseObserver());
    }

    public final class LoginResponseObserver extends ResponseObserver<BaseResponse<LoginResult>> {

        @Override
        public void onNext(BaseResponse<LoginResult> baseResponse) {

            super.onNext(baseResponse);
            // The status depends only on the response code, not on whether data was present.
            LoginViewModel.this.getLoginStatus().j(baseResponse.getCode() == 0);
        }
    }
}
