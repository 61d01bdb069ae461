/*
 * Caches the default display's density and its real pixel size, split into short and long side, in
 * static fields that only initScreenSize fills. dpToPx and getScreenShortSide read those fields,
 * so both return 0 until initScreenSize has run.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 获取屏幕相关信息的工具类
 *
 * 屏幕相关信息统一在 {@link #initScreenSize(Context)} 计算
 */
public class DisplayUtils {
    //获取手机屏幕的显示密度
    public static float density; // 屏幕密度
    public static int screenLongSide;
    public static int screenShortSide;

    /**
     * Rounds density times dp to the nearest pixel, e.g. density 2.75 and 10 dp give 27.5, rounded
     * to 28.
     */
    public static int dpToPx(float dp) {
        return Math.round(density * dp);
    }

    /**
     * 获取屏幕 短边 的宽度,不管横竖屏判断宽高,小值为宽,大值为高
     */
    public static int getScreenShortSide() {
        return screenShortSide;
    }

    /**
     * 计算屏幕信息、dp px 转换
     */
    public static void initScreenSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // Density is read here, before the same metrics object is reused below for the real
        // display size.
        DisplayUtils.density = metrics.density;

        Display display = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(metrics);
        } else {
            display.getMetrics(metrics);
        }
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;
        if (w >= h) {
            screenShortSide = h;
            screenLongSide = w;
        } else {
            screenShortSide = w;
            screenLongSide = h;
        }
    }

}
