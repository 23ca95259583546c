package com.fenvitra.manghuangji;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.concurrent.Callable;

import org.cs.lib.CrazySpriteView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends GameTestBase {
	@Test
	public void startShowsTheGameViewOnceTheSdkInitAnswers() throws Exception {
		ActivityController<MangHuangJiAppDJ> controller = Robolectric.buildActivity(MangHuangJiAppDJ.class).setup();
		final Activity activity = controller.get();
		waitFor("game view", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.getWindow().getDecorView().findViewById(android.R.id.content) != null
						&& CrazySpriteView.mainView != null;
			}
		});
		waitForEngine("nativeDumpConfig()");
		assertTrue(engineLog().contains("nativeSetUserPath("));
	}
}
