/*
 * Drives the login screens under Robolectric against the server that ServerTest supplies. It
 * covers SMS login with its 60-second resend countdown and agreement checkbox, the links out of
 * the SMS screen, and trimming of phone and code before their length checks. It also covers
 * symbol-only text detection, and checks that a login-required request or an expired session opens
 * exactly one login screen. The static helpers freshPhone, type and click are imported by
 * PasswordTest. Each test builds its own activities, reads started intents from Robolectric
 * shadows, and uses the inherited waitUntil and next to wait for asynchronous work and to check
 * the screen started next.
 */
package jobs;

import static app.util.SymbolCharUtils.hasNonSymbolChars;
import static app.util.SymbolCharUtils.isSymbolCodePoint;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.ui.login.PswLoginActivity;
import com.meltelix.platform.flyControl.ui.mine.AircraftListActivity;
import com.meltelix.platform.flyControl.ui.login.TrimmedPairCombiner;
import com.meltelix.platform.flyControl.ui.login.VerifyCodeLoginActivity;
import com.meltelix.platform.flyControl.ui.login.WeiChatBindActivity;
import com.meltelix.platform.flyControl.ui.main.MainActivity;
import com.meltelix.platform.flyControl.ui.message.WebViewActivity;
import com.meltelix.platform.flyControl.ui.setting.SettingActivity;
import com.meltelix.platform.flyControl.widget.PhoneCodeView;

import app.util.SpStore;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.ServerTest;

public class LoginTest extends ServerTest {

    /**
     * Gives a likely-unused 11-digit number so the server sees a new account each run.
     */
    static String freshPhone() {
        // Takes the low seven digits of the microsecond clock, zero-padded after the fixed prefix:
        // nanoTime 123456789012345 gives 123456789012 micros, mod 10^7 is 6789012, so the phone is
        // 13916789012.
        return String.format("1391%07d", System.nanoTime() / 1000 % 10_000_000);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Fails the test when the view is disabled, so a step the screen's enable rules should block
     * is caught here rather than clicked through.
     */
    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("enabled", v.isEnabled());
        v.performClick();
    }

