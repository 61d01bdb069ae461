/*
 * Picks how to display a short message: the platform Toast, or a WindowToast attached through the
 * WindowManager of the activity that is in front. Application-wide lifecycle callbacks keep a weak
 * reference to the resumed activity in static state. They also cancel a visible window toast when
 * the activity it was created for pauses. Each constructor call refreshes that state, and later
 * setGravity, setView and show calls are passed on to whichever object was built.
 */
package app.toast;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.meltelix.platform.flyControl.app.MyApplication;

import java.lang.ref.WeakReference;

public class ActivityAwareToast {

    /**
     * Holds a WindowToast, a platform Toast, or null when the constructor got a null context; the
     * setters and show dispatch on its runtime type.
     */
    public Object toast;

    /**
     * Recomputed by each constructor call, so it reflects only the latest toast: 1 is chosen when
     * app notifications are disabled, 0 otherwise.
     */
    public static int useWindowToast;// 是否使用自定义Toast悬浮窗

    // 当前主Activity弱引用
    public static WeakReference<Activity> currentActivity;

    public static WeakReference getCurrentActivity() {
        return currentActivity;
    }

    public static WeakReference setCurrentActivity(WeakReference wr) {
        currentActivity = wr;
        return currentActivity;
    }

    public static Application.ActivityLifecycleCallbacks
            lifecycleCallbacks;

    // registerActivityLifecycleCallbacks会监控app的ActivityLifecycle回调
    // 只注册一次应用生命周期回调
    public static void registerLifecycleCallbacks(Application application) {
        // The non-null field marks that registration already happened, so callbacks are added at
        // most once. A null application skips registration, and a later call can still register.
        if (lifecycleCallbacks != null || application == null) return;

        application.registerActivityLifecycleCallbacks(lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                //如果有WeakReference之前的页面栈，先清除
                if (getCurrentActivity() != null) {
                    // The old reference is cleared before it is replaced, so it no longer points
                    // at the previous activity.
                    getCurrentActivity().clear();
                }
                setCurrentActivity(new WeakReference<>(activity));
            }

            @Override
            public void onActivityPaused(Activity activity) {
                //如果有WeakReference之前的页面栈，先清除
                if (getCurrentActivity() != null) {
                    // After a pause the field stays non-null but get() returns null until the next
                    // resume, which makes the constructor fall back to the system Toast.
                    getCurrentActivity().clear();
                }
                //上个Activity的context tag校验
                if (!TextUtils.isEmpty(WindowToast.getContextTag())
                        && WindowToast.getContextTag().compareToIgnoreCase("" + activity.hashCode()) == 0) {
                    // Reached when the tag that WindowToast stored from its context's hashCode
                    // equals this activity's hashCode as a decimal string. The attached window
                    // toast is then removed before its activity leaves the foreground.
                    if (WindowToast.getCurrent() != null)
                        WindowToast.getCurrent().cancel();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Returns whether the app's notifications are enabled; a null context counts as not enabled.
     */
    public static boolean canUseWindowToast(Context context) {
        if (context == null) return false;
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static ActivityAwareToast makeToast(Context context, String text, int duration) {
        return new ActivityAwareToast(context, text, duration);
    }

    public ActivityAwareToast setGravity(int gravity, int xOffset, int yOffset) {
        // A toast that was never built makes this a no-op that still returns this, so chained
        // calls keep working.
        if (toast == null) return this;
        if (toast instanceof WindowToast) {
            ((WindowToast) toast).setPosition(gravity, xOffset, yOffset);
        } else if (toast instanceof Toast) {
            ((Toast) toast).setGravity(gravity, xOffset, yOffset);
        }
        return this;
    }

    public ActivityAwareToast setView(View view) {
        if (toast == null) return this;
        if (toast instanceof WindowToast) {
            ((WindowToast) toast).setView(view);
        } else if (toast instanceof Toast) {
            ((Toast) toast).setView(view);
        }
        return this;
    }

    public void show() {
        if (toast == null) return;
        if (toast instanceof WindowToast) {
            ((WindowToast) toast).show();
        } else if (toast instanceof Toast) {
            ((Toast) toast).show();
        }
    }

    public ActivityAwareToast(Context context, String text, int duration) {
        if (context == null)
            return;

        // 注册应用生命周期回调
        registerLifecycleCallbacks(MyApplication.instance);

        // Example: with notifications enabled this gives 0 and a platform Toast on the given
        // context; with them disabled it gives 1, and a window toast is attempted.
        useWindowToast = canUseWindowToast(context) ? 0 : 1;

        Activity resumedActivity = null;
        // 当前Activity已释放或正在结束时改用系统Toast
        if (useWindowToast == 1) {
            // With no reference recorded yet, resumedActivity stays null and the choice below still
            // picks SystemToast.
            WeakReference<Activity> wr = currentActivity;
            if (wr != null) {
                resumedActivity = wr.get();
                // A reference cleared by onActivityPaused, or an activity that is finishing,
                // cannot host a window, so the flag drops back to 0.
                if (resumedActivity == null || resumedActivity.isFinishing()) {
                    useWindowToast = 0;
                }
            }
        }

        // The window toast is built on the activity, because its WindowManager needs an activity
        // window; the system Toast uses the caller's context instead.
        toast = (useWindowToast == 1 && resumedActivity != null) ?
                WindowToast.makeToast(resumedActivity, text, duration) :
                Toast.makeText(context, text, duration);
    }
}
