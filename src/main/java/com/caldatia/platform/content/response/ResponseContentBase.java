package com.caldatia.platform.content.response;

/**
 * What every reply of the platform carries: its state, the request's id and the reply's sign.
 */
public class ResponseContentBase {
	private ResponseState state;
	private String id;
	private String sign;

	public ResponseState getState() {
		return state;
	}

	public void setState(ResponseState state) {
		this.state = state;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
