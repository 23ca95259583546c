/*
 * Turns the JSON reply to an order request into an OrderMsgResponse and hands it to the callback
 * given at construction. Both onError and onPostExeute decode the JSON as OrderRsp. A decoded
 * reply contributes the order id, pay channel, pay parameters, view schema, and header code and
 * message, and the pay info comes from the order bean. A reply that fails to decode becomes a
 * failure response with code 1001. dismissPD and onPreExecute do nothing.
 */
package com.fentenix.interfaces;

import android.content.Context;

import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.interfaces.network.protocol.response.OrderRsp;
import com.fentenix.request.RequestListener;
import com.fentenix.ui.res.ResourceHelper;
import com.fentenix.utils.LogUtil;

import org.json.JSONObject;

class OnOrder$1 implements RequestListener {

    final OnOrder order;
    final OrderBean bean;
    final AbstractAsyncTask.Callback callback;
    /**
     * The context is only used to look up the failure message string.
     */
    final Context context;

    OnOrder$1(OnOrder order, OrderBean bean, AbstractAsyncTask.Callback callback, Context context) {
        this.order = order;
        this.bean = bean;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void dismissPD()
    {
    }

    @Override
    public void onError(JSONObject json)
    {
        LogUtil.debug("订单请求响应onError回调!!!");

        OrderRsp rsp = (OrderRsp)Response.decodeJson(OrderRsp.class, json);
        // A reply that is no order reply fails as it does in onPostExeute.
        if (rsp == null) {
            onPostExeute(json);
            return;
        }
        OrderMsgResponse response = new OrderMsgResponse();
        // Order fields stay unset when the reply has no order info, so the callback still gets the
        // header code and message.
        if (rsp.getOrderInfo() != null) {
            response.OrderID = rsp.getOrderInfo().OrderID;
            response.PayChannel_child = rsp.getOrderInfo().payChannel;
            response.PayParam = rsp.getOrderInfo().PayParam;
        }
        if (rsp.getView() != null) {
            response.view_Schema = rsp.getView();
        }
        // A decoded reply must carry a header, since its code and message are read without a null
        // check.
        response.RetCode = rsp.getmHeader().RetCode;
        response.ErrorMsg = rsp.getmHeader().ErrMsg;
        // PayInfo comes from the request's bean, not from the reply.
        response.PayInfo = this.bean.getPayInfo();

        LogUtil.debug(response.ErrorMsg);

        // The callback is optional; without one the built response is dropped.
        if (this.callback != null) {
            this.callback.onCallback(response);
        }
    }

    @Override
    public void onPostExeute(JSONObject json)
    {
        OrderRsp rsp = (OrderRsp)Response.decodeJson(OrderRsp.class, json);
        // Null means the JSON did not decode as an order reply.
        if (rsp != null) {
            OrderMsgResponse response = new OrderMsgResponse();
            if (rsp.getOrderInfo() != null) {
                response.OrderID = rsp.getOrderInfo().OrderID;
                response.PayChannel_child = rsp.getOrderInfo().payChannel;
                response.PayParam = rsp.getOrderInfo().PayParam;
            }
            if (rsp.getView() != null) {
                response.view_Schema = rsp.getView();
            }
            response.RetCode = rsp.getmHeader().RetCode;
            response.ErrorMsg = rsp.getmHeader().ErrMsg;
            response.PayInfo = this.bean.getPayInfo();
            if (this.callback != null) {
                this.callback.onCallback(response);
            }
        } else {
            LogUtil.debug("订单请求响应为空或者CmdID不对!!!");
            OrderMsgResponse failResponse = new OrderMsgResponse();
            LogUtil.debug("消息格式错误.json=[" + json.toString() + "]非下单协议");
            // Code 1001 marks a reply that is not an order reply, and its message comes from the
            // string resource ipay_common_pay_fail.
            failResponse.RetCode = 1001;
            failResponse.ErrorMsg = ResourceHelper.getString(this.context, "ipay_common_pay_fail");
            if (this.callback != null)
                this.callback.onCallback(failResponse);
        }
    }

    @Override
    public void onPreExecute()
    {
    }
}
