/*
 * Stand-in for the FenteNix pay SDK's order reply (see FenteNix).
 */
package com.fentenix.interfaces.network.protocol.response;

public class OrderRsp {
    public static class Header {
        public int RetCode;
        public String ErrMsg;
    }

    public static class OrderInfo {
        public String OrderID;
        public int payChannel;
        public String PayParam;
    }

    private Header header;
    private OrderInfo OrderInfo;
    private String view;

    public Header getmHeader() {
        return header;
    }

    public OrderInfo getOrderInfo() {
        return OrderInfo;
    }

    public String getView() {
        return view;
    }
}
