package com.caldatia.platform.content.post;

import com.caldatia.platform.utility.Security;
import com.google.gson.Gson;

/**
 * What every request to the platform carries: the service name, the game, the device and channel,
 * its own data, and a sign over the game and data made with the apiKey.
 */
public class PostContentBase<T> {
	private String service;
	private GameInfo game;
	private String deviceid;
	private String channel;
	private T data;
	private String sign;

	public void setService(String service) {
		this.service = service;
	}

	public void setGame(GameInfo game) {
		this.game = game;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setData(T data) {
		this.data = data;
	}

	/**
	 * The service, device and channel may be set after signing, so the sign covers the game and
	 * the data only: MD5 of their JSON followed by the apiKey.
	 */
	public void createSign(String apiKey) {
		Gson gson = new Gson();
		sign = Security.MD5(gson.toJson(game) + gson.toJson(data) + apiKey);
	}

	public String toJson() {
		return new Gson().toJson(this);
	}
}
