package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The start example: the host's part only. Starts the stand-in server, points the app's URL settings at it,
 * lets Robolectric create the application from the manifest, launches the launcher activity, and prints
 * what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    static final StubServer server;

    static {
        try {
            // Integer.getInteger gives 0 when server.port is unset or not a number, which leaves
            // the choice of port to the server.
            server = StubServer.start(Integer.getInteger("server.port", 0));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("flycontrol.api.url", server.baseUrl());
        System.setProperty("flycontrol.weather.url", server.weatherUrl());
    }

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // As Android does at process start: the manifest's start-up provider runs the app's initializers.
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        // The launch intent is resolved from the manifest's launcher activity; with none, it is
        // null and the next line throws NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the window is attached
        // before the looper pumping below.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // 50 rounds of idling every looper, each followed by a 20 ms sleep, give server replies
        // about a second to arrive and be shown; unlike waitUntil, no condition ends this early.
        for (int i = 0; i < 50; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
            Thread.sleep(20);
        }
        System.out.println("Application: " + app.getClass().getName() + ", server: " + server.baseUrl());
        System.out.println("First screen: " + cls.getName());
        print(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        // The screenshot is taken only on amd64 or x86_64 hosts and only once the decor view has a
        // nonzero width, since createBitmap rejects a zero size.
        if (System.getProperty("os.arch").matches("amd64|x86_64") && root.getWidth() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream throws if no
            // target folder exists there.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start.png");
        }
    }

    /**
     * Walks the tree depth first in child order. A view that is not VISIBLE is skipped along with
     * all its children, and only non-empty texts of TextView and its subclasses, such as buttons,
     * are printed.
     */
    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
