/*
 * Static entry point for a game to use the platform's account and payment service. Init must run
 * first: it caches the game ids, signing key, orientation, a device id and the manifest channel in
 * static fields that every later request reads, then sends the signed init request. Each public
 * operation builds a post-content object, signs it through signPostContent, serialises it to JSON
 * and posts it on a new AsyncThread. The listener later receives the parsed response through an
 * AsyncThreadHandler. Login, binding and hand registration first check the user name, and on a
 * mismatch they answer the listener at once without any request.
 */
package com.caldatia.platform;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.caldatia.platform.content.post.GameInfo;
import com.caldatia.platform.content.post.HandRegisterData;
import com.caldatia.platform.content.post.InitIappayPostContent;
import com.caldatia.platform.content.post.PayData;
import com.caldatia.platform.content.post.PostContentBase;
import com.caldatia.platform.content.post.PstBuilderOrder;
import com.caldatia.platform.content.post.PstBuilderOrderData;
import com.caldatia.platform.content.post.RegisterData;
import com.caldatia.platform.content.post.RegisterPostContent;
import com.caldatia.platform.content.post.UserBindingPostContent;
import com.caldatia.platform.content.post.UserBindingPostData;
import com.caldatia.platform.content.post.UserHandRegisterPostContent;
import com.caldatia.platform.content.post.UserInfoChangePostContent;
import com.caldatia.platform.content.post.UserInfoChangePostData;
import com.caldatia.platform.content.post.UserLoginPostContent;
import com.caldatia.platform.content.post.UserLoginPostData;
import com.caldatia.platform.content.post.UserLoginVerifyPostContent;
import com.caldatia.platform.content.post.UserLoginVerifyPostData;
import com.caldatia.platform.content.response.ResponseContentBase;
import com.caldatia.platform.content.response.ResponseState;
import com.caldatia.platform.content.response.UserBindingResponseContent;
import com.caldatia.platform.content.response.UserHandRegisterResponseContent;
import com.caldatia.platform.content.response.UserLoginResponseContent;
import com.caldatia.platform.utility.RegexHelper;
import com.caldatia.platform.utility.Security;

import java.util.UUID;

/**
 * 视频游戏开发SDK Class
 *
 */
public class GameSDK {
	//用于缓存的参数
	static Integer gameid;
	/**
	 * Both ids are set by Init and copied into a GameInfo for every request; cpid is also sent as
	 * registration data by registerUser.
	 */
	static Integer cpid;
	/**
	 * Key passed to createSign for every request; it stays null until Init runs.
	 */
	static String apiKey;
	static String ibPrivateKey;
	static String ibPublicKey;
	/**
	 * 横竖屏控制，设置0为横屏1为竖屏
	 */
	static Integer screenOrientation = 0;
	/**
	 * UUID string built by getEquipmentId during Init. It is sent as deviceid by init, login, both
	 * registrations and payment.
	 */
	static String deviceId;
	/**
	 * Value of the manifest meta-data entry "channel", or empty when that lookup fails.
	 */
	static String channel;
	
	/**
	 * 获取当前机器的设备号
	 * @return 返回设备号
	 */
	public static String getDeviceId(){
		// Returns null until Init has run.
		return deviceId;
	}
	
	public static String getChannelId(){
		return channel;
	}
	
	
	/**
	 * 玩家接入初始化方法，需要在所有入口Activity中去初始化
	 * @param activity 玩家的游戏入口Activity，建议在最开始游戏的入口Activity中调用。
	 * @param cpid 渠道号,在系统后台能获得有效渠道号
	 * @param gameid 游戏唯一ID号，由系统后台分配
	 * @param apiKey 
	 * @param ibPrivateKey
	 * @param ibPublicKey
	 */
	public static void Init(Activity activity,Integer cpid,Integer gameid,String apiKey,String ibPrivateKey,
			String ibPublicKey,OnInitSdkListener onInitSdkListener){
		// Delegates with screen orientation 0, which the field's doc names as landscape.
		Init(activity,cpid,gameid,apiKey,0,ibPrivateKey,ibPublicKey,onInitSdkListener);
	}
	
