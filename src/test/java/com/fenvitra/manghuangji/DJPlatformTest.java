/*
 * Walks the platform SDK's login, registration, login-verify and user-center flows against the
 * local platform server, through the dialogs the game shows. openLogin reaches the login dialog,
 * fill types values into a dialog's EditText children by position, and nextMessage waits for a
 * dialog newer than the given one and returns its text. waitForLogin checks the state a finished
 * login leaves: the SDK login flag, the SG_LOGIN and phone-info events in the engine log, and the
 * server mapping the session id to the logged-in user id.
 */
package com.fenvitra.manghuangji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.caldatia.platform.GameSDK;
import com.caldatia.platform.OnUserLoginVerifyListener;
import com.caldatia.platform.utility.Security;
import com.caldatia.platform.content.response.UserLoginVerifyResponseContent;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class DJPlatformTest extends GameTestBase {

	/** The game is up, its update check found nothing, and the engine asks for the login. */
	private AlertDialog openLogin() throws Exception {
		startGame();
		// With no update found and auto login off, ChannelLogin shows the login dialog, which
		// offers log in (positive), register (neutral) and quick play (negative), as the tests
		// below use them.
		MangHuangJiApp.ChannelUpdateAPK2("", "", false, false, false, 0);
		idle();
		MangHuangJiApp.ChannelLogin();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("注册", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		assertEquals("快速游戏", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		return dialog;
	}

	private static void fill(AlertDialog dialog, String... values) {
		// Children are filled in order, so values must follow the dialog's field order; any
		// children after the last value keep their text.
		ViewGroup fields = (ViewGroup) shadowOf(dialog).getView();
		for (int i = 0; i < values.length; i++) {
			((EditText) fields.getChildAt(i)).setText(values[i]);
		}
	}

	/** Waits for the next dialog after the one shown, and answers its message. */
	private static String nextMessage(final AlertDialog previous) throws Exception {
		waitFor("the next dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The comparison is by identity: a dialog shown again after a refusal is a new
				// object, so a refusal also ends the wait.
				return ShadowAlertDialog.getLatestAlertDialog() != previous;
			}
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private void waitForLogin() throws Exception {
		waitFor("the login", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MangHuangJiApp.mChannelSDKLogin;
			}
		});
		// The session id is read only after the flag turns true, because the login stores it.
		waitForEngine("nativeSendGameEvent(SG_LOGIN, " + MangHuangJiApp.mSid + ")");
		// Only the prefix of the phone-info event is checked.
		assertTrue(engineLog().contains("nativeSendGameEvent(SG_PHONE_INFO, 1.0@#(1@#("));
		assertEquals(MangHuangJiAppDJ.mDJUserId, server.sessions.get(MangHuangJiApp.mSid));
	}

	@Test
	public void quickGameRegistersAndLogsInWithTheAnsweredAccount() throws Exception {
		openLogin().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitForLogin();
		// Quick play creates exactly one account and verifies the login through /loginverify.
		assertEquals(1, server.accounts.size());
		assertTrue(server.received.contains("/loginverify"));
	}

	@Test
	public void registerByHandRefusesATakenNameThenLogsIn() throws Exception {
		AlertDialog dialog = openLogin();
		// Adding the name to the server first makes registration fail as a taken name, after which
		// the login dialog is shown again for a second try.
		server.accounts.put("lixiao", new PlatformServer.Account());
		fill(dialog, "lixiao", "secret1");
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertEquals("用户名已存在", nextMessage(dialog));

		dialog = ShadowAlertDialog.getLatestAlertDialog();
		fill(dialog, "lixiao2", "secret1");
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitForLogin();
		// The server keeps the MD5 of the password, computed as the SDK's Security class does, not
		// the password itself.
		assertEquals(Security.MD5("secret1"), server.accounts.get("lixiao2").md5Password);
	}

	@Test
	public void aWrongPasswordOrASpecialCharacterIsRefusedAndTheDialogShownAgain() throws Exception {
		AlertDialog dialog = openLogin();
		fill(dialog, "wangwu", "right");
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitForLogin();
		// Clearing the flag lets the failed login below show up as the flag staying false.
		MangHuangJiApp.mChannelSDKLogin = false;
		MangHuangJiApp.ChannelLogin();
		idle();

		dialog = ShadowAlertDialog.getLatestAlertDialog();
		fill(dialog, "wangwu", "wrong");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("用户名或密码错误", nextMessage(dialog));
		assertFalse(MangHuangJiApp.mChannelSDKLogin);

		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The request count is taken before the bad name; the name check happens in the client, so
		// no request reaches the server and the dialog comes back.
		int requests = server.received.size();
		fill(dialog, "wang wu!", "right");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("用户名不能包含特殊字符", nextMessage(dialog));
		assertEquals(requests, server.received.size());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	private static UserLoginVerifyResponseContent verify(String sid) throws Exception {
		// A one-element array lets the anonymous listener hand its answer back to this method.
		final UserLoginVerifyResponseContent[] answer = new UserLoginVerifyResponseContent[1];
		GameSDK.userLoginVerify(sid, new OnUserLoginVerifyListener() {
			@Override
			public void finishLoginVerify(UserLoginVerifyResponseContent responseContent) {
				answer[0] = responseContent;
			}
		});
		waitFor("the verify answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return answer[0] != null;
			}
		});
		return answer[0];
	}

	@Test
	public void loginVerifyRefusesAnUnknownSessionAndAnAnswerThatIsNoJson() throws Exception {
		startGame();
		UserLoginVerifyResponseContent answer = verify("no-such-session");
		// An unknown session gets the server's OTHER_ERROR state and no data.
		assertEquals(PlatformServer.OTHER_ERROR, answer.getState().getCode());
		assertNull(answer.getData());

		// A truncated JSON body makes the SDK answer with code 99 and its network-error message
		// instead of the server's state.
		server.brokenReplies.put("/loginverify", "{\"state\":");
		answer = verify("no-such-session");
		assertEquals(99, answer.getState().getCode());
		assertEquals("网络错误", answer.getState().getMsg());
	}

	@Test
	public void userCenterBindsTheAccountAndChangesItsPassword() throws Exception {
		AlertDialog login = openLogin();
		fill(login, "zhangsan", "old-pass");
		login.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitForLogin();
		PlatformServer.Account account = server.accounts.get("zhangsan");

		MangHuangJiApp.ChannelUserCenter();
		idle();
		AlertDialog center = ShadowAlertDialog.getLatestAlertDialog();
		// Fields in order are new name, old password, new password, mobile and ID number; a wrong
		// old password makes the bind fail.
		fill(center, "zhaoliu", "not-the-password", "newpass", "13800000000", "110101199001011234");
		center.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("原密码错误", nextMessage(center));

		MangHuangJiApp.ChannelUserCenter();
		idle();
		center = ShadowAlertDialog.getLatestAlertDialog();
		fill(center, "zhaoliu", "old-pass", "newpass", "13800000000", "110101199001011234");
		center.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("绑定成功", nextMessage(center));
		// The bind moves the same account object to the new name and sets its password hash and
		// mobile.
		assertEquals(account, server.accounts.get("zhaoliu"));
		assertEquals(Security.MD5("newpass"), account.md5Password);
		assertEquals("13800000000", account.mobile);

		MangHuangJiApp.ChannelUserCenter();
		idle();
		center = ShadowAlertDialog.getLatestAlertDialog();
		// An empty name with the neutral button changes only the password; the old password here
		// is the one set by the bind.
		fill(center, "", "newpass", "newer");
		center.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertEquals("密码修改成功", nextMessage(center));
		assertEquals(Security.MD5("newer"), account.md5Password);
	}
}
