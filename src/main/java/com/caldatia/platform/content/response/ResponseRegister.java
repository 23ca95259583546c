package com.caldatia.platform.content.response;

/**
 * Quick register reply: the new account's name and password.
 */
public class ResponseRegister extends ResponseContentBase {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private String userName;
		private String password;

		public String getUserName() {
			return userName;
		}

		public String getPassword() {
			return password;
		}
	}
}
