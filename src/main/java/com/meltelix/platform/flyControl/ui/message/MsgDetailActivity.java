/*
 * Shows one message: a title, a send time and a body in a WebView, all read from launch extras.
 * The static start helper stores the four extras under the same keys that initData reads back.
 * initData shows the time as "今天 HH:mm" or "昨天 HH:mm" when it falls today or yesterday. Both
 * isToday and isYesterday measure from the local midnight that getTodayStartMillis computes.
 */
package com.meltelix.platform.flyControl.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.meltelix.platform.flyControl.R;

import app.ui.base.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 消息详情
 */
public class MsgDetailActivity extends BaseActivity {
    /**
     * Any argument may be null: initData skips an empty title or date, and uses content only when
     * url is empty.
     */
    public static void start(Activity activity, String title, String url, String content, String date) {
        Intent intent = new Intent(activity, MsgDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("content", content);
        intent.putExtra("date", date);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_msg_detail;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        TextView titleTextView = findViewById(R.id.tv_title1);
        String titleText = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(titleText)) {
            titleTextView.setText(titleText);
        }
        TextView dateTextView = findViewById(R.id.tv_date);
        String dateTime = getIntent().getStringExtra("date");
        if (!TextUtils.isEmpty(dateTime)) {
            Date date = null;
            // The extra must match yyyy-MM-dd HH:mm:ss in the default time zone; if parsing fails,
            // date stays null and the raw string is shown unchanged.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                date = format.parse(dateTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                long timeMillis = date.getTime();
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                String timeStr = timeFormat.format(timeMillis);
                // Example: a parsed time of 09:05 this morning shows "今天 09:05", one from the
                // previous day shows "昨天 09:05", and anything older keeps the full original
                // string.
                dateTime = isToday(timeMillis) ? ("今天 " + timeStr) : isYesterday(timeMillis) ? ("昨天 " + timeStr) :
                        dateTime;
            }
            dateTextView.setText(dateTime);
        }
        String content = getIntent().getStringExtra("content");
        String url = getIntent().getStringExtra("url");


        WebView webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);//不支持缩放，隐藏放大缩小的按钮
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);//隐藏放大缩小的按钮
        // Returning true after loading the link in the same view keeps navigation inside this
        // WebView instead of passing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // A non-empty url wins, content is rendered as inline HTML only when url is empty, and
        // with both empty the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else if (!TextUtils.isEmpty(content)) {
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }

    /*
     * 获取今天的开始时间毫秒数
     */
    public static long getTodayStartMillis() {
        // Calendar.getInstance uses the default time zone, so the four set calls produce local
        // midnight of the current day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 判断时间是否在今天以内
     */
    public static boolean isToday(long timeMillis) {
        long todayStartMillis = getTodayStartMillis();
        // Half-open window from midnight up to midnight plus 86,400,000 ms; the L suffix makes the
        // multiplication long arithmetic.
        return timeMillis >= todayStartMillis && timeMillis < todayStartMillis + 24 * 60 * 60 * 1000L;
    }

    /**
     * 判断时间是否在昨天以内
     */
    public static boolean isYesterday(long timeMillis) {
        long todayStartMillis = getTodayStartMillis();
        // The 24 hours ending just before today's midnight, so no time can count as both today and
        // yesterday.
        return timeMillis >= todayStartMillis - 24 * 60 * 60 * 1000L && timeMillis < todayStartMillis;
    }
}
