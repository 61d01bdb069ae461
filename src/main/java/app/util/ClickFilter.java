package app.util;

import android.view.View;

public class ClickFilter {
    public static long lastClickId = -1;
    public static long lastClickTime = -1;

    // Rejects a click on the same id that follows the previous one within 400 ms.
    public static boolean isClickAllowed(long idToClick) {
        long clickTime = System.currentTimeMillis();
        if (idToClick == lastClickId && clickTime - lastClickTime < 400) {
            return false;
        }
        // State is shared across all views, and only an accepted click moves the 400 ms window.
        lastClickId = idToClick;
        lastClickTime = clickTime;
        return true;
    }

    public static boolean isViewClickAllowed(View view) {
        return isClickAllowed(view.getId());
    }
}
