package com.fenvitra.manghuangji;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.cs.lib.CrazySpriteView;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.fenvitra.lib.audio.FenvitraAudioThread;

import stub.PlatformServer;

/**
 * What every test starts from: the platform stand-in running, storage mounted, a connected network
 * and a SIM, as on a phone; and the engine stand-in's log, to read what the engine was told.
 */
public abstract class GameTestBase {
	protected PlatformServer server;
	protected static final File ENGINE_LOG = new File(System.getenv("IOSGAME_LOG"));

	@Before
	public void startPhone() throws Exception {
		server = PlatformServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
		PackageInfo installed = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
		installed.firstInstallTime = installed.lastUpdateTime = 1780000000000L;
		Files.deleteIfExists(ENGINE_LOG.toPath());
		// A process starts with these; the tests share one.
		MangHuangJiAppDJ.isInGame = false;
		MangHuangJiApp.mErrno = 110000;
		MangHuangJiApp.mRunoffMsg = null;
		MangHuangJiApp.mEnableAutoLogin = false;
		MangHuangJiApp.m_bIsOpenDialog = false;
		MangHuangJiApp.mChannelSDKLogin = false;
		MangHuangJiApp.mWaitNetDialog = null;
		CrazySpriteView.mainView = null;
		FenvitraAudioThread.SetInterrupt(false);
	}

	@After
	public void stopServerAndAudio() throws Exception {
		server.stop();
		if (MangHuangJiApp.audiothr != null) {
			FenvitraAudioThread.SetInterrupt(true);
			MangHuangJiApp.audiothr.join();
		}
	}

	/** Starts the launcher activity and waits until the SDK init's answer shows the game view. */
	protected static ActivityController<MangHuangJiAppDJ> startGame() throws Exception {
		ActivityController<MangHuangJiAppDJ> controller = Robolectric.buildActivity(MangHuangJiAppDJ.class).setup();
		waitFor("the game view", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return CrazySpriteView.mainView != null;
			}
		});
		return controller;
	}

	/** The Media folder that the engine reads */
	protected static File media() {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.fenvitra.manghuangji.dj/CrazySprite/Media");
	}

	/** Runs the main looper until the condition holds, for at most 10 seconds. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the platform stand-in has received a runoff report with that code, and answers it. */
	protected Map<String, String> waitForRunoff(final String code) throws Exception {
		final List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		waitFor("runoff report " + code, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Map<String, String> report : server.runoffReports) {
					if (code.equals(report.get("code"))) {
						found.add(report);
					}
				}
				return !found.isEmpty();
			}
		});
		return found.get(0);
	}

	protected static String engineLog() throws Exception {
		return ENGINE_LOG.exists() ? new String(Files.readAllBytes(ENGINE_LOG.toPath()), StandardCharsets.UTF_8) : "";
	}

	protected static void waitForEngine(final String line) throws Exception {
		waitFor("engine line " + line, new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return engineLog().contains(line);
			}
		});
	}
}
