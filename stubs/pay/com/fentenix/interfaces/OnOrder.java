/*
 * Stand-in for the FenteNix pay SDK's order request (see FenteNix). It has no server: the reply it
 * hands to its listener, OnOrder$1, is unpaid (RetCode 1) unless a test's own call to setAnswer
 * has set another RetCode and the sign value a paid reply carries.
 */
package com.fentenix.interfaces;

import android.content.Context;

import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.request.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class OnOrder {
    private static final int UNPAID = 1;
    private static int answerRetCode = UNPAID;
    private static String answerSignValue;
    private static int orderCount = 0;

    /** For tests only: 0 paid with that sign value, 2 cancelled, any other code a failure. */
    public static void setAnswer(int retCode, String signValue) {
        answerRetCode = retCode;
        answerSignValue = signValue;
    }

    public void order(Context context, OrderBean bean, AbstractAsyncTask.Callback callback) {
        RequestListener listener = new OnOrder$1(this, bean, callback, context);
        listener.onPreExecute();
        try {
            JSONObject header = new JSONObject();
            header.put("RetCode", answerRetCode);
            header.put("ErrMsg", answerRetCode == 0 ? "支付成功" : answerRetCode == 2 ? "用户取消" : "订单未支付");
            JSONObject orderInfo = new JSONObject();
            orderInfo.put("OrderID", bean.getAppId() + "-" + (++orderCount));
            orderInfo.put("payChannel", 0);
            if (answerRetCode == 0) {
                orderInfo.put("PayParam", answerSignValue);
            }
            JSONObject reply = new JSONObject();
            reply.put("header", header);
            reply.put("OrderInfo", orderInfo);
            if (answerRetCode == 0) {
                listener.onPostExeute(reply);
            } else {
                listener.onError(reply);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.dismissPD();
    }
}
