package com.caldatia.platform.content.post;

/**
 * Login verify: the session id to check.
 */
public class UserLoginVerifyPostData {
	private String sid;

	public void setSid(String sid) {
		this.sid = sid;
	}
}
