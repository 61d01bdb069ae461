/*
 * Reads the status bar height from the platform's resources by name.
 */
package app.util;

import android.content.Context;

public final class StatusBarUtils {
    /**
     * The system's status_bar_height dimen in pixels, or 0 when the system has none.
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when no such resource exists.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
