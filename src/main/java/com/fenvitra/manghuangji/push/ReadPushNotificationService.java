/*
 * Loads push definitions from an XML file in the app's external storage folder, on an
 * IntentService worker thread. When the file's version is newer than the one stored in
 * preferences, it replaces the SQLite table with the file's entries and resets every switch to on.
 * Whether or not anything changed, it then reschedules the alarms through PushUtil and hands the
 * titles and switch string to the native library. parseXml fills the pushList and version fields
 * that saveToDB and the later steps read, so it must run first within each intent.
 */
package com.fenvitra.manghuangji.push;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.cs.lib.CrazySpriteLib;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ReadPushNotificationService extends IntentService
{
    /**
     * Key of the last applied config version in PushUtil's preferences; reads as -1 when nothing
     * has been applied.
     */
    private static final String SP_KEY_PUSH_NOTIFICATION_VERSION = "PushNotificationVersion";
    private List<PushNotification> pushList;
    /**
     * Stays -1 if the file has no version element, and saveToDB stores whatever value it holds.
     */
    private int version = -1;
    
    public ReadPushNotificationService()
    {
        this("ReadPushTimeService");
    }

    public ReadPushNotificationService(String name)
    {
        super(name);
    }

    protected void onHandleIntent(Intent intent)
    {
        // 该方法会在子线程中回调，因此该方法中可以执行耗时操作
        // 解析XML，只有拿到比本地更新的版本时才更新数据库
        if (parseXml())
        {
            // Cancelling must come before saveToDB and initPushSwitchState, because cancelAll
            // derives its request codes from the old switch string.
            PushUtil.cancelAll(this);// 将已经有的推送关闭
            saveToDB(pushList);
            // 按新列表的长度初始化开关状态
            if (pushList != null)
            {
                initPushSwitchState(pushList.size());
            }
        }
        // 无论是否有更新，都启动一下闹钟
        PushUtil.startPush(this);
        // 到这里肯定已经是最新状态了,所以setPushSwitchInfo里取出的也是最新的
        setPushSwitchInfo(PushUtil.getPushTitles(this), PushUtil.getSwitchState(this));
    }

    private void setPushSwitchInfo(String[] pushTitles, char[] switchState)
    {
        if (pushTitles == null || pushTitles.length == 0)
        {
            return;
        }
        String switchInfo = null;
        if (switchState == null || switchState.length == 0)
        {// 如果取不到开关状态，那么就全开，否则就使用之前的状态
            // Example: three titles and no stored state give "111", so every push shows as on.
            switchState = new char[pushTitles.length];
            for (int i = 0; i < pushTitles.length; ++i)
            {
                switchState[i] = '1';
            }
        }
        // A stored string is passed on as it is, even if its length differs from the number of
        // titles.
        switchInfo = new String(switchState);

        CrazySpriteLib.nativeSetPushSwitchInfo(pushTitles, switchInfo);// 把推送标题和开关状态传给native层
    }

    private void initPushSwitchState(int size)
    {
        SharedPreferences pushSettingPreferences = getSharedPreferences(PushUtil.SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pushSettingPreferences.edit();
        // Size 0 stores an empty string, which getSwitchState reports as null.
        if(size == 0)
        {
            editor.putString(PushUtil.SP_KEY_PUSH_SWITCH_STATE, "").commit();
            return;
        }
        char[] switchState = new char[size];
        for (int i = 0; i < size; ++i)
        {
            switchState[i] = '1';
        }
        editor.putString(PushUtil.SP_KEY_PUSH_SWITCH_STATE, new String(switchState)).commit();
    }

    private void saveToDB(List<PushNotification> lst)
    {
        PushNotificationOpenHelper pnoh = new PushNotificationOpenHelper(this);
        SQLiteDatabase db = pnoh.getWritableDatabase();
        // All existing rows are deleted before inserting, so the table holds only the new file's
        // entries.
        db.execSQL("DELETE FROM " + PushNotificationOpenHelper.PUSH_NOTIFICATION_TABLE_NAME);// 先清空旧的推送数据
        SharedPreferences sp = getSharedPreferences(PushUtil.SP_NAME, Context.MODE_PRIVATE);
        
        // 列表为空时也记录新的版本号
        if ((lst == null || lst.size() == 0))
        {
            db.close();
            // The version is stored even for an empty list, so an emptied file is not applied
            // again until its version rises.
            sp.edit().putInt(SP_KEY_PUSH_NOTIFICATION_VERSION, version).commit();
            return;
        }

        for (PushNotification pn : lst)
        {
            ContentValues values = new ContentValues();
            values.put(PushNotificationOpenHelper.COLUMN_NAME_HOUR, pn.getHour());
            values.put(PushNotificationOpenHelper.COLUMN_NAME_MINUTE, pn.getMinute());
            values.put(PushNotificationOpenHelper.COLUMN_NAME_TITLE, pn.getTitle());
            values.put(PushNotificationOpenHelper.COLUMN_NAME_CONTENT, pn.getContent());
            db.insert(PushNotificationOpenHelper.PUSH_NOTIFICATION_TABLE_NAME, null, values);
        }
        db.close();
        
       sp.edit().putInt(SP_KEY_PUSH_NOTIFICATION_VERSION, version).commit();
    }

    private boolean parseXml()
    {
        // checking if external storage is available for read
        if (!isExternalStorageReadable())
        {
            return false;
        }

        FileInputStream is = null;
        try
        {

            String base_path = Environment.getExternalStorageDirectory().getAbsolutePath();
            // 数据从应用外部存储目录下CrazySprite/Media中的gameconfig.xml加载
            String path = base_path + File.separator + "Android" + File.separator + "data" + File.separator + getPackageName() + File.separator + "CrazySprite"
                    + File.separator + "Media" + File.separator + "gameconfig.xml";

            is = new FileInputStream(path);

            // 实例化一个新的XmlPullParserFactory实例。
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            // Passing the encoding makes the parser decode the stream as UTF-8 rather than detect
            // it.
            xpp.setInput(is, "utf-8"); // 编码必须和XML文件保持一致

            // A new list is created only after the file opens, so a missing file leaves pushList
            // as it was and parseXml returns false.
            pushList = new ArrayList<PushNotification>(3);

            // 定义变量用于存储解析结果
            String content = null;
            String title = null;
            // These values are not reset after each entry, so an entry missing a field inherits it
            // from the one before; an entry with no earlier value gets -1 or null.
            int hour = -1;
            int minute = -1;

            int eventType = xpp.getEventType(); // 获取类型，文档开始事件，文档结束事件，标签元素开始事件，结束事件
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                // 循环条件为不是文档结束事件
                String nodeName = null;
                if (eventType == XmlPullParser.START_TAG)
                {
                    // 元素开始事件
                        nodeName = xpp.getName();
                    // 得到当前节点名字
                    if (nodeName.equals(SP_KEY_PUSH_NOTIFICATION_VERSION))
                    {
                        // 下一个Text节点，返回String，记录版本号，如果不比本地的新,不再读取文件
                        this.version = Integer.parseInt(xpp.nextText());
                        int oldVersion = getSharedPreferences(PushUtil.SP_NAME, Context.MODE_PRIVATE).getInt(SP_KEY_PUSH_NOTIFICATION_VERSION, -1);
                        // Returning false here skips the database update, but the caller still
                        // reschedules alarms from the current table.
                        if(version <= oldVersion) {
                            return false;
                        }
                    }
                    else if(nodeName.equals(PushNotificationOpenHelper.COLUMN_NAME_HOUR)) {
                        hour = Integer.parseInt(xpp.nextText());
                    }
                    else if(nodeName.equals(PushNotificationOpenHelper.COLUMN_NAME_MINUTE)) {
                        minute = Integer.parseInt(xpp.nextText());
                    }
                    else if(nodeName.equals(PushNotificationOpenHelper.COLUMN_NAME_TITLE)) {
                        title = xpp.nextText();
                    }
                    else if(nodeName.equals(PushNotificationOpenHelper.COLUMN_NAME_CONTENT)) {
                        content = xpp.nextText();
                    }
                }
                else if (eventType == XmlPullParser.END_TAG)
                {
                    nodeName = xpp.getName();
                    // Entries are collected by the closing tag name only; the element's attributes
                    // and nesting are not checked.
                    if (nodeName.equals("PushNotification"))
                    {
                        // 一条数据结束了，将这条数据加入数组
                        pushList.add(new PushNotification(hour, minute, title, content));
                    }
                }
                eventType = xpp.next();// 读取下一个事件类型
            }
            // Reaching the end of the document counts as success even if no entry or version was
            // found.
            return true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (is != null)
                {
                    is.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // Any IO or XML parse error ends here with false, after the stream is closed.
        return false;
    }

    /* Checks if external storage is available for read */
    // 检查SDCard是否可读的方法
    public static boolean isExternalStorageReadable()
    {
        String state = Environment.getExternalStorageState();
        // Read-only media still counts, since the file is only read.
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
        {
            return true;
        }
        return false;
    }
}
