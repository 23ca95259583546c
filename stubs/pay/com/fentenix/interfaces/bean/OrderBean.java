/*
 * Stand-in for the FenteNix pay SDK's order bean (see FenteNix).
 */
package com.fentenix.interfaces.bean;

public class OrderBean {
    private String appId;
    private String payInfo;

    public OrderBean(String appId, String payInfo) {
        this.appId = appId;
        this.payInfo = payInfo;
    }

    public String getAppId() {
        return appId;
    }

    public String getPayInfo() {
        return payInfo;
    }
}
