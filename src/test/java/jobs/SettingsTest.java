/*
 * Walks the mine tab and the settings screens: certificate access before and after sign-in, record
 * tabs, the about page, the push and calendar switches stored in SpStore, the store entry and the
 * logout confirmation. Each screen is opened by taking the intent its caller started and building
 * the target activity from that intent. The @After step switches both settings back on, because
 * one test turns them off.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.ui.login.VerifyCodeLoginActivity;
import com.meltelix.platform.flyControl.ui.main.MainActivity;
import com.meltelix.platform.flyControl.ui.mine.CertificateActivity;
import com.meltelix.platform.flyControl.ui.record.MyRecordActivity;
import com.meltelix.platform.flyControl.ui.setting.AboutActivity;
import com.meltelix.platform.flyControl.ui.setting.CalendarSettingActtivity;
import com.meltelix.platform.flyControl.ui.setting.MessageSettingActivity;
import com.meltelix.platform.flyControl.ui.setting.SettingActivity;

import app.util.SpStore;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.ServerTest;

public class SettingsTest extends ServerTest {

    @After
    public void restoreSwitches() {
        // Both switches are restored even if the test fails, so later tests start with them
        // enabled.
        SpStore.instance.setMsgPushEnabled(true);
        SpStore.instance.setCalendarEnabled(true);
    }

    @Test
    public void certificateNeedsSignInThenShowsThePilotWithMaskedId() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        // Before sign-in, tapping the certificate entry leads to the verify-code login instead.
        main.findViewById(R.id.tv_certificate).performClick();
        next(main, VerifyCodeLoginActivity.class);

        signIn(DEMO_PHONE);
        main.findViewById(R.id.tv_certificate).performClick();
        CertificateActivity activity = Robolectric.buildActivity(CertificateActivity.class, next(main, CertificateActivity.class)).setup().get();
        // The certificate loads asynchronously, so the name field is polled before the other
        // fields are checked.
        waitUntil(() -> text(activity, R.id.tv_name).length() > 0);
        assertEquals("张演示", text(activity, R.id.tv_name));
        // The ID number is shown with its middle digits masked.
        assertEquals("330106****11", text(activity, R.id.tv_id));
        assertEquals("UAV-2020-0001", text(activity, R.id.tv_approval_certificate));
        assertEquals("示例航拍工作室", text(activity, R.id.tv_company));
    }

    @Test
    public void recordsListWithSelectableTabs() {
        signIn(DEMO_PHONE);
        MyRecordActivity activity = Robolectric.buildActivity(MyRecordActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rc_view_01);
        assertEquals(6, list.getAdapter().getItemCount());
        // Selecting tab 3 bolds its title and shows its icon, while tab 1 reverts to normal with
        // its icon hidden.
        activity.findViewById(R.id.tab_03).performClick();
        assertEquals(Typeface.BOLD, ((TextView) activity.findViewById(R.id.tv_03)).getTypeface().getStyle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.icon_03).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.icon_01).getVisibility());
        assertEquals(Typeface.NORMAL, ((TextView) activity.findViewById(R.id.tv_01)).getTypeface().getStyle());
    }

    @Test
    public void recordsWithoutStoredUserAskNothing() {
        MyRecordActivity activity = Robolectric.buildActivity(MyRecordActivity.class).setup().get();
        // With no stored user, no view model is created, yet the list still holds six items.
        assertNull(activity.brateRixViewModel);
        assertEquals(6, ((RecyclerView) activity.findViewById(R.id.rc_view_01)).getAdapter().getItemCount());
    }

    @Test
    public void settingsAboutSwitchesAndLogout() {
        signIn(DEMO_PHONE);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.about_item).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next(settings, AboutActivity.class)).setup().get();
        assertEquals("v1.0.0", text(about, R.id.version_name_view));

        settings.findViewById(R.id.message_setting_item).performClick();
        MessageSettingActivity push = Robolectric.buildActivity(MessageSettingActivity.class, next(settings, MessageSettingActivity.class)).setup().get();
        CheckBox pushBox = push.findViewById(R.id.checkbox);
        assertTrue(pushBox.isChecked());
        // One tap unchecks push, and the setting is written to SpStore at once.
        pushBox.performClick();
        assertFalse(SpStore.instance.isMsgPushEnabled());

        settings.findViewById(R.id.calendar_setting_item).performClick();
        Intent calendarIntent = next(settings, CalendarSettingActtivity.class);
        // The permission is granted after the intent is captured but before the activity is built,
        // so the activity starts with calendar access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        CalendarSettingActtivity calendar = Robolectric.buildActivity(CalendarSettingActtivity.class, calendarIntent).setup().get();
        CheckBox calendarBox = calendar.findViewById(R.id.checkbox);
        // Two taps switch the calendar setting off and back on, checked after each tap.
        calendarBox.performClick();
        assertFalse(SpStore.instance.isCalendarEnabled());
        calendarBox.performClick();
        assertTrue(SpStore.instance.isCalendarEnabled());

        settings.findViewById(R.id.store_item).performClick();
        assertEquals("暂未进入商店", ShadowToast.getTextOfLatestToast());

        // Cancelling the logout question keeps the session.
        settings.findViewById(R.id.logout_item).performClick();
        // Cancelling closes the dialog asynchronously, so its removal is polled before the session
        // is checked.
        confirmDialog(settings).requireView().findViewById(R.id.tv_cancel).performClick();
        waitUntil(() -> confirmDialog(settings) == null);
        assertTrue(SpStore.instance.isLoggedIn());

        settings.findViewById(R.id.logout_item).performClick();
        // Confirming clears the login and the stored user, starts the login screen and finishes
        // the settings screen.
        confirmDialog(settings).requireView().findViewById(R.id.tv_ensure).performClick();
        assertFalse(SpStore.instance.isLoggedIn());
        assertNull(SpStore.instance.getUserInfo());
        next(settings, VerifyCodeLoginActivity.class);
        assertTrue(settings.isFinishing());
    }

    static DialogFragment confirmDialog(SettingActivity activity) {
        // Pending transactions are run first, so a dialog shown just before is in the list. The
        // first added DialogFragment is returned, or null if none.
        activity.getSupportFragmentManager().executePendingTransactions();
        return (DialogFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogFragment && f.isAdded()).findFirst().orElse(null);
    }

    static String text(Activity activity, int id) {
        // The cast fails if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
