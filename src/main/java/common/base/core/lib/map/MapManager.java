/*
 * Gives the location SDK its privacy consent through one shared instance.
 */
package common.base.core.lib.map;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;

public final class MapManager {
    public static final MapManager INSTANCE = new MapManager();

    /**
     * The location SDK refuses to create a client until both privacy calls have run. The map SDK
     * has no such calls.
     */
    public final void init(Context context) {
        // Call this before the first AMapLocationClient is built.
        AMapLocationClient.updatePrivacyShow(context, true, true);
        AMapLocationClient.updatePrivacyAgree(context, true);
    }
}
