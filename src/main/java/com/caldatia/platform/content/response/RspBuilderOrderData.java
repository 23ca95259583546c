/*
 * Order id and pay app id and key, read out of a build-order reply through
 * RspBuilderOrder.getData.
 */
package com.caldatia.platform.content.response;

/**
 * The built order.
 */
public class RspBuilderOrderData {
	private Long orderId;
	private String ibAppID;
	private String ibAppKey;

	public Long getOrderId() {
		return orderId;
	}

	public String getIbAppID() {
		return ibAppID;
	}

	public String getIbAppKey() {
		return ibAppKey;
	}
}
