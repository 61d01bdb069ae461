/*
 * Starts WebViewActivity from the given activity, loading the agreements page under Api.BASE_URL
 * with a fixed title.
 */
package app.util;

import app.net.Api;
import android.app.Activity;

import com.meltelix.platform.flyControl.ui.message.WebViewActivity;

public final class AgreementLauncher {

    public static final void openUserAgreement(Activity parentActivity){
        WebViewActivity.start(parentActivity, "用户协议", Api.BASE_URL + "agreements/privacy.html",null);
    }


}
