/*
 * Shows a toast-like view by adding it straight to a WindowManager and removing it after a timed
 * Handler message. Only one can be visible at a time: the view, toast, handler, context tag and
 * current instance are static and shared by every instance. Only the first instance created while
 * nothing is showing builds the window params and sets current; later instances reuse that state
 * in show. cancel resets all of it.
 */
package app.toast;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

// 所有Activity公用
public class WindowToast {

    public Toast toast;
    /**
     * Non-null exactly while a window toast is on screen; show and the constructor branch on it.
     */
    public static Toast currentToast;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public static WindowToast current;
    /**
     * Display time in milliseconds; the constructor maps the Toast length constants onto it.
     */
    public Long duration = 2000L;
    public CharSequence text;
    public static Handler handler;
    public static View toastView;
    public static String contextTag = "";

    public static String getContextTag() {
        return contextTag;
    }

    public static WindowToast getCurrent() {
        return current;
    }

    public WindowToast(Context context, CharSequence text, int duration) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.text = text;
        // LENGTH_SHORT gives 2000 ms and LENGTH_LONG 3500 ms; any other value keeps the 2000 ms
        // default.
        if (duration == Toast.LENGTH_SHORT) {
            this.duration = 2000L;
        } else if (duration == Toast.LENGTH_LONG) {
            this.duration = 3500L;
        }

        // While one toast is showing, a new instance leaves toast and layoutParams null, so its
        // setPosition does nothing and its show uses current's params.
        if (currentToast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toastView = toast.getView();

            layoutParams = new WindowManager.LayoutParams();
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.windowAnimations = -1;
            layoutParams.setTitle("ToastNew");

            layoutParams.flags =
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | //不接收多余的事件
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | //无法聚焦
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            layoutParams.y = 200;
            // Records which activity owns the window, so onActivityPaused in ActivityAwareToast
            // can match it by hashCode.
            contextTag = context.hashCode() + "";
            current = this;
        }
        if (handler == null) {
            // A no-argument Handler binds to the calling thread's looper, so the delayed cancel
            // runs on the thread that created it. It calls cancel() on the instance that created
            // it, which clears the shared state either way.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    cancel();
                }
            };
        }
    }

    public static WindowToast makeToast(Context context, String text, int duration) {
        return new WindowToast(context, text, duration);
    }

    /**
     * Removes the attached view, cancels pending timers and resets every static field, so the next
     * constructor call starts the first-show path again. A view that was never attached makes
     * removeView throw, and the exception is ignored.
     */
    public void cancel() {
        try {
            windowManager.removeView(toastView);
        } catch (Exception e) {
            //do Nothing...
        }
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (currentToast != null) currentToast.cancel();
        toast = null;
        currentToast = null;
        toastView = null;
        handler = null;
        contextTag = "";
        current = null;

    }

    public void setPosition(int gravity, int xOffset, int yOffset) {
        // Only the instance that built the params can reposition; it must be called before show to
        // take effect.
        if (layoutParams == null) return;
        layoutParams.gravity = gravity;
        layoutParams.x = xOffset;
        layoutParams.y = yOffset;
    }

    public void setView(View view) {
        try {
            // Detaches whatever shared view is currently attached before replacing it; the new
            // view is attached on the next show.
            windowManager.removeView(toastView);
        } catch (Exception e) {
        }
        toastView = view;
    }

    public void show() {

        // The first show attaches the view; a repeat show while one is visible attaches the view
        // that setView put in place of the shown one, with the shown toast's window params, and
        // restarts the timer.
        if (currentToast == null) {
            currentToast = toast;

            try {
                windowManager.addView(toastView, layoutParams);
            } catch (Exception e) {
            }
            if (handler == null) {
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        cancel();
                    }
                };
            }
        } else {
            // The old timer is dropped so the duration counts again from this show.
            handler.removeCallbacksAndMessages(null);
            currentToast.setText(text);
            try {
                windowManager.addView(toastView, current.layoutParams);
            } catch (Exception e) {
            }
        }
        // The message contents do not matter: any message triggers cancel after duration
        // milliseconds.
        handler.sendEmptyMessageDelayed(1, duration);
    }
}