    @Test
    public void smsLogin() {
        String phone = freshPhone();
        VerifyCodeLoginActivity a = Robolectric.buildActivity(VerifyCodeLoginActivity.class).setup().get();
        TextView getCode = a.findViewById(R.id.tv_get_verify_code);
        // Ten digits is one short of a full phone, so get-code stays disabled until the full
        // number is typed.
        type(a, R.id.et_phone, phone.substring(0, 10));
        assertFalse(getCode.isEnabled());
        type(a, R.id.et_phone, phone);
        click(a, R.id.tv_get_verify_code);
        // The label turns to "60s" only after the send request returns, so the wait also waits for
        // the server.
        waitUntil(() -> "60s".contentEquals(getCode.getText()));
        assertEquals("获取验证码成功", ShadowToast.getTextOfLatestToast());
        // Retyping a valid phone during the countdown must not re-enable the button.
        type(a, R.id.et_phone, phone);
        assertFalse(getCode.isEnabled());
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // idleFor advances the main looper clock: after 59 of the 60 seconds the label reads "1s",
        // and one more second restores the original label and enables the button again.
        main.idleFor(Duration.ofSeconds(59));
        assertEquals("1s", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        main.idleFor(Duration.ofSeconds(1));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        type(a, R.id.et_verify_code, server.lastCode(phone));
        click(a, R.id.tv_login);
        // Without the agreement box checked, login is refused with a toast and no screen is
        // started.
        assertEquals("请先查看并同意《用户协议及隐私声明》", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        ((CheckBox) a.findViewById(R.id.cbx_agree_privacy_agreement)).setChecked(true);
        click(a, R.id.tv_login);
        // Login is asynchronous, so the test waits for the screen to finish before checking the
        // started MainActivity and the stored session.
        waitUntil(a::isFinishing);
        next(a, MainActivity.class);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(SpStore.instance.isLoggedIn());
        assertEquals(phone, SpStore.instance.getUserInfo().phone);
    }

    @Test
    public void smsLoginEntries() {
        VerifyCodeLoginActivity a = Robolectric.buildActivity(VerifyCodeLoginActivity.class).setup().get();
        // The agreement link opens WebViewActivity with a title and a URL built from the server's
        // base URL.
        a.findViewById(R.id.tv_agreement).performClick();
        Intent web = next(a, WebViewActivity.class);
        assertEquals("用户协议", web.getStringExtra("title"));
        assertEquals(server.baseUrl() + "agreements/privacy.html", web.getStringExtra("url"));
        a.findViewById(R.id.iv_login_wx).performClick();
        // The WeChat icon starts WeiChatBindActivity and finishes the SMS screen; the bind screen
        // is built from that started intent.
        WeiChatBindActivity wx = Robolectric.buildActivity(WeiChatBindActivity.class, next(a, WeiChatBindActivity.class)).setup().get();
        assertTrue(a.isFinishing());
        wx.findViewById(R.id.tv_back).performClick();
        assertTrue(wx.isFinishing());

        // A fresh screen is needed because a is already finishing.
        VerifyCodeLoginActivity b = Robolectric.buildActivity(VerifyCodeLoginActivity.class).setup().get();
        b.findViewById(R.id.tv_psw_login).performClick();
        next(b, PswLoginActivity.class);
        assertTrue(b.isFinishing());
    }

    @Test
    public void phoneAndCodeAreTrimmedBeforeLengthChecks() {
        // Leading and trailing spaces and tabs are dropped from both values before any length rule
        // sees them.
        assertArrayEquals(new String[]{"13800000000", "12"}, TrimmedPairCombiner.INSTANCE.apply(" 13800000000 ", "\t12 "));
        VerifyCodeLoginActivity a = Robolectric.buildActivity(VerifyCodeLoginActivity.class).setup().get();
        View getCode = a.findViewById(R.id.tv_get_verify_code), login = a.findViewById(R.id.tv_login);
        // The padded 11-digit phone counts as 11 after trimming, so get-code is enabled.
        type(a, R.id.et_phone, "  13800000000  ");
        assertTrue(getCode.isEnabled());
        // A whitespace-only code trims to empty and keeps login disabled; " 1 " trims to one
        // character, which is enough.
        type(a, R.id.et_verify_code, "   ");
        assertFalse(login.isEnabled());
        type(a, R.id.et_verify_code, " 1 ");
        assertTrue(login.isEnabled());
        // Twelve digits disables both buttons, which shows that login also depends on a valid
        // phone.
        type(a, R.id.et_phone, "138000000001");
        assertFalse(getCode.isEnabled());
        assertFalse(login.isEnabled());
        // PhoneCodeView must pass the standard padding attribute through: 8px gives a left padding
        // of 8.
        PhoneCodeView boxes = new PhoneCodeView(a, Robolectric.buildAttributeSet().addAttribute(android.R.attr.padding, "8px").build());
        assertEquals(8, boxes.getPaddingLeft());
    }

    @Test
    public void symbolOnlyTextIsToldApart() {
        // null and "" both count as having no non-symbol character.
        assertFalse(hasNonSymbolChars(null));
        assertFalse(hasNonSymbolChars(""));
        assertFalse(hasNonSymbolChars("é→\uE000"));
        assertTrue(hasNonSymbolChars("€"));
        assertTrue(hasNonSymbolChars("→A"));
        assertTrue(hasNonSymbolChars("登录"));
        // The emoji here are surrogate pairs, and the string is expected to count as symbol-only,
        // matching the 0x1F600 code point checked below.
        assertFalse(hasNonSymbolChars("😀🚀"));
        assertTrue(isSymbolCodePoint(0x1F600));
        assertFalse(isSymbolCodePoint('1'));
        assertFalse(isSymbolCodePoint(0x4E00));
    }

    /** Of the screens alive, only the one in front opens the login screen when it is asked for. */
    @Test
    public void loginRequiredOpensOneLoginScreen() {
        // SettingActivity is set up, then paused and stopped, so it stays alive but not in front;
        // MainActivity is the front screen whose account click, made while signed out, asks for
        // login.
        Robolectric.buildActivity(SettingActivity.class).setup().pause().stop();
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.tv_account).performClick();
        int logins = 0;
        // Drains every intent started through the application and counts those aimed at
        // VerifyCodeLoginActivity; a null component becomes the string "null" and never matches.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (VerifyCodeLoginActivity.class.getName().equals(String.valueOf(i.getComponent() == null ? null : i.getComponent().getClassName()))) logins++;
        assertEquals(1, logins);
    }

    @Test
    public void expiredSessionOpensLoginScreen() throws Exception {
        signIn(DEMO_PHONE);
        // After the tokens expire, AircraftListActivity's first request is expected to start the
        // login screen.
        server.expireTokens(DEMO_PHONE);
        Robolectric.buildActivity(AircraftListActivity.class).setup();
        // A one-element array lets the lambda keep the intent it polled, since
        // getNextStartedActivity removes it from the queue.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(VerifyCodeLoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue((next[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // However many screens ask, one login screen stays on top of one main screen.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The manifest launch modes are what keep the stack to one login screen: singleTop on the
        // login screen and singleTask on MainActivity.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, pm.getActivityInfo(next[0].getComponent(), 0).launchMode);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, pm.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class), 0).launchMode);
    }
}
