package com.caldatia.platform.content.post;

/**
 * Register by hand: the chosen user name and its MD5 password.
 */
public class HandRegisterData {
	private String userName;
	private String password;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
