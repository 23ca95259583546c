package com.caldatia.platform.content.post;

/**
 * Quick register: the channel that the new account belongs to.
 */
public class RegisterData {
	private Integer cpid;

	public void setCpid(Integer cpid) {
		this.cpid = cpid;
	}
}
