package com.caldatia.platform.content.response;

/**
 * Login verify reply: the user of the session id.
 */
public class UserLoginVerifyResponseContent extends ResponseContentBase {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private Long userid;
		private String userName;

		public Long getUserid() {
			return userid;
		}

		public String getUserName() {
			return userName;
		}
	}
}