	/**
	 * 初始方法
	 * @param activity 游戏入口Activity
	 * @param cpid 游戏的渠道，登陆系统后台能获得有效渠道号
	 * @param gameid 游戏唯一id，由系统后台分配
	 * @param apiKey 
	 * @param screenOrientation 横竖屏 0横屏 1竖屏
	 * @param ibPrivateKey
	 * @param ibPublicKey
	 */
	public static void Init(Activity activity,Integer cpid,Integer gameid,String apiKey,
			Integer screenOrientation,String ibPrivateKey,
			String ibPublicKey,OnInitSdkListener onInitSdkListener){
		// The static fields are overwritten on every call, so the most recent Init decides the
		// values used by all later requests.
		GameSDK.gameid = gameid;
		GameSDK.cpid = cpid;
		GameSDK.apiKey = apiKey;
		GameSDK.screenOrientation = screenOrientation;
		
		//获取当前设备的唯一码
		GameSDK.deviceId = getEquipmentId(activity);
		GameSDK.channel = getChanelId(activity);
		
		GameSDK.ibPrivateKey = ibPrivateKey;
		GameSDK.ibPublicKey = ibPublicKey;
		// Must come after the fields are set, because the init request reads gameid, cpid, apiKey,
		// deviceId and channel from them.
		initIappayApi(activity,onInitSdkListener);
	}
	
	/**
	 * 获取sdk必须参数
	 * @return 包括游戏id与渠道id的Class
	 */
	private static GameInfo createGameInfo(){
		// Built fresh for each request from the cached ids, so both ids are null if Init has not
		// run.
		GameInfo gameinfo = new GameInfo();
		gameinfo.setGameid(gameid);
		gameinfo.setCpid(cpid);
		return gameinfo;
	}
	
	/**
	 * 填充公用属性 Set/Signin
	 * @param postContent
	 */
	private static <T extends PostContentBase> T signPostContent(T postContent){
		//初始化game对象
		GameInfo gameinfo = createGameInfo();
		// Mutates and returns the same object; the callers in this class ignore the return value
		// and rely only on the side effect.
		postContent.setGame(gameinfo);
		//生成signing
		postContent.createSign(GameSDK.apiKey);
		return postContent;
	}
	
	private static void initIappayApi(Activity activity,OnInitSdkListener onInitSdkListener){
		// The handler is created on the calling thread, so the listener's Process runs on that
		// thread's looper. The constructor also registers the handler with the listener.
		AsyncThreadHandler threadHandler = new AsyncThreadHandler(onInitSdkListener);
		//创建请求
		InitIappayPostContent gameinitpostcontent = new InitIappayPostContent();
		signPostContent(gameinitpostcontent);
		
		gameinitpostcontent.setService("djid.user.iappayapi");
		gameinitpostcontent.setDeviceid(GameSDK.deviceId);
		gameinitpostcontent.setChannel(GameSDK.channel);
		
		// OnInitSdkListener reads this Activity back to start the payment library after a
		// successful response.
		threadHandler.setActivity(activity);
		
		// The thread posts the JSON and hands the handler either the response body or the text
		// "NetworkError".
		AsyncThread thread = new AsyncThread(IntefaceUrl.initIapApiUrl,gameinitpostcontent.toJson(),
				threadHandler);
		thread.start();
	}
	
