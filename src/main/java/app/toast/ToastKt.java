/*
 * Shows a centered, short-duration message using the custom ToastView on top of
 * ActivityAwareToast, with the application instance as the context.
 */
package app.toast;

import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.meltelix.platform.flyControl.app.MyApplication;

public final class ToastKt {
    public final static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public final static void showToast(String message) {
        // Null or empty messages are ignored.
        if (TextUtils.isEmpty(message)) return;
        // Calls made from any thread other than the main looper's thread are silently dropped; no
        // toast is posted.
        if (isMainThread()) {
            ActivityAwareToast toast =
                    ActivityAwareToast.makeToast(MyApplication.Companion.getInstance(), message,
                            Toast.LENGTH_SHORT);
            toast.setGravity(
                    Gravity.CENTER,
                    0,
                    0);

            // 设置自定义ToastView
            toast.setView(new ToastView(MyApplication.Companion.getInstance(), message));

            toast.show();
        }
    }
}
