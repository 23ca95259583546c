package com.caldatia.platform.content.response;

/**
 * Init reply: the pay app id.
 */
public class ResInitIappayApi extends ResponseContentBase {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private String ibAppID;

		public String getIbAppID() {
			return ibAppID;
		}
	}
}
