/*
 * Reads the app's versionName from the PackageManager, using the package name of the MyApplication
 * instance; any exception is printed and the method returns null.
 */
package app.util;

import android.content.pm.PackageManager;

import com.meltelix.platform.flyControl.app.MyApplication;

public final class AppVersionUtils {
    public static final String getVersionName() {
        try {
            android.app.Application instance = MyApplication.Companion.getInstance();
            return instance.getPackageManager().getPackageInfo(MyApplication.Companion.getInstance().getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
