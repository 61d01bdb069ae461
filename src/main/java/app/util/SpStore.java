/*
 * Stores app settings and session data in the private SharedPreferences file fly_control_sp,
 * through one shared instance and one shared editor. The static initializer opens the file when
 * the class loads, so MyApplication's instance must already exist by then. Every setter writes
 * with apply, which updates the in-memory values at once and saves to disk asynchronously. LatLng
 * and UserInfo are kept as Gson JSON strings.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.amap.api.maps2d.model.LatLng;
import com.google.gson.Gson;
import com.meltelix.platform.flyControl.app.MyApplication;
import com.meltelix.platform.flyControl.net.bean.UserInfo;

public final class SpStore {
    public final boolean isCalendarEnabled() {
        // The key must keep this exact spelling, or values saved earlier are no longer found; a
        // missing value means enabled.
        return preferences.getBoolean("Calandar", true);
    }

    public final void setCalendarEnabled(boolean enabled) {
        editor.putBoolean("Calandar", enabled).apply();
    }

    public final String getDictData() {
        return preferences.getString("dictData", null);
    }

    public final void setDictData(String json) {
        editor.putString("dictData", json).apply();
    }

    public final LatLng getLatLng() {
        // When nothing is stored, Gson receives null and returns null.
        String jsonStr = preferences.getString("latLng", null);
        Gson gson = new Gson();
        return gson.fromJson(jsonStr, LatLng.class);
    }

    public final void setLatLng(LatLng latLng) {
        String value = new Gson().toJson(latLng);
        editor.putString("latLng", value).apply();
    }

    public final String getServiceTel() {
        return preferences.getString("serviceTel", null);
    }

    public final void setServiceTel(String serviceTel) {
        editor.putString("serviceTel", serviceTel).apply();
    }

    public final boolean isMsgPushEnabled() {
        return preferences.getBoolean("MSgPush", true);
    }

    public final void setMsgPushEnabled(boolean enabled) {
        editor.putBoolean("MSgPush", enabled).apply();
    }

    public final String getToken() {
        return preferences.getString("token", null);
    }

    public final void setToken(String token) {
        editor.putString("token", token).apply();
    }

    public final UserInfo getUserInfo() {
        UserInfo userInfo = null;
        String jsonStr = preferences.getString("userInfo", null);
        // Null and the empty string written by setUserInfo(null) both read as no user.
        if (!(jsonStr == null || jsonStr.length() == 0)) {
            Gson gson = new Gson();
            userInfo = gson.fromJson(jsonStr, UserInfo.class);
        }

        return userInfo;
    }

    public final void setUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            editor.putString("userInfo", new Gson().toJson(userInfo)).apply();
        } else {
            // An empty string, not removal of the key, marks the user as cleared; getUserInfo
            // treats it as absent.
            editor.putString("userInfo", "").apply();
        }
    }

    /**
     * Logged in means only a non-null, non-empty token; nothing here checks whether the token is
     * still accepted.
     */
    public final boolean isLoggedIn() {
        String token = getToken();
        return !(token == null || token.length() == 0);
    }

    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;
    public static final SpStore instance;

    static {
        instance = new SpStore();
        android.app.Application application = MyApplication.Companion.getInstance();
        preferences = application.getSharedPreferences("fly_control_sp", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }
}
