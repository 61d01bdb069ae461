/*
 * Covers password login, the forgotten-password flow through PswFindActivity and PswResetActivity,
 * and a password change from the account screen, reusing LoginTest's freshPhone, type and click.
 * passwordLogin calls the login API directly and returns the response code, so a new password can
 * be checked without the UI. toastShown waits for a given toast, because server errors arrive
 * asynchronously. Most flows first sign in or out through the inherited ServerTest helpers, since
 * the reset and change screens act on an existing account.
 */
package jobs;

import static jobs.LoginTest.click;
import static jobs.LoginTest.freshPhone;
import static jobs.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.ui.login.ChangePasswordActivity;
import com.meltelix.platform.flyControl.ui.login.PswFindActivity;
import com.meltelix.platform.flyControl.ui.login.PswLoginActivity;
import com.meltelix.platform.flyControl.ui.login.PswResetActivity;
import com.meltelix.platform.flyControl.ui.main.MainActivity;
import com.meltelix.platform.flyControl.ui.mine.AccountInfoActivity;

import app.net.Api;
import app.util.SpStore;

import java.io.ByteArrayOutputStream;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import testsupport.ServerTest;

public class PasswordTest extends ServerTest {

    /**
     * A code of 0 means success, as passwordChange asserts on its last line.
     */
    static int passwordLogin(String phone, String password) {
        JsonObject p = new JsonObject();
        p.addProperty("username", phone);
        p.addProperty("password", password);
        return Api.INSTANCE.getService().login(p).blockingFirst().getCode();
    }

