/*
 * Checks the message tab of MainActivity against the server. Its news, policy and notice lists
 * show rows, and opening a notice marks it read and hides the unread dot. The dot follows approval
 * messages each time the screen resumes, and a signed-out user gets empty lists and no login
 * prompt. The last test covers how the detail screen labels its date. The helper list finds a
 * tab's RecyclerView by fragment tag, waits for the row count and forces a layout so row views
 * exist; text reads a row's TextView; dateLabel opens MsgDetailActivity with a date extra and
 * returns the label shown.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.ui.login.VerifyCodeLoginActivity;
import com.meltelix.platform.flyControl.ui.main.MainActivity;
import com.meltelix.platform.flyControl.ui.message.MsgDetailActivity;

import app.net.Api;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import testsupport.ServerTest;

public class MessageTest extends ServerTest {

    @Test
    public void listsOpenDetailMarkReadAndClearUnreadDot() {
        signIn("13900000016");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dot is already visible before the tab is opened, because the account starts with an
        // unread notice.
        waitUntil(() -> main.findViewById(R.id.msg_dot).getVisibility() == View.VISIBLE);  // the unread notice, before 消息 is opened
        main.findViewById(R.id.tab_msg).performClick();
        RecyclerView news = list(main, "news", 2);
        assertEquals("无人机安全飞行小贴士", text(news, 0, R.id.tv_title));
        assertEquals("城西运动公园适飞区开放", text(news, 1, R.id.tv_title));

        main.findViewById(R.id.tv_policy).performClick();
        RecyclerView policy = list(main, "policy", 2);
        assertEquals("限飞区飞行要求", text(policy, 0, R.id.tv_title));
        assertEquals("限飞区内飞行高度不得超过限高，并在限飞时间内完成。", text(policy, 0, R.id.tv_content));

        main.findViewById(R.id.tv_notice).performClick();
        RecyclerView notice = list(main, "notice", 1);
        assertEquals("通知公告", text(notice, 0, R.id.tv_title));
        // The dot stays until the unread notice row itself is clicked.
        assertEquals(View.VISIBLE, main.findViewById(R.id.msg_dot).getVisibility());
        notice.getChildAt(0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(MsgDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Clicking the row both hides the dot and marks the record read on the server, which the
        // direct listNews query confirms.
        waitUntil(() -> main.findViewById(R.id.msg_dot).getVisibility() == View.GONE);
        assertTrue(Api.INSTANCE.getService().listNews(Map.<String, Object>of("newsType", "notice")).blockingFirst().getData().getRecords().get(0).isRead());

        MsgDetailActivity page = Robolectric.buildActivity(MsgDetailActivity.class, detail).setup().get();
        assertEquals("系统维护通知", ((TextView) page.findViewById(R.id.tv_title1)).getText().toString());
        assertEquals("2024-05-13 08:00:00", ((TextView) page.findViewById(R.id.tv_date)).getText().toString());
    }

    @Test
    public void markFollowsTheUnreadApprovalMessagesEachTimeTheMainScreenShows() {
        signIn(DEMO_PHONE);
        Api.INSTANCE.getService().markNewsAsRead(Map.<String, Object>of("id", "40003")).blockingFirst();
        // A review with false and a reason should leave an unread approval message, which shows
        // the dot.
        server.reviewPlan(PlanTest.addPlan(24 * 60, 7), false, "空域调整");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> main.get().findViewById(R.id.msg_dot).getVisibility() == View.VISIBLE);
        Api.INSTANCE.getService().markApproveMessageRead(Map.<String, Object>of()).blockingFirst();
        // Pausing and resuming re-runs the unread check, so marking the approval messages read
        // must hide the dot without rebuilding the screen.
        main.pause().resume();
        waitUntil(() -> main.get().findViewById(R.id.msg_dot).getVisibility() == View.GONE);
    }

    @Test
    public void signedOutMessagesAskNothing() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_msg).performClick();
        // There is no event to wait for when nothing should happen, so every looper is idled 25
        // times with 20 ms sleeps, about half a second, to let any stray request land before the
        // empty list is asserted.
        for (int i = 0; i < 25; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
            Thread.sleep(20);
        }
        RecyclerView news = main.getSupportFragmentManager().findFragmentByTag("news").requireView().findViewById(R.id.info_listview);
        assertEquals(0, news.getAdapter().getItemCount());
        // Drains every started intent; none may be the login screen, and a null component is
        // mapped to "" so it cannot match.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(VerifyCodeLoginActivity.class.getName(), started.getComponent() == null ? "" : started.getComponent().getClassName());
        }
    }

    @Test
    public void detailDateIsTodayOrYesterdayElseAsGiven() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Builds local midnight of today; the labels switch at exact day boundaries.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long midnight = day.getTimeInMillis(), dayMillis = 24 * 60 * 60 * 1000L;
        // Today's midnight and 23:59:59 show as 今天 with hours and minutes only, so the seconds are
        // dropped.
        assertEquals("今天 00:00", dateLabel(format.format(midnight)));
        assertEquals("今天 23:59", dateLabel(format.format(midnight + dayMillis - 1000)));
        // Yesterday's midnight and the last second before today's midnight show as 昨天.
        assertEquals("昨天 00:00", dateLabel(format.format(midnight - dayMillis)));
        assertEquals("昨天 23:59", dateLabel(format.format(midnight - 1000)));
        // One second before yesterday, tomorrow's midnight and a string in another format are all
        // shown unchanged.
        for (String asGiven : new String[]{format.format(midnight - dayMillis - 1000), format.format(midnight + dayMillis), "2024/05/13"}) {
            assertEquals(asGiven, dateLabel(asGiven));
        }
    }

    static String dateLabel(String date) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MsgDetailActivity.class).putExtra("date", date);
        MsgDetailActivity page = Robolectric.buildActivity(MsgDetailActivity.class, intent).setup().get();
        return ((TextView) page.findViewById(R.id.tv_date)).getText().toString();
    }

    // The page's list once its rows are loaded and laid out.
    static RecyclerView list(MainActivity main, String tag, int rows) {
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag(tag).requireView().findViewById(R.id.info_listview);
        waitUntil(() -> list.getAdapter().getItemCount() == rows);
        // Measuring and laying out at a fixed 1080x1920 makes the RecyclerView create its row
        // views; getChildAt(row) in text then matches the adapter position only while the rows fit
        // from the top.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
