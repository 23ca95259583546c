/*
 * Holds one purchase for the platform's pay flow. PaySDK in MangHuangJiAppDJ fills in the player
 * id, the game's order id, the ware, the price, a quantity of 1 and the game's private info, then
 * hands the object to GameSDK.startPay.
 */
package com.caldatia.platform.content.post;

/**
 * The game's order as the player pays it.
 */
public class PayData {
	private Long userId;
	private String gameOrderId;
	private Integer waresid;
	private Integer price;
	/**
	 * Boxed, so a field that is never set stays null rather than reading as 0.
	 */
	private Integer quantity;
	private String cpPrivateInfo;
	private String notifyUrl;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getGameOrderId() {
		return gameOrderId;
	}

	public void setGameOrderId(String gameOrderId) {
		this.gameOrderId = gameOrderId;
	}

	public Integer getWaresid() {
		return waresid;
	}

	public void setWaresid(Integer waresid) {
		this.waresid = waresid;
	}

	public Integer getPrice() {
		return price;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public String getCpPrivateInfo() {
		return cpPrivateInfo;
	}

	public void setCpPrivateInfo(String cpPrivateInfo) {
		this.cpPrivateInfo = cpPrivateInfo;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}
}
