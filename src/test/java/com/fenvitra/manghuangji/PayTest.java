/*
 * Runs the engine's pay calls against the local platform server and checks the dialog message or
 * SG_PAY event each call ends with. OnOrder.setAnswer fixes the pay result the orders come back
 * with, and the @After step puts back code 1 with no sign value. paidSignValue builds a paid
 * result signed with a chosen RSA key. A paid result then ends in SG_PAY only after initWithKeys
 * has given GameSDK.Init the public half of the key that signed it.
 */
package com.fenvitra.manghuangji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.caldatia.platform.GameSDK;
import com.caldatia.platform.OnInitSdkListener;
import com.caldatia.platform.content.response.ResponseState;
import com.fentenix.interfaces.OnOrder;
import com.fentenix.utils.RSAHelper;

import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends GameTestBase {

	@After
	public void backToUnpaid() {
		// Code 1 with no sign value is the unpaid answer the first pays expect; resetting it keeps
		// a later test from inheriting a paid answer.
		OnOrder.setAnswer(1, null);
	}

	private static String[] keyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// Returns Base64 of the PKCS#8 private key and the X.509 public key, in the
		// private-then-public order that Init takes them.
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		return new String[] {Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()),
				Base64.getEncoder().encodeToString(pair.getPublic().getEncoded())};
	}

	/** The pay result a paid order carries, signed with the given private key */
	private static String paidSignValue(String privateKey) throws Exception {
		String transdata = "{\"cporderid\":\"900001\",\"result\":0}";
		// transdata and its PKCS#1 signature are each URL-encoded as query-string parameters,
		// followed by signtype RSA.
		return "transdata=" + URLEncoder.encode(transdata, "UTF-8") + "&sign="
				+ URLEncoder.encode(RSAHelper.signForPKCS1(transdata, privateKey), "UTF-8") + "&signtype=RSA";
	}

	private static void initWithKeys(MangHuangJiAppDJ activity, String[] keys) throws Exception {
		final ResponseState[] answer = new ResponseState[1];
		GameSDK.Init(activity, MangHuangJiAppDJ.DJ_CPID, MangHuangJiAppDJ.DJ_GAMEID, MangHuangJiAppDJ.DJ_API_KEY, keys[0], keys[1],
				new OnInitSdkListener() {
					@Override
					public void finishInit(ResponseState result) {
						answer[0] = result;
					}
				});
		waitFor("the init", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return answer[0] != null;
			}
		});
	}

	/** Pays order GO123 as the engine asks, and answers the message shown, or null after SG_PAY. */
	private String pay() throws Exception {
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// Order GO123 for 600 with callback info role=7; the server stores total_fee and
		// callbackinfo from these arguments.
		MangHuangJiApp.ChannelPay("GO123", "role=7", 10001L, 6, 600, 6);
		waitFor("the pay's end", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Whichever comes first ends the pay: a new dialog or an SG_PAY line in the engine
				// log.
				return ShadowAlertDialog.getLatestAlertDialog() != before || engineLog().contains("SG_PAY");
			}
		});
		if (ShadowAlertDialog.getLatestAlertDialog() != before) {
			return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		}
		waitForEngine("nativeSendGameEvent(SG_PAY, GO123)");
		return null;
	}

	@Test
	public void thePayEndsUnpaidUnlessPaidAndSignedWithTheKeyGivenToInit() throws Exception {
		MangHuangJiAppDJ activity = startGame().get();
		// A non-JSON reply to /buildOrder ends the pay with a network-error message before any pay
		// result.
		server.brokenReplies.put("/buildOrder", "<html>");
		assertEquals("网络错误", pay());
		server.brokenReplies.clear();
		assertEquals("订单未支付,1", pay());
		// The server numbers the built order 900001, the same cporderid that the signed transdata
		// carries.
		assertEquals("600", server.orders.get(900001L).get("total_fee").getAsString());
		assertEquals("role=7", server.orders.get(900001L).get("callbackinfo").getAsString());

		// The client has no key of its own: a paid answer fails its check.
		String[] keys = keyPair();
		OnOrder.setAnswer(0, paidSignValue(keys[0]));
		assertEquals("支付完成，但是签名错误!", pay());

		initWithKeys(activity, keys);
		// The result is signed by a second, unrelated key, so it fails the check against the
		// public key just passed to Init.
		OnOrder.setAnswer(0, paidSignValue(keyPair()[0]));
		assertEquals("支付完成，但是签名错误!", pay());
		OnOrder.setAnswer(2, null);
		assertEquals("取消支付", pay());
		// Neither the cancelled pay nor the failed signature checks sent SG_PAY to the engine.
		assertFalse(engineLog().contains("SG_PAY"));
		OnOrder.setAnswer(0, paidSignValue(keys[0]));
		assertNull(pay());
	}

	@Test
	public void payH5OpensTheAnsweredPayUrlAndNothingWhenAFieldIsMissing() throws Exception {
		final MangHuangJiAppDJ activity = startGame().get();
		// With an empty last argument the server refuses the order; the sleeps and idle give any
		// page intent time to appear before checking that none was started.
		MangHuangJiApp.PayH5("mhj", "1780000000", "1.0", "role7", 600, "GO123", 1780000000, "server=1", "");
		waitFor("the refused order", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.received.contains("https:/order.php");
			}
		});
		Thread.sleep(300);
		idle();
		Thread.sleep(300);
		assertNull(shadowOf(activity).getNextStartedActivity());

		MangHuangJiApp.PayH5("mhj", "1780000000", "1.0", "role7", 600, "GO123", 1780000000, "server=1", "c0ffee");
		waitFor("the pay page", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// With the last field filled in, the server answers with a pay URL for the order, which
		// the activity opens as a VIEW intent.
		assertEquals("https://pay.sdk.example/pay.php?order=GO123", page.getDataString());
	}
}
