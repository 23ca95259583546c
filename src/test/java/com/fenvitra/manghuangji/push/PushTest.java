/*
 * Checks push notifications end to end. Reading them through the service that
 * JniReadPushNotification starts sets one daily repeating alarm per configured push at its GMT+8
 * time. A switch string then keeps only the chosen alarms, and AlarmService posts a notification
 * only when the game is not in the foreground. Alarms are inspected through ShadowAlarmManager,
 * and each alarm's title is read from the intent saved in its PendingIntent.
 */
package com.fenvitra.manghuangji.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.fenvitra.manghuangji.GameTestBase;
import com.fenvitra.manghuangji.MangHuangJiApp;
import com.fenvitra.manghuangji.MangHuangJiAppDJ;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends GameTestBase {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private static String title(ShadowAlarmManager.ScheduledAlarm alarm) {
		// The title travels as an extra on the intent inside the alarm's PendingIntent.
		return shadowOf(alarm.operation).getSavedIntent().getStringExtra(PushUtil.EXTRA_TITLE);
	}

	/** As the engine asks for it: the service that JniReadPushNotification starts, run. */
	private static void readPushNotifications() {
		MangHuangJiApp.JniReadPushNotification();
		// Each call pops one started service; the loop skips the others until it reaches
		// ReadPushNotificationService.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!ReadPushNotificationService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		// handleIntent runs the service synchronously on the test thread.
		Robolectric.buildIntentService(ReadPushNotificationService.class, started).create().handleIntent();
	}

	@Test
	public void gameConfigSetsOneDailyAlarmPerPushInGmtPlus8() throws Exception {
		startGame();
		readPushNotifications();
		// The switch string has one digit per push, in config order; 111 means all three are on.
		assertTrue(engineLog().contains("nativeSetPushSwitchInfo([午间体力, 晚间体力, 世界首领], 111)"));
		List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
		assertEquals(3, alarms.size());
		int[][] times = {{12, 0}, {18, 30}, {21, 0}};
		List<String> titles = new ArrayList<String>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
			assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
			assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());
			// An elapsed-realtime trigger becomes wall-clock time as now plus (trigger minus
			// current elapsed time). For example, a trigger 5000 ms past elapsedRealtime gives now
			// plus 5 s.
			long wallClock = System.currentTimeMillis() + alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
			// Each alarm's next firing must fall within the coming 24 hours.
			assertTrue(wallClock >= System.currentTimeMillis() && wallClock < System.currentTimeMillis() + 24 * 60 * 60 * 1000L);
			Calendar at = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
			at.setTimeInMillis(wallClock);
			// The title picks the row of the times table: 0 for 午间体力, 1 for 晚间体力, anything else 2.
			int push = title(alarm).equals("午间体力") ? 0 : title(alarm).equals("晚间体力") ? 1 : 2;
			assertEquals(times[push][0], at.get(Calendar.HOUR_OF_DAY));
			assertEquals(times[push][1], at.get(Calendar.MINUTE));
			titles.add(title(alarm));
		}
		// The titles are sorted so the check does not depend on the order in which alarms are
		// returned.
		Collections.sort(titles);
		assertEquals("[世界首领, 午间体力, 晚间体力]", titles.toString());
	}

	@Test
	public void switchesKeepOnlyTheChosenAlarmsAndSurviveARereadOfTheSameVersion() throws Exception {
		startGame();
		readPushNotifications();
		// With 101 the first and third pushes stay on, 午间体力 and 世界首领, and 晚间体力 is cancelled.
		MangHuangJiApp.JniSetPushSwitchState("101");
		assertEquals(2, alarms().size());
		List<String> titles = new ArrayList<String>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
			titles.add(title(alarm));
		}
		Collections.sort(titles);
		assertEquals("[世界首领, 午间体力]", titles.toString());

		// Clearing the log means the check below sees only the reread's native call.
		java.nio.file.Files.delete(ENGINE_LOG.toPath());
		readPushNotifications();
		// Rereading the config does not bring back the switched-off alarm, and the engine is told
		// 101 again.
		assertEquals(2, alarms().size());
		assertTrue(engineLog().contains("nativeSetPushSwitchInfo([午间体力, 晚间体力, 世界首领], 101)"));
	}

	private static ServiceController<AlarmService> fire(String title, String content) {
		Intent intent = new Intent(app(), AlarmService.class);
		intent.putExtra(PushUtil.EXTRA_TITLE, title);
		intent.putExtra(PushUtil.EXTRA_CONTENT, content);
		// startCommand passes flags 0 and start id 1, as the system would for a first start.
		return Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void anAlarmNotifiesOnlyWhenTheGameIsNotInTheForeground() throws Exception {
		final NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		// This is a process entry for the game's own package, with pid 1 and no package list.
		ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, null);
		game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		// The shadow reports this single process, so the service sees the game as foreground.
		shadowOf(am).setProcesses(Collections.singletonList(game));
		final ServiceController<AlarmService> shown = fire("午间体力", "快来领取");
		// The service stops itself once it has decided, so that point marks the end of the work.
		waitFor("the service to stop", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(shown.get()).isStoppedBySelf();
			}
		});
		assertEquals(0, shadowOf(nm).size());

		// The shadow keeps this same object, so changing its importance makes the next fire see a
		// cached game.
		game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		final ServiceController<AlarmService> hidden = fire("午间体力", "快来领取");
		waitFor("the notification", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(nm).size() == 1 && shadowOf(hidden.get()).isStoppedBySelf();
			}
		});
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("午间体力", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("快来领取", notification.extras.getString(Notification.EXTRA_TEXT));
		// Tapping the notification opens the DJ activity.
		assertEquals(MangHuangJiAppDJ.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
