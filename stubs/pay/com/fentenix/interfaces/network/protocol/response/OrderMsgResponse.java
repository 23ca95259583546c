/*
 * Stand-in for the FenteNix pay SDK's order result (see FenteNix).
 */
package com.fentenix.interfaces.network.protocol.response;

public class OrderMsgResponse {
    public String OrderID;
    public int PayChannel_child;
    public String PayParam;
    public String view_Schema;
    public int RetCode;
    public String ErrorMsg;
    public String PayInfo;
}
