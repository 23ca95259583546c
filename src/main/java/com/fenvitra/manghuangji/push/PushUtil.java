/*
 * Schedules daily alarms for the push entries stored in SQLite and keeps a per-entry on/off string
 * in SharedPreferences. startPush reads the table, filters it by that string and sets one
 * repeating AlarmManager alarm per enabled entry. Each alarm has its own request code counted from
 * 0, and its PendingIntent starts AlarmService with the title and content. cancelAll rebuilds the
 * same PendingIntents from the stored string to remove them, so that string must still describe
 * the alarms that are set when it runs; setSwitchState relies on this by cancelling before it
 * saves. It also reports whether the app's process is in the foreground.
 */
package com.fenvitra.manghuangji.push;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class PushUtil
{
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";

    /**
     * Preferences file shared with ReadPushNotificationService, which writes the switch string and
     * the stored config version here.
     */
    protected static final String SP_NAME = "config";
    protected static final String SP_KEY_PUSH_SWITCH_STATE = "PushSwitchState";

    /**
     * One day in milliseconds, the repeat interval of every alarm.
     */
    private final static long DAY = 24 * 60 * 60 * 1000;

    // 得到一个启动AlarmService的PendingIntent
    private static PendingIntent getOperation(Context context, int requestCode, String title, String rst)
    {
        Intent intent = new Intent(context, AlarmService.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, rst);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code. Matching ignores extras, which is why cancelAll can pass null title and
        // content and still find the alarm.
        return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // 得到以SystemClock.elapsedRealtime为基准的第一次触发时间
    private static long getFirstTime(Context context, int hour, int minute)
    {
        // SystemClock.elapsedRealtime()是开机后经过的毫秒数
        // System.currentTimeMillis()以milliseconds计时的时间值，默认1970为0
        long nowTime = SystemClock.elapsedRealtime();
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Changing the zone after setting the instant keeps the instant and recomputes the fields,
        // so the hour and minute set below are read as GMT+8 whatever the device zone is.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // 定义触发推送的时间比如下午1点10分
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        long setTime = calendar.getTimeInMillis();
        if (now > setTime)
        { // 如果已经过了今天的触发时间，就改为明天的这个时间
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            setTime = calendar.getTimeInMillis();
        }
        // 起点就是开机到现在过去的时间nowTime加上从此刻到触发时间的间隔setTime-now
        // Moves the wall-clock gap onto the boot clock that the alarm type uses. At 12:00 GMT+8
        // with elapsedRealtime 1,000,000, a 13:10 push gives 1,000,000 + 4,200,000 = 5,200,000. An
        // 11:00 push moves to tomorrow, 23 hours ahead.
        return nowTime + (setTime - now);
    }

    // 开始推送
    public static void startPush(Context context)
    {
        // 先获得要推送内容列表，注意有可能报空
        List<PushNotification> lst = getEffectivePushList(context, getPushList(context));
        if (lst == null || lst.size() == 0)
        {
            return;
        }
        // Request codes follow list order among enabled entries only: with state "101", entries 0
        // and 2 get codes 0 and 1.
        int requestCode = 0;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (PushNotification pn : lst)
        {
            PendingIntent operation = getOperation(context, requestCode, pn.getTitle(), pn.getContent());
            
            // 每条推送用各自的requestCode，每天重复一次
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, getFirstTime(context, pn.getHour(), pn.getMinute()), DAY, operation);
            requestCode++;
        }
    }

    // 根据开关状态，得到相应推送内容列表
    private static List<PushNotification> getEffectivePushList(Context context, List<PushNotification> lst)
    {
        if (lst == null || lst.size() <= 0)
        {
            return null;
        }
        // 先拿到开关状态的数组
        char[] switchState = getSwitchState(context);
        // No stored state, or a state whose length differs from the list, means every entry is
        // treated as enabled.
        if (switchState == null || switchState.length == 0)
        {
            return lst;
        }
        else if (lst.size() != switchState.length)
        {
            return lst;
        }
        List<PushNotification> rlst = new ArrayList<PushNotification>();
        // Example: three entries and state "101" keep entries 0 and 2; any character other than
        // '1' counts as off.
        for (int i = 0; i < switchState.length; ++i)
        {
            if (switchState[i] == '1')
            {
                rlst.add(lst.get(i));
            }
        }
        return rlst;
    }

    // 得到开关状态，注意可能返回null
    protected static char[] getSwitchState(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String str = preferences.getString(SP_KEY_PUSH_SWITCH_STATE, "");

        // An empty stored string is reported as null, so callers treat it the same as a state that
        // was never set.
        if (TextUtils.isEmpty(str))
        {
            return null;
        }

        return str.toCharArray();
    }

    // 设置开关状态
    public static void setSwitchState(Context context, String switchInfo)
    {
        if (TextUtils.isEmpty(switchInfo))
        {
            return;
        }

        cancelAll(context);//先按旧状态取消，再保存新状态后重启

        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so startPush below reads the new state.
        preferences.edit().putString(SP_KEY_PUSH_SWITCH_STATE, switchInfo).commit();
        
        startPush(context);
    }

    // 取消所有闹钟
    public static void cancelAll(Context context)
    {
        char[] switchInfo = getSwitchState(context);
        if (switchInfo == null || switchInfo.length == 0)
        {
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int requestCode = 0;
        // Counts only '1' characters, giving codes 0, 1, ... in the same order startPush assigned
        // them when the state matched the list length.
        for (int i = 0; i < switchInfo.length; ++i)
        {
            if (switchInfo[i] == '1')
            {
                PendingIntent operation = getOperation(context, requestCode, null, null);
                alarmManager.cancel(operation);
                requestCode++;
            }
        }
    }
  
    private static List<PushNotification> getPushList(Context context)
    {
        PushNotificationOpenHelper pnoh = new PushNotificationOpenHelper(context);
        SQLiteDatabase db = pnoh.getReadableDatabase();
        // With no selection or orderBy, rows come back in whatever order SQLite returns them.
        // Positions in the switch string and in the title array are matched against this order.
        Cursor rc = db.query(PushNotificationOpenHelper.PUSH_NOTIFICATION_TABLE_NAME, new String[]
        {
                PushNotificationOpenHelper.COLUMN_NAME_HOUR, PushNotificationOpenHelper.COLUMN_NAME_MINUTE, PushNotificationOpenHelper.COLUMN_NAME_TITLE,
                PushNotificationOpenHelper.COLUMN_NAME_CONTENT
        }, null, null, null, null, null, null);
        // An empty table yields null, not an empty list; both branches close the cursor and the
        // database.
        if (rc.getCount() > 0 && rc.moveToFirst())
        {
            List<PushNotification> lst = new ArrayList<PushNotification>(3);
            do
            {
                int hour = rc.getInt(rc.getColumnIndex(PushNotificationOpenHelper.COLUMN_NAME_HOUR));
                int minute = rc.getInt(rc.getColumnIndex(PushNotificationOpenHelper.COLUMN_NAME_MINUTE));
                String title = rc.getString(rc.getColumnIndex(PushNotificationOpenHelper.COLUMN_NAME_TITLE));
                String content = rc.getString(rc.getColumnIndex(PushNotificationOpenHelper.COLUMN_NAME_CONTENT));
                lst.add(new PushNotification(hour, minute, title, content));
            } while (rc.moveToNext());
            rc.close();
            db.close();

            return lst;
        }
        else
        {
            rc.close();
            db.close();
            return null;
        }
    }

    /**
     * Titles come back in the same order as getPushList, so title i pairs with switch character i.
     */
    protected static String[] getPushTitles(Context context)
    {
        List<PushNotification> lst = getPushList(context);
        if (lst == null || lst.size() == 0)
        {
            return null;
        }

        int size = lst.size();
        String[] titles = new String[size];
        for (int i = 0; i < size; ++i)
        {
            PushNotification pushNotification = lst.get(i);
            if (pushNotification != null)
            {
                titles[i] = pushNotification.getTitle();
            }
        }

        return titles;
    }
    
    // 通过包名判断应用程序是否在前台
    public static boolean isApplicationShowing(String packageName, Context context)
    {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // getRunningAppProcesses may return null, which is treated here as not showing.
        List<RunningAppProcessInfo> mAppProcessInfo = mActivityManager.getRunningAppProcesses();
        if (mAppProcessInfo == null)
        {
            return false;
        }
        Iterator<RunningAppProcessInfo> iterator = mAppProcessInfo.iterator();
        RunningAppProcessInfo indexProcess = null;
        while (iterator.hasNext())
        {
            indexProcess = iterator.next();
            // Only the first process whose name equals the package is checked; any importance
            // other than foreground or visible ends the search with false.
            if (indexProcess.processName.equals(packageName))
            {
                int nowImportance = indexProcess.importance;
                if (nowImportance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND || nowImportance == RunningAppProcessInfo.IMPORTANCE_VISIBLE)
                {
                    return true;
                }
                else
                {
                    break;
                }
            }
        }
        return false;
    }
}
