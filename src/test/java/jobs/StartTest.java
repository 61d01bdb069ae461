/*
 * Drives a cold start the way a device does: the manifest's androidx start-up provider runs first,
 * then the launcher activity that the package manager resolves. It checks that the application
 * singleton is set, the screen-size fields are filled, the AMap initializer ran eagerly and an
 * AMap location client can be built. It then clears the stored service phone and dictionaries and
 * polls until the fetches started by the launch store them again. Finally it feeds DictObserver an
 * answer without data to show that the stored dictionaries survive it.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.amap.api.location.AMapLocationClient;
import com.google.gson.Gson;
import com.meltelix.platform.flyControl.app.AMapInitializer;
import com.meltelix.platform.flyControl.app.MyApplication;
import com.meltelix.platform.flyControl.base.BaseResponse;
import com.meltelix.platform.flyControl.ui.main.MainActivity;

import app.dict.DictLoader;
import app.dict.DictObserver;
import app.util.DisplayUtils;
import app.util.SpStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testsupport.ServerTest;

public class StartTest extends ServerTest {

    /** As the phone starts the app: the start-up provider of the manifest, then the launcher activity. */
    static MainActivity launch() throws Exception {
        // The authority string has to match the provider's manifest entry. Setting the provider up
        // before any activity makes the eager initializers, the AMap one among them, run in the
        // same order as on a phone.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.meltelix.platform.flyControl.androidx-startup");
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so the test follows the manifest's
        // launcher entry rather than naming the activity. The cast below throws ClassCastException
        // if that entry is ever not MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> cls = Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, which is when the start-up
        // fetches begin.
        return (MainActivity) Robolectric.buildActivity(cls.asSubclass(Activity.class), launch).setup().get();
    }

    @Test
    public void startSetsUpAppMapAndFetchesServicePhoneAndDictionaries() throws Exception {
        // Both values are cleared first so that the wait further down only passes once this launch
        // has written them, not a value left in SpStore by an earlier test.
        SpStore.instance.setServiceTel(null);
        SpStore.instance.setDictData(null);
        MainActivity main = launch();
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.Companion.getInstance());
        // The short side must be positive and the long side at least as large, so a swapped or
        // unset pair fails.
        assertTrue(DisplayUtils.screenShortSide > 0 && DisplayUtils.screenLongSide >= DisplayUtils.screenShortSide);
        assertTrue(AppInitializer.getInstance(main).isEagerlyInitialized(AMapInitializer.class));
        new AMapLocationClient(main); // refused by the SDK unless the start-up privacy calls ran

        // The fetches finish asynchronously after the launch, so the test waits for both values
        // before asserting on them.
        waitUntil(() -> SpStore.instance.getServiceTel() != null && SpStore.instance.getDictData() != null);
        assertEquals("0571-00000000", SpStore.instance.getServiceTel());
        assertTrue(SpStore.instance.getDictData().contains("purpose_of_fly_plan"));
        // An answer without data keeps the stored dictionaries.
        new DictObserver().onNext(new Gson().fromJson("{\"code\":0,\"success\":true}", BaseResponse.class));
        // DictLoader reads its items back from the stored dictionary data, so a non-empty list
        // shows that the data-less answer did not overwrite it.
        assertTrue(DictLoader.loadDictItems("purpose_of_fly_plan").size() > 0);
    }
}
