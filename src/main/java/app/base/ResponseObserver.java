/*
 * Base RxJava Observer that turns server results into user feedback: onNext shows the message of
 * any BaseResponse whose code is not 0, and onError opens the login screen on an HTTP 401.
 * onSubscribe and onComplete do nothing beyond the null check, and no state is kept between calls.
 */
package app.base;

import android.content.Intent;

import com.meltelix.platform.flyControl.app.MyApplication;
import com.meltelix.platform.flyControl.base.BaseResponse;
import com.meltelix.platform.flyControl.ui.login.VerifyCodeLoginActivity;

import app.toast.ToastKt;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.HttpException;

public class ResponseObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable disposable) {
        Intrinsics.checkNotNullParameter(disposable, "d");
    }

    @Override
    public void onError(Throwable throwable) {
        Intrinsics.checkNotNullParameter(throwable, "e");
        throwable.printStackTrace();
        // Only a HttpException whose code() returns 401 opens the login screen; any other error is only
        // printed.
        if (throwable instanceof HttpException) {
            if (((HttpException) throwable).code() == 401) {
                MyApplication.Companion companion = MyApplication.Companion;
                Intent intent = new Intent(companion.getInstance(), VerifyCodeLoginActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started
                // from the application context, not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                companion.getInstance().startActivity(intent);
            }
        }
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onNext(T response) {
        // Items that are not a BaseResponse pass silently. For a BaseResponse, code 0 shows
        // nothing, code 1 with message "x" toasts "x", and a null or empty message toasts nothing.
        if (response instanceof BaseResponse) {
            BaseResponse baseModel = (BaseResponse) response;
            if (baseModel.getCode() != 0) {
                if (!(baseModel.getMessage() == null || baseModel.getMessage().length() == 0)) {
                   ToastKt.showToast(baseModel.getMessage());
                }
            }
        }
    }
}
