/*
 * Posts a scheduled local notification when an alarm starts the service and the app is not in the
 * foreground. Each start command copies its title, content and startId into a Message. That
 * message goes to a handler on a background HandlerThread created in onCreate, so the notification
 * work stays off the main thread. The handler either skips or posts the notification, then calls
 * stopSelf with that startId. onDestroy quits the thread's looper.
 */
package com.fenvitra.manghuangji.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.NotificationCompat;

import com.fenvitra.manghuangji.MangHuangJiAppDJ;
import com.fenvitra.manghuangji.dj.R;

public class AlarmService extends Service
{
    /**
     * Every notification uses this one ID, so a newer push replaces one that is still shown rather
     * than stacking beside it.
     */
    private static final int Notification_ID_1 = 1;// 本地推送的ID
    private static final String BUNDLE_KEY_START_ID = "startId";
    private ServiceHandler mServiceHandler;

    // 运行在低优先级线程上的Handler
    private final class ServiceHandler extends Handler
    {
        public ServiceHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            Bundle bundle = msg.getData();
            String title = bundle.getString(PushUtil.EXTRA_TITLE);
            String content = bundle.getString(PushUtil.EXTRA_CONTENT);
            int startId = bundle.getInt(BUNDLE_KEY_START_ID);

            // 如果应用程序在前台，就不用显示本地推送了
            if (PushUtil.isApplicationShowing(getPackageName(), AlarmService.this))
            {
                // stopSelf(startId) ends the service only if this is the latest start request; a
                // message still queued from a newer start keeps it running.
                stopSelf(startId);
                return;
            }
            
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Intent intent = new Intent(AlarmService.this, MangHuangJiAppDJ.class);
            // Tapping opens the app's main activity; request code 0 with FLAG_UPDATE_CURRENT
            // reuses one PendingIntent for every notification.
            PendingIntent pi = PendingIntent.getActivity(AlarmService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT); 
           
            Notification notification = new NotificationCompat.Builder(AlarmService.this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pi)
                .setPriority(Notification.PRIORITY_HIGH)
                .build();
                
            nm.notify(Notification_ID_1, notification);
            // 这就是传startId的原因
            stopSelf(startId);
        }
    }

    @Override
    public void onCreate()
    {
        // 创建一个后台优先级的线程来处理消息
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        // 线程start之后才能拿到它的Looper
        Looper serviceLooper = thread.getLooper();
        // The handler takes this looper, so messages sent in onStartCommand are handled one at a
        // time, in arrival order, on the background thread.
        mServiceHandler = new ServiceHandler(serviceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String title = intent.getStringExtra(PushUtil.EXTRA_TITLE);
        String content = intent.getStringExtra(PushUtil.EXTRA_CONTENT);

        // 每一次Service收到启动的请求之后，会给ServiceHandler一个Message去进行处理，如果这个Service被启动了多次就会有多个Message
        Message msg = mServiceHandler.obtainMessage();// 获得Message，后面还要填写内容
        Bundle bundle = new Bundle();
        bundle.putString(PushUtil.EXTRA_TITLE, title);
        bundle.putString(PushUtil.EXTRA_CONTENT, content);
        bundle.putInt(BUNDLE_KEY_START_ID, startId);
        msg.setData(bundle);
        mServiceHandler.sendMessage(msg);
        // Service被Kill之后不自动重启
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        // Every instance starts its own thread in onCreate, which ends with the instance.
        mServiceHandler.getLooper().quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0)
    {
        // Start-only service: binding is not supported, so null is returned.
        return null;
    }

}
