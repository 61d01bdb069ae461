/*
 * Adds reminder events to the device calendar through the calendar content provider.
 * addReminderEvent first gets a calendar id from getOrCreateCalendarId. That method queries the
 * calendars table and, when the table is empty, inserts a calendar as a sync adapter through
 * createCalendar and then queries again. addReminderEvent then skips any title already present
 * among the events, inserts a ten-minute event and attaches one alert reminder to the new event
 * id. The static URI strings and account fields are shared by all methods.
 */
package app.calendar;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarHelper {
    /**
     * The three URI strings point at the calendars, events and reminders tables of the calendar
     * provider. They are public and non-final, so every method reads whatever value they hold at
     * call time.
     */
    public static String calendarsUri = "content://com.android.calendar/calendars";//日历账户的Uri
    public static String eventsUri = "content://com.android.calendar/events";//日历事件的Uri
    public static String remindersUri = "content://com.android.calendar/reminders";//日历提醒的Uri
    /**
     * The name, account name, account type and display name describe the calendar that
     * createCalendar inserts. accountName is also used as the owner account and as a URI
     * parameter.
     */
    public static String calendarName = "flyControl";//日历账户的名字
    public static String accountName = "com.android.flyControl";//账户的名字
    public static String accountType = "com.android.flyControl";//账户的类型
    public static String calendarDisplayName = "flyControl";//日历账户的登录的名字

    /**
     * Inserts one visible, blue, owner-access calendar in the device's default time zone and
     * returns its row id, or -1 when the provider returns no URI. It does not check whether such a
     * calendar already exists, so callers query first, as getOrCreateCalendarId does.
     */
    public static long createCalendar(Context context) {

        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, calendarName);
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountType);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendarDisplayName);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountName);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);
        Uri calendarUri = Uri.parse(calendarsUri);
        // The provider accepts inserts into the calendars table only from sync adapters. So the
        // URI carries caller-is-syncadapter plus the account name and type that the new row
        // belongs to.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType)
                .build();
        Uri result = context.getContentResolver().insert(calendarUri, value);
        return result == null ? -1 : ContentUris.parseId(result);
    }


    /**
     * 添加提醒事件
     *
     * @param context
     * @param title      事件标题
     * @param address    事件内容
     * @param timeMillis 提醒时间的毫秒
     * @param timeLength 提前多少天提醒
     */
    public static void addReminderEvent(Context context, String title, String address, long timeMillis, int timeLength) {
        // Each guard returns silently. A null context, no calendar id, or an existing event with
        // the same title leaves the calendar unchanged, and the caller gets no signal of which
        // case happened.
        if (context == null) {
            return;
        }

        int calendarId = getOrCreateCalendarId(context);
        if (calendarId < 0) {
            return;
        }

        if (hasEventWithTitle(context, title)) {
            return;
        }
        //add event

        Calendar mCalendar = Calendar.getInstance();

        mCalendar.setTimeInMillis(timeMillis);
        // Passing through Calendar returns timeMillis unchanged. The event lasts ten minutes,
        // since 1000 * 10 * 60 = 600000 ms, so a start of 1,000,000 gives an end of 1,600,000.
        long start = mCalendar.getTime().getTime();
        long end = start + 1000 * 10 * 60;
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.TITLE, title);

        event.put(CalendarContract.Events.DESCRIPTION, address);
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.DTSTART, start);
        event.put(CalendarContract.Events.DTEND, end);
        event.put(CalendarContract.Events.HAS_ALARM, 1);//表示是否有提醒时间
        // The event time zone is fixed to Asia/Shanghai, not the device zone. DTSTART and DTEND
        // stay absolute millisecond instants either way.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");
        //insert into event table
        Uri newEvent = context.getContentResolver().insert(Uri.parse(eventsUri), event);
        // Without an event URI there is no id to attach a reminder to, so the method stops here.
        if (newEvent == null) {
            return;
        }
        //insert into remind table
        //设置提醒
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent));
        // timeLength counts days, and MINUTES is minutes before the start. A timeLength of 1 gives
        // 1 * 24 * 60 = 1440, an alert one day ahead, and 0 alerts at the start time.
        values.put(CalendarContract.Reminders.MINUTES, timeLength * 24 * 60);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        Uri uri = context.getContentResolver().insert(Uri.parse(remindersUri), values);
        // A failed reminder insert does not remove the event, which stays without its reminder.
        if (uri == null) {
            return;
        }
    }


    /**
     * Returns a calendar id, creating the calendar only when the first query finds none. It
     * returns -1 when creation fails, and otherwise the result of a second query, which can still
     * be -1.
     */
    public static int getOrCreateCalendarId(Context context) {
        int calendarId = queryCalendarId(context);
        if (calendarId >= 0) {
            //直接返回日历ID
            return calendarId;
        }
        //获取失败则创建日历账户
        long id = createCalendar(context);
        if (id < 0) {
            return -1;
        }

        // The id is read back through the query instead of taken from createCalendar's long
        // result, so it is returned as an int.
        return queryCalendarId(context);

    }

    //查询返回日历id
    public static int queryCalendarId(Context context) {
        Cursor userCursor = context.getContentResolver().query(Uri.parse(calendarsUri), null, null, null, null);
        if (userCursor == null) {
            if (userCursor != null) {
                userCursor.close();
            }
            return -1;
        }
        try {
            int count = userCursor.getCount();
            //存在现有账户，取第一个账户的id返回
            if (count > 0) {
                userCursor.moveToFirst();
                return userCursor.getInt(userCursor.getColumnIndex(CalendarContract.Calendars._ID));
            } else {
                return -1;
            }
        } finally {
            if (userCursor != null) {
                userCursor.close();
            }
        }
    }


    /**
     * 检查是否已经添加了日程
     *
     * @param context 上下文
     * @param title   事件类型（即标题名字）
     * @return 是否已经添加了日程
     */
    public static boolean hasEventWithTitle(Context context, String title) {
        if (context == null) {
            return false;
        }
        Cursor eventCursor = context.getContentResolver().query(Uri.parse(eventsUri), null, null, null, null);
        if (eventCursor == null) {
            if (eventCursor != null) {
                eventCursor.close();
            }
            return false;
        }
        try {
            if (eventCursor.getCount() > 0) {
                eventCursor.moveToFirst();
                while (!eventCursor.isAfterLast()) {

                    String eventTitle = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.TITLE));
                    //将已经添加的日程安排的数据取出进行比较，如果存在则返回true
                    if (!TextUtils.isEmpty(title) && title.equals(eventTitle)) {
                        return true;
                    }
                    eventCursor.moveToNext();
                }
            }
            return false;
        } finally {
            if (eventCursor != null) {
                eventCursor.close();
            }
        }
    }

}
