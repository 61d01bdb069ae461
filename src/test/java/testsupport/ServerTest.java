package testsupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.meltelix.platform.flyControl.base.BaseResponse;
import com.meltelix.platform.flyControl.model.entity.LoginResult;

import app.net.Api;
import app.ui.login.LoginResultConsumer;
import app.util.ClickFilter;
import app.util.SpStore;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** Base of the tests: the stand-in server on a free port, with the app's URL settings pointing at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    public static final String DEMO_PHONE = "13800000000";
    public static final StubServer server;

    static {
        try {
            // baseUrl and weatherUrl are read back from the server afterwards, because port 0
            // leaves the choice of port to it.
            server = StubServer.start(0);
        } catch (Exception e) {
            // A failure here fails class initialisation, so every test of the class errors instead
            // of running with no server.
            throw new IllegalStateException(e);
        }
        System.setProperty("flycontrol.api.url", server.baseUrl());
        System.setProperty("flycontrol.weather.url", server.weatherUrl());
    }

    /** SpStore and ClickFilter keep their state across tests of one sandbox: each test starts signed out, clicks fresh. */
    @Before
    public void signOut() {
        ClickFilter.lastClickId = -1;
        SpStore.instance.setToken(null);
        SpStore.instance.setUserInfo(null);
    }

    /** Runs the main looper (and the others) until the condition holds, as responses arrive from the server. */
    public static void waitUntil(BooleanSupplier condition) {
        // A 10-second wall-clock deadline: each round idles every looper, checks the condition,
        // then sleeps 20 ms for server threads, which gives about 500 rounds before the
        // AssertionError.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("condition not met in time");
    }

    /** The next screen the activity started (permission requests, which name no screen, are passed over). */
    public static Intent next(Activity activity, Class<?> expected) {
        // getNextStartedActivity pops intents in start order. Once none are left it returns null,
        // and the component check then throws NullPointerException instead of an assertion
        // failure.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent.getComponent() == null) intent = shadowOf(activity).getNextStartedActivity();
        // The comparison is by exact class name, so an intent for a subclass of expected does not
        // match.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Signs in through the app's own API and stores the session as the login screen does. */
    public static void signIn(String phone) {
        JsonObject sms = new JsonObject();
        sms.addProperty("phone", phone);
        sms.addProperty("smsmode", "login_or_register");
        // sendSms goes first and blockingFirst waits for its reply on this thread, so that
        // lastCode is asked only after the code was requested.
        Api.INSTANCE.getService().sendSms(sms).blockingFirst();
        JsonObject login = new JsonObject();
        login.addProperty("phone", phone);
        login.addProperty("code", server.lastCode(phone));
        login.addProperty("client", "app");
        BaseResponse<LoginResult> result = Api.INSTANCE.getService().loginByPhone(login).blockingFirst();
        // isLoggedIn after accept is the only check that the reply carried a session; a rejected
        // code ends in the AssertionError below.
        LoginResultConsumer.INSTANCE.accept(result);
        if (!SpStore.instance.isLoggedIn()) throw new AssertionError("sign-in failed");
    }
}