	/**
	 * 获取设备id
	 * @param atvity
	 * @return 返回当前设备id
	 */
	private static String getEquipmentId(Activity atvity){
		  // A null from any of the three sources becomes the text "null" through string
		  // concatenation, so the hashing below never sees null.
		  TelephonyManager tm = (TelephonyManager)atvity.getSystemService(Context.TELEPHONY_SERVICE);  
		  String tmDevice,tmSerial,androidId;  
		  tmDevice = "" + tm.getDeviceId();  
		  tmSerial = "" + tm.getSimSerialNumber();  
		  androidId = "" + Settings.Secure.getString(atvity.getContentResolver(),Settings.Secure.ANDROID_ID);  
		  // Packs three hash codes into one UUID. The Android id hash forms the high 64 bits, and
		  // the low 64 bits hold the device id hash shifted left 32 with the SIM serial hash ORed
		  // in. Because an int sign-extends before the OR, a negative serial hash fills the upper
		  // 32 bits. For example, a serial hash of -1 gives a low part of -1 whatever the device
		  // hash.
		  UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());  
		  return deviceUuid.toString();
	}
	
	/**
	 * 获取渠道号
	 * @param atvity
	 * @return
	 */
	private static String getChanelId(Activity atvity){
		try {
            // Reads the "channel" value from this package's manifest meta-data; an absent key
            // makes getString return null rather than throw.
            ApplicationInfo appInfo = atvity.getPackageManager().getApplicationInfo(atvity.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("channel");
        }catch(Exception exp){
        	// Any failure, including an absent meta-data bundle, yields an empty channel instead
        	// of an exception.
        	return "";
        }
	}
	
	
	/**
	 * 玩家登陆操作，传递玩家的用户名和密码
	 * @param userName
	 * @param password
	 * @param onLoginListener
	 */
	public static void login(String userName,String password,OnLoginListener onLoginListener){
		// Rejected names never reach the network. The listener is called synchronously on the
		// caller's thread with code 99.
		if(!RegexHelper.IsMatchUserName(userName)){
			onLoginListener.finishLogin(signInputError(new UserLoginResponseContent()));
			return;
		}
		
		AsyncThreadHandler threadHandler = new AsyncThreadHandler(onLoginListener);
		//创建参数
		UserLoginPostData userLoginPostData = new UserLoginPostData();
		userLoginPostData.setUserName(userName);
		// The password goes through Security.MD5 before it is placed in the request.
		userLoginPostData.setPassword(Security.MD5(password));
		
		//创建请求
		UserLoginPostContent userLoginPostContent = new UserLoginPostContent();
		userLoginPostContent.setData(userLoginPostData);
		signPostContent(userLoginPostContent);
			
		userLoginPostContent.setService("djid.user.login");
		userLoginPostContent.setDeviceid(GameSDK.deviceId);
		userLoginPostContent.setChannel(GameSDK.channel);
		
		AsyncThread thread = new AsyncThread(IntefaceUrl.loginUrl,userLoginPostContent.toJson(),
				threadHandler);
		//返回不需要添加activity信息，因为login不需要activity
		thread.start();
	}

	/**
	 * 用户绑定本地账户到服务器中，
	 * @param userid 登陆成功返回的用户id
	 * @param userName 需要绑定的新的用户账户
	 * @param oldPassword
	 * @param newPassword
	 * @param mobile
	 * @param idNumber
	 * @param onUserBindingListener
	 */
	public static void userBinding(Long userid,String userName,String oldPassword,String newPassword,
			String mobile,String idNumber,OnUserBindingListener onUserBindingListener){
		
		// Only the new user name is checked; the mobile and id number are sent as given, and both
		// passwords are passed through Security.MD5.
		if(!RegexHelper.IsMatchUserName(userName)){
			onUserBindingListener.finishBinding(signInputError(new UserBindingResponseContent()));
			return;
		}
		
		AsyncThreadHandler threadHandler = new AsyncThreadHandler(onUserBindingListener);
		UserBindingPostContent userBindingPostContent = new UserBindingPostContent();
		UserBindingPostData userBindingPostData = new UserBindingPostData();
		//赋值
		userBindingPostData.setUserid(userid);
		userBindingPostData.setNewname(userName);
		userBindingPostData.setOldpassword(Security.MD5(oldPassword));
		userBindingPostData.setNewpassword(Security.MD5(newPassword));
		userBindingPostData.setMobile(mobile);
		userBindingPostData.setIdnumber(idNumber);
		//赋值
		userBindingPostContent.setData(userBindingPostData);
		signPostContent(userBindingPostContent);
		
		// Unlike login, binding sets neither deviceid nor channel.
		userBindingPostContent.setService("djid.user.binding");
		
		AsyncThread thread = new AsyncThread(IntefaceUrl.userBindingUrlString,userBindingPostContent.toJson(),
				threadHandler);
		thread.start();
	}
	
	/**
	 * 为玩家游戏中初次登陆使用，注册一个新用户
	 * @param onRegisterListener
	 */
	public static void registerUser(OnRegisterListener onRegisterListener){
		// Registration needs no user input; the request carries only the cached cpid plus the
		// common fields.
		AsyncThreadHandler threadHandler = new AsyncThreadHandler(onRegisterListener);
		//创建请求
		RegisterPostContent registerPostContent = new RegisterPostContent();
		//赋值
		RegisterData registerData = new RegisterData();
		registerData.setCpid(GameSDK.cpid);
		registerPostContent.setData(registerData);
		signPostContent(registerPostContent);
		
		//请求头
		registerPostContent.setService("djid.user.reg");
		registerPostContent.setDeviceid(GameSDK.deviceId);
		registerPostContent.setChannel(GameSDK.channel);
		
		AsyncThread thread = new AsyncThread(IntefaceUrl.registerUrl,registerPostContent.toJson(),
				threadHandler);
		thread.start();
	}
	
	public static void handRegisterUser(String username,String password,OnHandRegListener onHandRegListener){
		// Same name check as login, answering through finishHandRegister with code 99.
		if(!RegexHelper.IsMatchUserName(username)){
			onHandRegListener.finishHandRegister(signInputError(new UserHandRegisterResponseContent()));
			return;
		}
		AsyncThreadHandler threadHandler = new AsyncThreadHandler(onHandRegListener);
		//创建post Content
		UserHandRegisterPostContent handRegisterPostContent = new UserHandRegisterPostContent();
		//创建post Data
		HandRegisterData data = new HandRegisterData();
		//post data 赋值
		data.setUserName(username);
		data.setPassword(Security.MD5(password));
		//post content 赋值
		handRegisterPostContent.setData(data);
		//设置服务并创建签名
		handRegisterPostContent.setService("djid.user.handreg");
		signPostContent(handRegisterPostContent);
		
		handRegisterPostContent.setDeviceid(GameSDK.deviceId);
		handRegisterPostContent.setChannel(GameSDK.channel);

		AsyncThread thread = new AsyncThread(IntefaceUrl.hregisterUrl,handRegisterPostContent.toJson(),
				threadHandler);
		thread.start();
	}
	
	/**
	 * 用户登录验证
	 * @param sid
	 * @param onUserLoginVerifyListener
	 */
	public static void userLoginVerify(String sid,OnUserLoginVerifyListener onUserLoginVerifyListener){
		// The sid is sent as given, without deviceid or channel.
		AsyncThreadHandler threadHandler = new AsyncThreadHandler(onUserLoginVerifyListener);
		//创建post Content
		UserLoginVerifyPostContent userLoginVerifyPostContent = new UserLoginVerifyPostContent();
		//创建post Data
		UserLoginVerifyPostData data = new UserLoginVerifyPostData();
		//给data赋值
		data.setSid(sid);
		//给content赋值
		userLoginVerifyPostContent.setData(data);
		//创建签名
		signPostContent(userLoginVerifyPostContent);
		
		userLoginVerifyPostContent.setService("djid.user.sidinfo");

		AsyncThread thread = new AsyncThread(IntefaceUrl.loginVerifyUrl,userLoginVerifyPostContent.toJson(),
				threadHandler);
		thread.start();
	}
	
	/**
	 * 修改用户密码
	 * @param userid 登陆用户的userId
	 * @param oldvalue 旧密码
	 * @param newvalue 新密码
	 */
	public static void changeUserPassword(Long userid,String oldvalue,String newvalue,
			OnUserInfoChangeListener onUserInfoChangeListener){
		// No name check here, and neither deviceid nor channel is set. Both password values are
		// passed through Security.MD5.
		AsyncThreadHandler threadHandler = new AsyncThreadHandler(onUserInfoChangeListener);
		//创建post Content
		UserInfoChangePostContent postContent = new UserInfoChangePostContent();
		UserInfoChangePostData postData = new UserInfoChangePostData();
		//给post data赋值
		postData.setUserid(userid);
		postData.setOldvalue(Security.MD5(oldvalue));
		postData.setNewvalue(Security.MD5(newvalue));
		//给post content赋值
		postContent.setService("djid.user.changepassword");
		postContent.setData(postData);
		signPostContent(postContent);
		AsyncThread thread = new AsyncThread(IntefaceUrl.userInfoChangeUrl,postContent.toJson(),
				threadHandler);
		thread.start();
	}
	
	/**
	 * 玩家在游戏中选择商品界面，调用此方法是API调用支付
	 * @param activity 当前Activity
	 * @param payData 支付参数
	 * @param onPayListener
	 */
	public static void startPay(Activity activity,PayData payData,OnPayListener onPayListener){
		PstBuilderOrder pstBuilderOrder = new PstBuilderOrder();
		//创建post data
		PstBuilderOrderData postBuilderOrderData = new PstBuilderOrderData();
		postBuilderOrderData.setUserId(payData.getUserId());
		postBuilderOrderData.setGameOrderId(payData.getGameOrderId());
		
		// The pay way is the fixed value "3" for every order.
		postBuilderOrderData.setPayWay("3");
		//total_fee
		postBuilderOrderData.setTotal_fee(Long.toString(payData.getPrice()*payData.getQuantity()));
		//销售商品
		postBuilderOrderData.setSubject(payData.getWaresid().toString());
		// The body repeats the computed fee. For example, cpid 5, gameid 7, price 600 and quantity
		// 2 give total_fee "1200" and a body of "cpid=5,gameid=7,fee=1200".
		postBuilderOrderData.setBody("cpid="+GameSDK.cpid+",gameid="+GameSDK.gameid+",fee="+
				postBuilderOrderData.getTotal_fee());
		//游戏自己的私有信息
		postBuilderOrderData.setCallbackinfo(payData.getCpPrivateInfo());
		//如果有notifyuri,使用notifyuri
		postBuilderOrderData.setParam1(payData.getNotifyUrl());
		//填充data部分
		pstBuilderOrder.setService("djid.user.buildorder");
		pstBuilderOrder.setData(postBuilderOrderData);
		// Signing runs after the data and service are set, and before deviceid and channel are
		// set.
		signPostContent(pstBuilderOrder);
		pstBuilderOrder.setDeviceid(GameSDK.deviceId);
		pstBuilderOrder.setChannel(GameSDK.channel);
		
		// Here the handler is created after the request is built; it only has to exist before the
		// thread starts.
		AsyncThreadHandler threadHandler = new AsyncThreadHandler(onPayListener);
		
		threadHandler.setActivity(activity);
		// The PayData is stored as handler state, so it is available through getState when the
		// response is processed.
		threadHandler.setState(payData);
		AsyncThread thread = new AsyncThread(IntefaceUrl.builderOrderUrl,pstBuilderOrder.toJson(),
				threadHandler);
		thread.start();
	}
	
	/**
	 * 当前方法是封装输入错误的返回信息
	 * @param result
	 * @return
	 */
	private static <T extends ResponseContentBase> T signInputError(T result){
		// Builds the input-error result shared by the three name-checked calls: code 99 with a
		// message about special characters in the user name.
		ResponseState responseState = ResponseState.GetDefaultState();
		responseState.setCode(99);
		responseState.setMsg("用户名不能包含特殊字符");
		result.setState(responseState);
		return result;
	}
}
