/*
 * Launches the DJ game activity under Robolectric and checks its start-up. The checks cover the
 * init request to the platform server, where the game view lands, the first-run copy of pack0 into
 * the media folder with its mark file, and the dialogs for missing storage or failed SDK init.
 * They also cover the splash list handed to the engine and the logging of uncaught exceptions.
 * Native engine calls are checked as text in engineLog(), and copied files are checked under
 * media(); both come from GameTestBase.
 */
package com.fenvitra.manghuangji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.fenvitra.manghuangji.splash.ReadSplashService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.cs.lib.CrazySpriteEditText;
import org.cs.lib.CrazySpriteView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends GameTestBase {

	@Test
	public void startShowsTheGameViewOnceTheSdkInitAnswers() throws Exception {
		MangHuangJiAppDJ activity = startGame().get();
		// server.received holds the request paths; the game view must not appear before this init
		// request has been answered.
		assertTrue(server.received.contains("/initIappayApi2"));
		assertTrue(CrazySpriteView.mainView.getTextField() instanceof CrazySpriteEditText);
		// This is an identity check: the engine's view must be a direct child of this activity's
		// gameLayout.
		assertTrue(CrazySpriteView.mainView.getParent() == activity.gameLayout);
		String log = engineLog();
		// The expected text doubles as the assertion message, so a failure names the native call
		// that never reached the log.
		for (String line : new String[] {"nativeSetUserPath(", "nativeSetDefaultPath(", "nativeSetDefaultAssetPath(", "nativeDumpConfig()"}) {
			assertTrue(line, log.contains(line));
		}
	}

	@Test
	public void firstStartCopiesPack0AndASecondStartOfTheSameVersionCopiesNothing() throws Exception {
		startGame();
		File user = new File(Environment.getExternalStorageDirectory(), "Fenvitra/com.fenvitra.manghuangji.dj/user.xml");
		assertTrue(user.isFile());
		assertTrue(new File(media(), "gameconfig.xml").isFile());
		assertTrue(new File(media(), "Splash/splash2.png").isFile());
		File mark = new File(media(), "_sgxx_log_init_pack0.txt");
		// A finished pack0 copy leaves one line, 100, in the mark file.
		assertEquals("100\n", new String(Files.readAllBytes(mark.toPath()), StandardCharsets.UTF_8));

		File copied = new File(media(), "gameconfig.xml");
		assertTrue(copied.delete());
		// The mark already says 100, so this second start must skip the copy, and the deleted file
		// stays missing.
		Robolectric.buildActivity(MangHuangJiAppDJ.class).setup();
		assertFalse(copied.exists());
	}

	@Test
	public void aFileThatCannotBeCopiedLeavesPack0ToBeCopiedAgain() throws Exception {
		File blocked = new File(media(), "gameconfig.xml");
		// A non-empty directory at the target path cannot be replaced by a file, so copying
		// gameconfig.xml fails.
		assertTrue(new File(blocked, "in-the-way").mkdirs());
		startGame();
		File mark = new File(media(), "_sgxx_log_init_pack0.txt");
		// After the failed copy the mark is left empty, not 100, which is what makes the next
		// start try again.
		assertEquals("", new String(Files.readAllBytes(mark.toPath()), StandardCharsets.UTF_8));

		// The child goes first because File.delete fails on a directory that still has entries.
		new File(blocked, "in-the-way").delete();
		blocked.delete();
		Robolectric.buildActivity(MangHuangJiAppDJ.class).setup();
		assertTrue(blocked.isFile());
		assertEquals("100\n", new String(Files.readAllBytes(mark.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void storageNotMountedShowsTheDialogAndReportsRunoffOne() throws Exception {
		// With the state set to MEDIA_REMOVED, the activity sees no usable SD card at start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Robolectric.buildActivity(MangHuangJiAppDJ.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("无法访问SD卡"));
		assertEquals("退出游戏", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		waitForRunoff("000001");
	}

	@Test
	public void initFailureShowsTheSdkDialog() throws Exception {
		// The server's input error, then no server at all
		server.brokenReplies.put("/initIappayApi2", "inputError!");
		// The first pass gets the broken reply and expects errno 110003. Stopping the server at
		// the end of that pass makes the second pass a no-server case, which expects 110002.
		for (int errno : new int[] {110003, 110002}) {
			// The latest dialog survives across launches, so the old one is kept to tell when a
			// new dialog has appeared.
			final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			Robolectric.buildActivity(MangHuangJiAppDJ.class).setup();
			waitFor("the failure dialog", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return ShadowAlertDialog.getLatestAlertDialog() != before;
				}
			});
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("SDK初始化失败，请检查网络连接并重新启动。", shadowOf(dialog).getMessage().toString());
			assertEquals(errno, MangHuangJiApp.mErrno);
			// mErrno is static and outlives the activity, so it is reset before the next pass
			// reads it.
			MangHuangJiApp.mErrno = 110000;
			server.stop();
		}
		// The loop leaves the shared server stopped, so a running one is put back in the field.
		server = stub.PlatformServer.start();
	}

	@Test
	public void splashImagesAreListedInNameOrderForTheEngine() throws Exception {
		startGame();
		// Each call pops one started service, so the loop skips the others until it reaches
		// ReadSplashService.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!ReadSplashService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		// handleIntent runs the service's work right here on the test thread, so the results are
		// ready for the next line.
		Robolectric.buildIntentService(ReadSplashService.class, started).create().handleIntent();
		assertEquals(2, MangHuangJiApp.JniGetSplashCount());
		// The images are listed in name order, so splash1 comes before splash2.
		assertEquals("Splash/splash1.png", MangHuangJiApp.JniGetSplashImageAt(0));
		assertEquals("Splash/splash2.png", MangHuangJiApp.JniGetSplashImageAt(1));
	}

	@Test
	public void anUncaughtExceptionIsWrittenToTheLogCatFile() throws Exception {
		startGame();
		// The installed default handler is called directly with the main thread, so nothing is
		// actually thrown.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(),
				new IllegalStateException("boom in the game"));
		String log = new String(Files.readAllBytes(new File(media(), "_cpplogcat.txt").toPath()), StandardCharsets.UTF_8);
		assertTrue(log.contains("IllegalStateException: boom in the game"));
		// The exception was created in this class, so its stack trace names this class.
		assertTrue(log.contains("at " + getClass().getName()));
	}
}
