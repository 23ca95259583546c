/*
 * Drives the static unzip entry points of MangHuangJiApp and UnzipAssets.UnzipAssetsThread. The
 * tests wait on worker threads kept in static fields and on mark files in the media folder. They
 * check a full unzip of the splash pack and then the loading pack, a later start that finds the
 * work already done, and that a blocked file, an unopenable pack or an interrupted run never
 * writes a success mark.
 */
package com.fenvitra.manghuangji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.cs.lib.UnzipAssets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnzipTest extends GameTestBase {

	/**
	 * Reads the whole file as UTF-8 text.
	 */
	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void packsAreUnzippedIntoMediaAndALaterStartFindsThemDone() throws Exception {
		startGame();
		final File media = media();
		final File success = new File(media, "_sgxx_log_init_success.txt");
		// As the engine does: the loading pack once the splash pack is done.
		MangHuangJiApp.unzipSplashAsserts();
		// The splash thread field goes back to null when that pack is done, and the test waits for
		// exactly that.
		waitFor("the splash pack", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MangHuangJiApp.assertUnzipSplashThr == null;
			}
		});
		// The success mark belongs to the second pack only, so it must not exist yet.
		assertFalse(success.exists());
		MangHuangJiApp.unzipSecondAsserts();
		waitFor("the install success mark", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The file may exist before its content is written, so the length check makes the
				// test wait for the 100 line.
				return success.exists() && success.length() > 0;
			}
		});
		waitForEngine("nativeSetUnzipPackProgress(1, 100.0)");
		assertTrue(engineLog().contains("nativeSetUnzipPackProgress(0, 100.0)"));
		assertTrue(new File(media, "Logo/logo.png").isFile());
		assertTrue(new File(media, "Music/click.wav").isFile());
		assertEquals(2, new File(media, "SkillSound").list().length);
		assertEquals("100\n", read(success));
		assertEquals("100\n", read(new File(media, "_sgxx_log_hapk_success.txt")));
		// The pack1 mark must begin with two 100 lines.
		assertTrue(read(new File(media, "_sgxx_log_init_pack1.txt")).startsWith("100\n100\n"));
		assertFalse(MangHuangJiApp.assertUnzipLoadingThr != null || MangHuangJiApp.assertUnzipSplashThr != null);

		// Clearing the log means the checks below see only the calls made by the second start.
		Files.delete(ENGINE_LOG.toPath());
		assertTrue(new File(media, "Logo/logo.png").delete());
		startGame();
		MangHuangJiApp.unzipSplashAsserts();
		MangHuangJiApp.unzipSecondAsserts();
		// On the second start both packs report 100% at once. The 200 ms sleep then gives any
		// background unzip time to restore the deleted logo, which must not happen.
		assertTrue(engineLog().contains("nativeSetUnzipPackProgress(0, 100.0)"));
		assertTrue(engineLog().contains("nativeSetUnzipPackProgress(1, 100.0)"));
		Thread.sleep(200);
		assertFalse(new File(media, "Logo/logo.png").exists());
	}

	@Test
	public void aFileThatCannotBeWrittenStopsTheUnzipShortOfSuccess() throws Exception {
		startGame();
		File blocked = new File(media(), "Music/click.wav");
		// A directory sits where click.wav must be written, so writing that entry fails.
		assertTrue(new File(blocked, "in-the-way").mkdirs());
		MangHuangJiApp.unzipSecondAsserts();
		// The join waits up to 10 s for the loading thread; idle() then runs any work it posted to
		// the main looper.
		MangHuangJiApp.assertUnzipLoadingThr.join(10000);
		idle();
		assertFalse(new File(media(), "_sgxx_log_init_success.txt").exists());
		assertFalse(new File(media(), "SkillSound/skill1.wav").exists());
		// The static field is cleared so later tests do not find this finished thread.
		MangHuangJiApp.assertUnzipLoadingThr = null;
	}

	@Test
	public void aPackThatCannotBeOpenedOrAnInterruptedUnzipIsNotReportedDone() throws Exception {
		MangHuangJiAppDJ activity = startGame().get();
		File progress = new File(media(), "_sgxx_log_init_pack2.txt");
		assertTrue(progress.createNewFile());
		// The arguments are the activity, the asset zip name, the target folder and 1.
		UnzipAssets.UnzipAssetsThread missing = new UnzipAssets.UnzipAssetsThread(activity, "missing.zip", media().getPath(), 1);
		missing.setPackMarkFileData(100, progress.getPath());
		// init() returns false when the named asset cannot be opened.
		assertFalse(missing.init());

		UnzipAssets.UnzipAssetsThread interrupted = new UnzipAssets.UnzipAssetsThread(activity, "CrazySprite.zip", media().getPath(), 1);
		interrupted.setPackMarkFileData(100, progress.getPath());
		assertTrue(interrupted.init());
		// The interrupt flag is set before run(), so the unzip stops at once.
		interrupted.SetInterrupt(true);
		interrupted.run();
		assertFalse(UnzipAssets.UnzipAssetsThread.finish);
		// The third line of the progress file, index 2 after splitting on newlines, reads 0, not
		// 100.
		assertEquals("0", read(progress).split("\n")[2]);
	}
}
