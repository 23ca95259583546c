package com.caldatia.platform.content.post;

/**
 * The game and channel that every request names.
 */
public class GameInfo {
	private Integer gameid;
	private Integer cpid;

	public void setGameid(Integer gameid) {
		this.gameid = gameid;
	}

	public void setCpid(Integer cpid) {
		this.cpid = cpid;
	}
}