    static void toastShown(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void passwordLogin() {
        // Captures whatever is logged under OkHttpClient's logger name so the test can check that
        // the password never reaches the HTTP log.
        ByteArrayOutputStream httpLog = new ByteArrayOutputStream();
        StreamHandler logHandler = new StreamHandler(httpLog, new SimpleFormatter());
        Logger.getLogger(OkHttpClient.class.getName()).addHandler(logHandler);
        PswLoginActivity a = Robolectric.buildActivity(PswLoginActivity.class).setup().get();
        type(a, R.id.et_phone, DEMO_PHONE);
        // The space breaks the 6-18 digits-or-letters rule, so the screen refuses the password
        // before any request, and the toast is already there on the next line.
        type(a, R.id.et_psw, "abc 12");
        click(a, R.id.tv_login);
        assertEquals("密码不合法，请输入6-18位数字或字母", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        type(a, R.id.et_psw, "abc12345");
        click(a, R.id.tv_login);
        waitUntil(a::isFinishing);
        next(a, MainActivity.class);
        assertEquals("demo", SpStore.instance.getUserInfo().username);
        // StreamHandler buffers its output, so it must be flushed before the captured text is
        // read.
        logHandler.flush();
        assertFalse(httpLog.toString().contains("abc12345"));
    }

    @Test
    public void forgottenPassword() {
        String phone = freshPhone();
        // Signing in creates the account for the fresh phone; signing out leaves the password
        // screens to act while logged out.
        signIn(phone);
        signOut();
        PswLoginActivity login = Robolectric.buildActivity(PswLoginActivity.class).setup().get();
        login.findViewById(R.id.tvForgotPassword).performClick();
        Intent toFind = next(login, PswFindActivity.class);
        // The same intent builds two screens: this one checks that the back link finishes and
        // returns to login, and the next one runs the flow.
        PswFindActivity back = Robolectric.buildActivity(PswFindActivity.class, toFind).setup().get();
        click(back, R.id.tvBackToLogin);
        assertTrue(back.isFinishing());
        next(back, PswLoginActivity.class);
        PswFindActivity find = Robolectric.buildActivity(PswFindActivity.class, toFind).setup().get();
        TextView getCode = find.findViewById(R.id.tv_get_verify_code);
        type(find, R.id.et_phone, phone);
        click(find, R.id.tv_get_verify_code);
        waitUntil(() -> "60s".contentEquals(getCode.getText()));
        type(find, R.id.et_verify_code, "0000000");
        click(find, R.id.tv_next_step);
        // toastShown waits because the wrong-code reply comes back asynchronously; no screen may
        // start.
        toastShown("验证码错误");
        assertNull(shadowOf(find).getNextStartedActivity());
        type(find, R.id.et_verify_code, server.lastCode(phone));
        click(find, R.id.tv_next_step);
        waitUntil(find::isFinishing);
        Intent next = next(find, PswResetActivity.class);
        // The reset screen receives the phone that was verified.
        assertEquals(phone, next.getStringExtra("phone"));

        PswResetActivity reset = Robolectric.buildActivity(PswResetActivity.class, next).setup().get();
        type(reset, R.id.et_new_psw, "Pilot7");
        // With a five-letter confirmation the reset button stays disabled; "Pilot8" enables it,
        // and the mismatch is only caught on click.
        type(reset, R.id.et_check_psw, "Pilot");
        assertFalse(reset.findViewById(R.id.tv_reset_psw).isEnabled());
        type(reset, R.id.et_check_psw, "Pilot8");
        click(reset, R.id.tv_reset_psw);
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        // A copy of the reset intent with its smscode overridden shows that the server, not the
        // screen, rejects a wrong code; the screen stays open.
        PswResetActivity stale = Robolectric.buildActivity(PswResetActivity.class, new Intent(next).putExtra("smscode", "0000000")).setup().get();
        type(stale, R.id.et_new_psw, "Pilot7");
        type(stale, R.id.et_check_psw, "Pilot7");
        click(stale, R.id.tv_reset_psw);
        toastShown("验证码错误");
        assertFalse(stale.isFinishing());
        // The first reset screen is still live, so matching its confirmation completes the reset
        // and leads back to login with the new password.
        type(reset, R.id.et_check_psw, "Pilot7");
        click(reset, R.id.tv_reset_psw);
        waitUntil(reset::isFinishing);
        PswLoginActivity relogin = Robolectric.buildActivity(PswLoginActivity.class,
                next(reset, PswLoginActivity.class)).setup().get();
        type(relogin, R.id.et_phone, phone);
        type(relogin, R.id.et_psw, "Pilot7");
        click(relogin, R.id.tv_login);
        waitUntil(relogin::isFinishing);
        next(relogin, MainActivity.class);
    }

    @Test
    public void passwordChange() {
        String phone = freshPhone();
        signIn(phone);
        // Sets a known old password through the API first: an SMS with the reset_password mode,
        // then updatePassword using the code the server issued.
        JsonObject sms = new JsonObject();
        sms.addProperty("phone", phone);
        sms.addProperty("smsmode", "reset_password");
        Api.INSTANCE.getService().sendSms(sms).blockingFirst();
        JsonObject set = new JsonObject();
        set.addProperty("phone", phone);
        set.addProperty("smscode", server.lastCode(phone));
        set.addProperty("password", "oldpass1");
        assertEquals(0, Api.INSTANCE.getService().updatePassword(set).blockingFirst().getCode());

        AccountInfoActivity account = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        account.findViewById(R.id.layout_to_change_psw).performClick();
        ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class,
                next(account, ChangePasswordActivity.class)).setup().get();
        type(a, R.id.et_old_password, "wrongpw1");
        type(a, R.id.et_new_password, "newpass1");
        click(a, R.id.tv_next_step);
        // A wrong old password is refused with a toast and the screen stays open for another try.
        toastShown("旧密码错误");
        assertFalse(a.isFinishing());
        type(a, R.id.et_old_password, "oldpass1");
        click(a, R.id.tv_next_step);
        waitUntil(a::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The new password is checked through the API login, independent of the UI.
        assertEquals(0, passwordLogin(phone, "newpass1"));
    }
}
