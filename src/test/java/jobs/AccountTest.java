/*
 * Walks the account row of the Mine tab on MainActivity. Signed out, the row leads to the
 * code-login screen. After signIn the same row leads to the account info screen, which is built
 * from the intent that was started. That screen shows the masked phone and the user id, and its
 * rows open the change-phone screen and the change-password screen, which gets the user name as an
 * extra.
 */
package jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.ui.login.ChangePasswordActivity;
import com.meltelix.platform.flyControl.ui.login.VerifyCodeLoginActivity;
import com.meltelix.platform.flyControl.ui.main.MainActivity;
import com.meltelix.platform.flyControl.ui.mine.AccountInfoActivity;
import com.meltelix.platform.flyControl.ui.mine.ChangePhoneActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.ServerTest;

public class AccountTest extends ServerTest {

    @Test
    public void account() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        main.findViewById(R.id.tv_account).performClick();
        next(main, VerifyCodeLoginActivity.class);

        // The MainActivity is not relaunched after signing in, so the second tap checks that the
        // same row now follows the new signed-in state.
        signIn(DEMO_PHONE);
        main.findViewById(R.id.tv_account).performClick();
        AccountInfoActivity a = Robolectric.buildActivity(AccountInfoActivity.class, next(main, AccountInfoActivity.class)).setup().get();
        assertEquals("138****0000", ((TextView) a.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("10001", ((TextView) a.findViewById(R.id.tv_id)).getText().toString());
        a.findViewById(R.id.ll_updateTel2).performClick();
        Robolectric.buildActivity(ChangePhoneActivity.class, next(a, ChangePhoneActivity.class)).setup();
        a.findViewById(R.id.layout_to_change_psw).performClick();
        Intent change = next(a, ChangePasswordActivity.class);
        assertEquals("demo", change.getStringExtra("username"));
    }
}
