/*
 * Stand-in for the FenteNix pay SDK (a billing service, not rebuilt): the members that the DJ
 * platform SDK calls. A pay places its order through OnOrder, whose answer is unpaid unless a
 * test's own call to OnOrder.setAnswer says otherwise.
 */
package com.fentenix.sdk.main;

import android.app.Activity;

import com.fentenix.interfaces.OnOrder;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.utils.LogUtil;

public class FenteNix {
    private static String appId;

    public static void init(Activity activity, int orientation, String appId) {
        FenteNix.appId = appId;
        LogUtil.debug("init appId=" + appId + " orientation=" + orientation);
    }

    /**
     * The order's reply becomes onPayResult: its RetCode as the result code, the order's PayParam
     * as the sign value and its ErrMsg as the result info.
     */
    public static void startPay(Activity activity, String requestData, final IPayResultCallback callback) {
        new OnOrder().order(activity, new OrderBean(appId, requestData), (OrderMsgResponse response) ->
                callback.onPayResult(response.RetCode, response.PayParam, response.ErrorMsg));
    }
}
