package app.base;

import android.content.Intent;

import com.meltelix.platform.flyControl.app.MyApplication;
import com.meltelix.platform.flyControl.base.BaseResponse;
import com.meltelix.platform.flyControl.ui.login.VerifyCodeLoginActivity;

import app.toast.ToastKt;

import g.a.h_2;
import g.a.l.b;

import h.s.b.f_2;

import l.j_2;

public class ResponseObserver<T> implements h_2<T> {
    @Override
    public void d(b disposable) {
        f_2.e(disposable, "d");
    }

    @Override
    public void e(Throwable throwable) {
        f_2.e(throwable, "e");
        throwable.printStackTrace();
        // Only a j_2 whose a() returns 401 opens the login screen; any other error is only
        // printed.
        if (throwable instanceof j_2) {
            if (((j_2) throwable).a() == 401) {
                MyApplication.Companion companion = MyApplication.Companion;
                Intent intent = new Intent(companion.getInstance(), VerifyCodeLoginActivity.class);
                // FLAG_ACTIVITY_NEW_TASK (268435456) is required because the activity is started
                // from the application context, not from an activity.
                intent.addFlags(268435456);
                companion.getInstance().startActivity(intent);
            }
        }
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void f(T response) {
        if (response instanceof BaseResponse) {
            BaseResponse baseModel = (BaseResponse) response;
            // Non-zero codes toast the message, unless it is null or empty.
            if (baseModel.getCode() != 0) {
                if (!(baseModel.getMessage() == null || baseModel.getMessage().length() == 0)) {
                   ToastKt.showToast(baseModel.getMessage());
                }
            }
        }
    }
}
