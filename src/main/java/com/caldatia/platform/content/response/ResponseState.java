/*
 * A reply's code, meant to be one of the constants below, plus its message. Callers in
 * MangHuangJiAppDJ compare the code with SUCCESS and show msg otherwise.
 */
package com.caldatia.platform.content.response;

/**
 * A reply's outcome: its code and the message to show the player.
 */
public class ResponseState {
	public static final int SUCCESS = 1;
	public static final int NETWORK_ERROR = 2;
	public static final int INPUT_ERROR = 3;
	public static final int CANCEL_PAY = 4;
	public static final int OTHER_ERROR = 5;
	public static final int SIGN_ERROR = 6;

	private int code;
	private String msg;

	/**
	 * Starts as OTHER_ERROR with an empty message, so a state nobody fills in reads as a failure.
	 */
	public static ResponseState GetDefaultState() {
		ResponseState state = new ResponseState();
		state.setCode(OTHER_ERROR);
		state.setMsg("");
		return state;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
