/*
 * Tests the two paths of ToastKt.showToast. While notifications are allowed it shows a centred
 * system Toast whose ToastView breaks the text every 14 characters. An empty message or a call
 * from a non-main thread shows nothing. With notifications off it adds a ToastView overlay through
 * the window manager of the resumed activity that ActivityAwareToast tracks. The overlay goes
 * after 2000 ms, takes a newer message in place and goes on pause, and with no resumed activity a
 * system toast is shown instead. The statics of ActivityAwareToast and WindowToast are shared
 * across tests, so each test starts by resetting them.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import app.toast.ActivityAwareToast;
import app.toast.ToastKt;
import app.toast.ToastView;
import app.toast.WindowToast;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ToastTest {

    /** As in a fresh process: no overlay showing, lifecycle callbacks registered on this application. */
    @Before
    public void freshProcess() {
        ActivityAwareToast.lifecycleCallbacks = null;
        ActivityAwareToast.currentActivity = null;
        // The overlay state and its handler are cleared too, so no removal queued by an earlier
        // test can act on this test's overlay.
        WindowToast.currentToast = null;
        WindowToast.handler = null;
    }

    static String overlayText(Activity activity) {
        // Robolectric's shadow records every view added through the activity's window manager. The
        // first ToastView found there gives the overlay text, and null means no overlay is
        // attached.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews())
            if (v instanceof ToastView) return ((ToastView) v).messageView.getText().toString();
        return null;
    }

    @Test
    public void showToastShowsWrappedMessageInTheMiddle() throws Exception {
        // The message has 17 characters. With the 14-character limit it wraps into 14 characters,
        // a newline, then the last 3, which is the view text checked below. The toast's own text
        // stays unwrapped.
        String message = "飞行计划已提交，请耐心等待审核结果";
        ToastKt.showToast(message);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, toast.getGravity());
        assertEquals(message.substring(0, 14) + "\n" + message.substring(14), ((ToastView) toast.getView()).messageView.getText().toString());

        // Neither the empty message nor the call from the worker thread may show a toast. Joining
        // the worker makes sure its call has finished before counting, so the count stays at 1.
        ToastKt.showToast("");
        Thread worker = new Thread(() -> ToastKt.showToast("后台消息"));
        worker.start();
        worker.join();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** Notifications off: an overlay on the resumed activity, gone after 2 s or on pause; no activity: a system toast. */
    @Test
    public void overlayOnResumedActivityWhenNotificationsOff() {
        Context app = RuntimeEnvironment.getApplication();
        // Turning notifications off selects the overlay path, but no activity exists yet, so the
        // first message still goes out as a system toast.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        ToastKt.showToast("无页面");
        assertEquals(1, ShadowToast.shownToastCount());

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        ToastKt.showToast("悬浮提示");
        assertEquals("悬浮提示", overlayText(activity));
        // At 1999 ms the overlay is still attached, and one more millisecond reaches 2000 ms and
        // removes it, which pins the exact timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals("悬浮提示", overlayText(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(null, overlayText(activity));

        ToastKt.showToast("离开页面");
        assertEquals("离开页面", overlayText(activity));
        // A newer message replaces the text of the one overlay instead of stacking a second view,
        // since overlayText reads the first ToastView it finds.
        ToastKt.showToast("再一条");
        assertEquals("再一条", overlayText(activity));
        // Pausing removes the overlay and leaves no resumed activity, so the next message falls
        // back to a system toast and the count goes from 1 to 2.
        controller.pause();
        assertEquals(null, overlayText(activity));
        ToastKt.showToast("暂停后");
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("暂停后"));
    }

    /** wrapText breaks after every maxLen characters, mid-word too; an exact multiple ends with a newline. */
    @Test
    public void wrapTextBreaksEveryMaxLen() {
        // The view is built with an empty message only so that wrapText can be called on it
        // directly.
        ToastView view = new ToastView(RuntimeEnvironment.getApplication(), "");
        // 30 characters with a limit of 14 give lines of 14, 14 and 2.
        assertEquals("abcdefghijklmn\nopqrstuvwxyz12\n34", view.wrapText(14, "abcdefghijklmnopqrstuvwxyz1234").toString());
        assertEquals("abcdefghijklmn\n", view.wrapText(14, "abcdefghijklmn").toString());
        assertEquals("ab", view.wrapText(14, "ab").toString());
        assertEquals("", view.wrapText(14, "").toString());
    }
}
