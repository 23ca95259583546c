package com.caldatia.platform.content.post;

/**
 * Binding: the account, its new name, old and new MD5 passwords, mobile and id number.
 */
public class UserBindingPostData {
	private Long userid;
	private String newname;
	private String oldpassword;
	private String newpassword;
	private String mobile;
	private String idnumber;

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public void setNewname(String newname) {
		this.newname = newname;
	}

	public void setOldpassword(String oldpassword) {
		this.oldpassword = oldpassword;
	}

	public void setNewpassword(String newpassword) {
		this.newpassword = newpassword;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setIdnumber(String idnumber) {
		this.idnumber = idnumber;
	}
}
