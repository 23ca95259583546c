package com.caldatia.platform.content.response;

/**
 * Login reply: the user id and a new session id.
 */
public class UserLoginResponseContent extends ResponseContentBase {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private Long userid;
		private String sid;

		public Long getUserid() {
			return userid;
		}

		public String getSid() {
			return sid;
		}
	}
}
