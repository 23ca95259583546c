/*
 * Checks how the game activity answers the engine's channel calls. These cover platform info sent
 * back to the engine, logged custom functions, the runoff error-number rules and their reports to
 * the platform server, and the APK update dialogs and download. Each test starts the game through
 * GameTestBase, calls MangHuangJiApp's static entry points, then runs the main looper with idle or
 * polls with waitFor, because dialogs and reports appear only after posted work runs.
 * m_bIsOpenDialog is cleared before repeated update calls so that a new dialog can open.
 */
package com.fenvitra.manghuangji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest extends GameTestBase {

	@Test
	public void platformInfoReachesTheEngine() throws Exception {
		startGame();
		MangHuangJiApp.ChannelQueryPlatformInfo();
		waitForEngine("nativeSendAPKVersion(1, 1.0, 1, 1001, 2001)");
	}

	@Test
	public void customFunctionsAreOnlyLogged() throws Exception {
		startGame();
		MangHuangJiApp.ChannelCustomFunction(7, "{\"share\":1}");
		// Runs the posted work that writes the log entry; the entry is read back under the
		// activity's canonical class name as its tag.
		idle();
		assertEquals("custom function 7: {\"share\":1}",
				ShadowLog.getLogsForTag(MangHuangJiAppDJ.class.getCanonicalName()).get(0).msg);
	}

	@Test
	public void runoffErrnoRules() {
		// Each row is errno, starting mErrno, expected mErrno. For example, errno 7 from 110003
		// gives 110007 and changes only the low digits. Errno 0 turns 110003 into 10003. Errno
		// 100000 turns it into 100003, and -1 overwrites the whole value.
		int[][] cases = {
			// errno, before, after
			{0, 110003, 10003}, {0, 10003, 10003},
			{100000, 110003, 100003}, {100000, 100003, 100003},
			{-1, 110003, -1},
			{7, 110003, 110007},
		};
		for (int[] c : cases) {
			MangHuangJiApp.mErrno = c[1];
			MangHuangJiApp.onSetRunOffErrno(c[0]);
			assertEquals("errno " + c[0] + " from " + c[1], c[2], MangHuangJiApp.mErrno);
		}
	}

	@Test
	public void runoffMessagesAreJoinedAndStoppingReportsErrnoPlusSix() throws Exception {
		ActivityController<MangHuangJiAppDJ> controller = startGame();
		// Starting from the 110000 set in GameTestBase, errno 3 gives 110003, and the next call's
		// 100000 gives 100003; the two messages are kept in call order.
		MangHuangJiApp.SetRunOffErrno("进入登录", 3);
		MangHuangJiApp.SetRunOffErrno("选择服务器", 100000);
		idle();
		assertEquals(100003, MangHuangJiApp.mErrno);
		// Stopping the activity sends a report whose code is mErrno plus 6, so 100003 is reported
		// as 100009 together with the joined messages and platform 1.
		controller.pause().stop();
		Map<String, String> report = waitForRunoff("100009");
		assertEquals("进入登录->选择服务器", report.get("msg"));
		assertEquals("1", report.get("platform"));

		// An errno of -1 stops the reports.
		MangHuangJiApp.onSetRunOffErrno(-1);
		server.runoffReports.clear();
		controller.start().resume().pause().stop();
		// The absence of a report cannot be polled for, so the test gives any report a fixed 300
		// ms to arrive.
		Thread.sleep(300);
		assertTrue(server.runoffReports.isEmpty());
	}

	@Test
	public void forcedUpdateDownloadsTheApkAndAsksToInstallIt() throws Exception {
		final MangHuangJiAppDJ activity = startGame().get();
		MangHuangJiApp.ChannelCheckAPKUpdate(0);
		idle();
		// A check of type 0 shows the wait dialog at once; the update answer below dismisses it
		// and sets the field to null.
		assertTrue(MangHuangJiApp.mWaitNetDialog.isShowing());
		assertEquals("正在检查版本更新...", shadowOf(MangHuangJiApp.mWaitNetDialog).getMessage().toString());

		// Arguments as these tests use them: download URL, update notes, update needed, forced,
		// check error, check type.
		MangHuangJiApp.ChannelUpdateAPK2("http://update.gameplatform.example/mhj_1.1.apk", "新增坐骑系统", true, true, false, 0);
		idle();
		assertNull(MangHuangJiApp.mWaitNetDialog);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("新增坐骑系统"));
		assertEquals("退出游戏", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// Accepting the forced update shows a progress dialog while the APK downloads, then asks
		// to install it.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		waitFor("the install request", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		// The install intent points at the APK saved under the app's external data folder, and
		// that file holds the bytes the server serves; auto login stays off after a forced update.
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Environment.getExternalStorageDirectory(), "Android/data/com.fenvitra.manghuangji.dj/mhjupdate.apk");
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertArrayEquals(server.apk, Files.readAllBytes(apk.toPath()));
		assertFalse(MangHuangJiApp.mEnableAutoLogin);
	}

	@Test
	public void aFailedDownloadShowsItsErrorAndInstallsNothing() throws Exception {
		final MangHuangJiAppDJ activity = startGame().get();
		// A file the server does not have, then no server at all
		for (int i = 0; i < 2; i++) {
			// Cleared before each call because the previous pass leaves its dialog open.
			MangHuangJiApp.m_bIsOpenDialog = false;
			MangHuangJiApp.ChannelUpdateAPK2("http://update.gameplatform.example/mhj_1.1.zip", "", true, true, false, 0);
			idle();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
			waitFor("the download error", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return "网络链接异常,下载失败!".equals(String.valueOf(shadowOf(progress).getMessage()));
				}
			});
			assertTrue(progress.isShowing());
			assertNull(shadowOf(activity).getNextStartedActivity());
			// The first pass asks for a file the server lacks; stopping the server makes the
			// second pass fail with nothing listening, and a new server is started so that the
			// @After step has one to stop.
			server.stop();
		}
		server = stub.PlatformServer.start();
	}

	@Test
	public void updateCheckErrorOptionalUpdateAndNoUpdate() throws Exception {
		startGame();
		// The error flag with check type 1 brings up a connection-error dialog and sends a runoff
		// report coded 000004.
		MangHuangJiApp.ChannelUpdateAPK2("", "", false, false, true, 1);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("连接登录服务器时发生错误。请检查网络连接并稍后重试。", shadowOf(dialog).getMessage().toString());
		waitForRunoff("000004");

		MangHuangJiApp.m_bIsOpenDialog = false;
		MangHuangJiApp.ChannelUpdateAPK2("http://update.gameplatform.example/mhj.apk", "优化体验", true, false, false, 0);
		idle();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("优化体验"));
		// Declining an optional update turns auto login on.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(MangHuangJiApp.mEnableAutoLogin);

		// No update needed, or an update seen at login (check type 1): no dialog, auto login on.
		for (boolean need : new boolean[] {false, true}) {
			MangHuangJiApp.m_bIsOpenDialog = false;
			MangHuangJiApp.mEnableAutoLogin = false;
			// need ? 1 : 0 pairs an update found at login with check type 1, so both passes skip
			// the dialog, and the latest dialog stays the one declined above.
			MangHuangJiApp.ChannelUpdateAPK2("", "", need, false, false, need ? 1 : 0);
			idle();
			assertTrue(MangHuangJiApp.mEnableAutoLogin);
			assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
		}
	}
}
