package com.caldatia.platform.content.post;

/**
 * Password change: the account, old and new MD5 passwords.
 */
public class UserInfoChangePostData {
	private Long userid;
	private String oldvalue;
	private String newvalue;

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public void setOldvalue(String oldvalue) {
		this.oldvalue = oldvalue;
	}

	public void setNewvalue(String newvalue) {
		this.newvalue = newvalue;
	}
}
