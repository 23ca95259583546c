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

		public Long getUserid() {
			return userid;
		}
	}
}
