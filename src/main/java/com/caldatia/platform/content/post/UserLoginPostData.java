package com.caldatia.platform.content.post;

/**
 * Login: user name and MD5 password.
 */
public class UserLoginPostData {
	private String userName;
	private String password;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
