/*
 * Feeds one order listener four JSON replies in turn and checks what the callback receives for
 * each, in the order they arrive. An error reply that has a header passes its RetCode and ErrMsg
 * through and carries the order's transdata as PayInfo. A reply with no header, sent either as an
 * error or as a result, comes out as RetCode 1001 with a fixed failure message. A successful
 * result copies OrderID, payChannel and PayParam into the response.
 */
package com.fentenix.interfaces;

import static org.junit.Assert.assertEquals;

import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnOrderTest {

	@Test
	public void failingAndForeignRepliesReachTheCallbackAsFailures() throws Exception {
		// Collects each response in arrival order, so results.get(i) is the answer to the i-th
		// reply sent below.
		final List<OrderMsgResponse> results = new ArrayList<OrderMsgResponse>();
		AbstractAsyncTask.Callback callback = new AbstractAsyncTask.Callback() {
			@Override
			public void onCallback(OrderMsgResponse response) {
				results.add(response);
			}
		};
		// The same listener takes all four replies, so the order bean's transdata is what the
		// first, failing response carries back as PayInfo.
		OnOrder$1 listener = new OnOrder$1(new OnOrder(), new OrderBean("300012345", "transdata=x"), callback,
				RuntimeEnvironment.getApplication());
		listener.onError(new JSONObject("{\"header\":{\"RetCode\":3,\"ErrMsg\":\"余额不足\"}}"));
		listener.onPostExeute(new JSONObject("{\"CmdID\":\"Query\"}"));
		listener.onPostExeute(new JSONObject("{\"header\":{\"RetCode\":0,\"ErrMsg\":\"ok\"},"
				+ "\"OrderInfo\":{\"OrderID\":\"A-1\",\"payChannel\":4,\"PayParam\":\"p\"}}"));
		listener.onError(new JSONObject("{\"CmdID\":\"Query\"}"));

		assertEquals(3, results.get(0).RetCode);
		assertEquals("余额不足", results.get(0).ErrorMsg);
		assertEquals("transdata=x", results.get(0).PayInfo);
		assertEquals(1001, results.get(1).RetCode);
		assertEquals("支付失败", results.get(1).ErrorMsg);
		assertEquals(0, results.get(2).RetCode);
		assertEquals("A-1", results.get(2).OrderID);
		assertEquals(4, results.get(2).PayChannel_child);
		assertEquals("p", results.get(2).PayParam);
		assertEquals(1001, results.get(3).RetCode);
		assertEquals("支付失败", results.get(3).ErrorMsg);
	}
}
