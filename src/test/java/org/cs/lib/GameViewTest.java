/*
 * Checks how the game view handles input and exit. The back key and ChannelQuit ask through an
 * AlertDialog, but once ChannelEnterExitGame has reported the game as entered, back goes to the
 * engine instead. The edit box dialog the engine opens, and the view's own text field, both send
 * their text to the engine. Touches reach the engine as pointer events. Engine calls are awaited
 * by their text in the engine log.
 */
package org.cs.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvitra.manghuangji.GameTestBase;
import com.fenvitra.manghuangji.MangHuangJiApp;
import com.fenvitra.manghuangji.MangHuangJiAppDJ;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest extends GameTestBase {

	/**
	 * The search is depth-first with each view before its children, so get(0) on the result is the
	 * first match in tree order.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends View> List<T> find(View root, Class<T> type, List<T> found) {
		if (type.isInstance(root)) {
			found.add((T) root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				find(((ViewGroup) root).getChildAt(i), type, found);
			}
		}
		return found;
	}

	@Test
	public void backOutsideTheGameAsksAndConfirmReportsRunoffAndEndsTheGame() throws Exception {
		MangHuangJiAppDJ activity = startGame().get();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出游戏吗?", shadowOf(dialog).getMessage().toString());
		// Nothing has ended yet; the game only exits after the dialog is confirmed.
		assertFalse(activity.mView.mRenderer.isExit);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming reports runoff 110005 and then sets isExit on the renderer.
		waitForRunoff("110005");
		assertTrue(activity.mView.mRenderer.isExit);
	}

	@Test
	public void channelQuitAsksAndInTheGameBackGoesToTheEngine() throws Exception {
		MangHuangJiAppDJ activity = startGame().get();
		MangHuangJiApp.ChannelQuit();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出游戏吗?", shadowOf(dialog).getMessage().toString());
		// The negative button only dismisses the dialog; the game keeps running.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();

		// Status 100 marks the game as entered. From then on back is sent to the engine as an
		// event and no new dialog is shown, as the identity check below proves.
		MangHuangJiApp.ChannelEnterExitGame(100);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		waitForEngine("nativeSendGameEvent(EXIT_GAME_DIALOGUE_SHOW, )");
		assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());

		// In the game the engine's status 0 ends the game without asking.
		MangHuangJiApp.ChannelEnterExitGame(0);
		idle();
		// Status 0 sets isExit directly, and no dialog follows.
		assertTrue(activity.mView.mRenderer.isExit);
		assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	private static Dialog showEditBox(String title, String content, int inputMode, int maxLength) throws Exception {
		// The engine calls this private static through JNI.
		Method show = CrazySpriteActivity.class.getDeclaredMethod("showEditBoxDialog", String.class, String.class,
				int.class, int.class, int.class, int.class);
		// Reflection gets past the method's private access. The arguments are title, content,
		// input mode, 0, 1 and maxLength.
		show.setAccessible(true);
		// The receiver is null because the method is static.
		show.invoke(null, title, content, inputMode, 0, 1, maxLength);
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CrazySpriteEditBoxDialog);
		return dialog;
	}

	@Test
	public void editBoxDialogSendsItsTextToTheEngineAndBackDiscardsIt() throws Exception {
		startGame();
		Dialog dialog = showEditBox("角色名", "旧名字", 0, 0);
		View root = dialog.getWindow().getDecorView();
		EditText input = find(root, EditText.class, new ArrayList<EditText>()).get(0);
		List<TextView> texts = find(root, TextView.class, new ArrayList<TextView>());
		// In tree order the first TextView is the title.
		assertEquals("角色名", texts.get(0).getText().toString());
		assertEquals("旧名字", input.getText().toString());
		input.setText("新名字");
		Button ok = find(root, Button.class, new ArrayList<Button>()).get(0);
		// In tree order the first Button is the confirm button.
		assertEquals("确定", ok.getText().toString());
		ok.performClick();
		waitForEngine("nativeSetEditboxText(新名字)");
		assertFalse(dialog.isShowing());

		dialog = showEditBox("密码", "", 0, 0);
		input = find(dialog.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0);
		input.setText("丢弃");
		// Back closes the dialog without sending its text, so the typed word never reaches the
		// log.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(engineLog().contains("丢弃"));
	}

	@Test
	public void numericAndPhoneEditBoxesKeepDigitsWithinTheMaxLength() throws Exception {
		startGame();
		// Input modes 2 and 3 both give a number-class input field.
		for (int mode : new int[] {2, 3}) {
			Dialog dialog = showEditBox("数量", "", mode, 4);
			EditText input = find(dialog.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0);
			assertEquals(InputType.TYPE_CLASS_NUMBER, input.getInputType() & InputType.TYPE_MASK_CLASS);
			input.setText("7a8b9c0");
			assertEquals("78", input.getText().toString());
			input.setText("123456");
			// A maxLength of 4 cuts 123456 down to 1234.
			assertEquals("1234", input.getText().toString());
			// The IME done action sends the text and closes the dialog.
			input.onEditorAction(EditorInfo.IME_ACTION_DONE);
			waitForEngine("nativeSetEditboxText(1234)");
			assertFalse(dialog.isShowing());
			// Clearing the log means the next mode's wait cannot be met by this pass's call.
			java.nio.file.Files.delete(ENGINE_LOG.toPath());
		}
	}

	@Test
	public void theGameTextFieldReportsTypingUntilTheImeActionClosesTheKeyboard() throws Exception {
		MangHuangJiAppDJ activity = startGame().get();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		TextView field = CrazySpriteView.mainView.getTextField();
		field.setText("leftover");
		// Opening the keyboard clears the leftover text and focuses the field. The cleared text is
		// not sent, so no empty nativeSetEditboxText call appears in the log.
		CrazySpriteView.openIMEKeyboard();
		idle();
		assertTrue(field.hasFocus());
		assertEquals("", field.getText().toString());
		assertTrue(shadowOf(imm).isSoftInputVisible());
		assertFalse(engineLog().contains("nativeSetEditboxText()"));

		field.append("hi");
		waitForEngine("nativeSetEditboxText(hi)");
		// The done action hides the keyboard, and typing after that is no longer reported. The 200
		// ms sleep gives any late send time to show up.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		assertFalse(shadowOf(imm).isSoftInputVisible());
		field.append("!");
		Thread.sleep(200);
		assertFalse(engineLog().contains("nativeSetEditboxText(hi!)"));
	}

	@Test
	public void touchesReachTheEngineAsPointerZero() throws Exception {
		startGame();
		CrazySpriteView view = CrazySpriteView.mainView;
		// Each of these events has a single pointer, which the engine sees as pointer 0.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 15, 25, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 16, 26, 0));
		waitForEngine("nativePointerReleased(0, 16, 26)");
		String log = engineLog();
		// Comparing indexOf positions checks that press, drag and release reached the engine in
		// that order.
		assertTrue(log.indexOf("nativePointerPressed(0, 10, 20)") < log.indexOf("nativePointerDragged(0, 15, 25)"));
		assertTrue(log.indexOf("nativePointerDragged(0, 15, 25)") < log.indexOf("nativePointerReleased(0, 16, 26)"));
	}

	@Test
	public void inMultiTouchModeAFingerWithPointerIdFiveIsPressedAndReleased() throws Exception {
		startGame();
		CrazySpriteView view = CrazySpriteView.mainView;
		// This switches the view out of single-point input, so pointer ids are passed through to
		// the engine.
		view.setInputPointSingle(false);
		// Pointer index 1 carries id 5 at (30, 40); index 0 keeps id 0 at the default (0, 0).
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		ids[0].id = 0;
		ids[1].id = 5;
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		at[1].x = 30;
		at[1].y = 40;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		// Shifting the index into the action bits makes this a second finger going down at pointer
		// index 1.
		int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 1, second, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		second = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 2, second, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		waitForEngine("nativePointerReleased(5, 30, 40)");
		assertTrue(engineLog().contains("nativePointerPressed(5, 30, 40)"));
	}
}
