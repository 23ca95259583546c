/*
 * Robolectric run that launches MangHuangJiAppDJ in landscape and waits until the SDK init has
 * produced either the game view or a dialog. It then prints the visible view tree of whichever is
 * on screen and saves that screen as a PNG. waitFor comes from GameTestBase.
 */
package com.fenvitra.manghuangji;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.cs.lib.CrazySpriteView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts MangHuangJiAppDJ as its launcher would, on a phone with storage and a network, with the
 * platform stand-in answering; once the SDK init has answered, prints the screen it shows and
 * writes a screenshot of it to target/screen.png. Run with: mvn test -Dtest=RunGame
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class RunGame extends GameTestBase {
	private static final String SCREENSHOT = "target/screen.png";

	@Test
	public void run() throws Exception {
		// setup drives the activity through create, start, resume and visible, as a launch would.
		final MangHuangJiAppDJ activity = Robolectric.buildActivity(MangHuangJiAppDJ.class).setup().get();
		waitFor("the SDK init's answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wait ends on whichever appears first: the game view or any dialog.
				return CrazySpriteView.mainView != null || ShadowDialog.getLatestDialog() != null;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A showing dialog sits in its own window, so its decor view is captured instead of the
		// activity's.
		View screen = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
				: activity.getWindow().getDecorView();
		System.out.println("==== screen ====");
		print(screen, "");
		System.out.println("================");
		// The bitmap takes the view's laid-out size, and NATIVE graphics mode makes draw render
		// real pixels into it.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(SCREENSHOT)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + SCREENSHOT + " (" + screen.getWidth() + "x" + screen.getHeight() + ")");
	}

	private static void print(View view, String indent) {
		// Views that are invisible or gone are left out, and so are all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + text);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
