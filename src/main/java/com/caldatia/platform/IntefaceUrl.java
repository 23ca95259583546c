/*
 * Holds the service endpoints as package-private constants. Each endpoint is built by appending a
 * path to one of the host bases. GameSDK reads these constants when it starts a request thread.
 */
package com.caldatia.platform;

class IntefaceUrl {
	static final String testUrl = "https://login.gameplatform.example/test";
	
	/**
	 * Base shared by registration, binding, hand registration and user info change.
	 */
	static final String regBase = "https://reg.gameplatform.example/";

	/**
	 * 请求登陆内容
	 */
	static final String loginBase = "https://login.gameplatform.example/";
	
	/**
	 * 初始化
	 */
	static final String initBase = "https://init.gameplatform.example/";

	/**
	 * 用户注册
	 */
	static final String registerUrl = regBase + "register";

	/**
	 * 用户绑定，使用当前接口用户自己进行用户的记录
	 */
	static final String userBindingUrlString = regBase + "userbinding";

	/**
	 * 用户登陆
	 */
	static final String loginUrl = loginBase + "userlogin";
	
	/**
	 * 用户手动注册
	 */
	static final String hregisterUrl = regBase + "handregister";
	
	/**
	 * 初始化IAPP API
	 */
	static final String initIapApiUrl = initBase + "initIappayApi2";
	
	/**
	 * Only loginVerifyUrl is built on this base.
	 */
	static final String verifyBase = "https://verify.gameplatform.example/";

	/**
	 * 用户登陆验证
	 */
	static final String loginVerifyUrl = verifyBase + "loginverify";

	/**
	 * Only builderOrderUrl is built on this base.
	 */
	static final String payBase = "https://pay.gameplatform.example/";

	/**
	 * 用户修改用户信息
	 */
	static final String userInfoChangeUrl = regBase + "changeuserinfo";

	/**
	 * 创建订单
	 */
	static final String builderOrderUrl = payBase + "buildOrder";

}
