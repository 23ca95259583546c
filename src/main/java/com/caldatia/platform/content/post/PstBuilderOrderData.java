/*
 * Data part of a build-order request, wrapped by PstBuilderOrder as the T of PostContentBase, so
 * createSign serializes these fields to JSON and signs them. Setting a field after signing leaves
 * the sign stale.
 */
package com.caldatia.platform.content.post;

/**
 * Build order: who pays, for which game order, how much, and for what.
 */
public class PstBuilderOrderData {
	private Long userId;
	private String gameOrderId;
	private String payWay;
	/**
	 * Held as text, and default Gson names JSON keys after the fields, so renaming total_fee
	 * changes what the platform receives.
	 */
	private String total_fee;
	private String subject;
	private String body;
	private String callbackinfo;
	private String param1;

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public void setGameOrderId(String gameOrderId) {
		this.gameOrderId = gameOrderId;
	}

	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setCallbackinfo(String callbackinfo) {
		this.callbackinfo = callbackinfo;
	}

	public void setParam1(String param1) {
		this.param1 = param1;
	}
}
