package com.caldatia.platform.content.response;

/**
 * Build order reply: the order id with the pay app id and key.
 */
public class RspBuilderOrder extends ResponseContentBase {
	private RspBuilderOrderData data;

	public RspBuilderOrderData getData() {
		return data;
	}
}
