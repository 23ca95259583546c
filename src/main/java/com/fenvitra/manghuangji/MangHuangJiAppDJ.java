/*
 * Connects the game shell in MangHuangJiApp to the platform's GameSDK. InitSDK starts the SDK and
 * reports through handler. LoginSDK opens a login dialog whose register, quick-play and login
 * paths all end in login and then verifyLogin. UserCenterSDK offers binding and password change,
 * and PaySDK starts a payment. Results arrive in listener callbacks: success posts
 * CHANNEL_LOGIN_COMPLETE or CHANNEL_PAY_COMPLETE to CrazySpriteView.handler, and any refused login
 * step reopens the login dialog with the platform's message. mDJUserId, set by a verified login,
 * is the account the user center acts on.
 */
package com.fenvitra.manghuangji;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.caldatia.platform.GameSDK;
import com.caldatia.platform.OnHandRegListener;
import com.caldatia.platform.OnInitSdkListener;
import com.caldatia.platform.OnLoginListener;
import com.caldatia.platform.OnPayListener;
import com.caldatia.platform.OnRegisterListener;
import com.caldatia.platform.OnUserBindingListener;
import com.caldatia.platform.OnUserInfoChangeListener;
import com.caldatia.platform.OnUserLoginVerifyListener;
import com.caldatia.platform.content.post.PayData;
import com.caldatia.platform.content.response.PayResponseContent;
import com.caldatia.platform.content.response.ResponseRegister;
import com.caldatia.platform.content.response.ResponseState;
import com.caldatia.platform.content.response.UserBindingResponseContent;
import com.caldatia.platform.content.response.UserHandRegisterResponseContent;
import com.caldatia.platform.content.response.UserInfoChangeResponseContent;
import com.caldatia.platform.content.response.UserLoginResponseContent;
import com.caldatia.platform.content.response.UserLoginVerifyResponseContent;
import com.fenvitra.manghuangji.splash.ReadSplashService;
import com.fenvitra.manghuangji.util.DJLog;

import org.cs.lib.CrazySpriteView;

/**
 * The launcher activity for the DJ platform: init, login, user center and pay go through its
 * GameSDK.
 */
public class MangHuangJiAppDJ extends MangHuangJiApp {
	private static final String TAG = MangHuangJiAppDJ.class.getCanonicalName();

	// DJ platform settings
	public static final String PLATFORM_ID = "1";
	/**
	 * Channel id, game id and API key handed to GameSDK.Init; the two ids also answer
	 * GetPlatformParam1 and GetPlatformParam2.
	 */
	public static final int DJ_CPID = 1001;
	public static final int DJ_GAMEID = 2001;
	public static final String DJ_API_KEY = "mhj-dj-api-key";
	// The pay result's RSA key pair is handed out by the pay platform; none is set here.
	public static final String DJ_IB_PRIVATE_KEY = "";
	public static final String DJ_IB_PUBLIC_KEY = "";

	public static boolean isInGame = false;
	/**
	 * Set by verifyLogin from the verify reply and null until a login is verified; binding and
	 * password change send it as the account.
	 */
	public static Long mDJUserId;

	@Override
	protected String getSplashImageAt(int nIndex) {
		// The paths come from ReadSplashService, which fills the list on a worker thread; nIndex
		// must stay below getSplashCount.
		return ReadSplashService.splashImages.get(nIndex);
	}

	@Override
	protected int getSplashCount() {
		return ReadSplashService.splashImages.size();
	}

	@Override
	protected void InitSDK() {
		// The listener turns the result into a message for handler: success carries no code, while
		// failure puts the ResponseState code in arg1, for example 6 for SIGN_ERROR.
		GameSDK.Init(this, DJ_CPID, DJ_GAMEID, DJ_API_KEY, DJ_IB_PRIVATE_KEY, DJ_IB_PUBLIC_KEY, new OnInitSdkListener() {
			@Override
			public void finishInit(ResponseState result) {
				Message msg = new Message();
				if (result.getCode() == ResponseState.SUCCESS) {
					msg.what = CHANNEL_SDK_INIT_SUCCESS;
				} else {
					msg.what = CHANNEL_SDK_INIT_FAILED;
					msg.arg1 = result.getCode();
				}
				handler.sendMessage(msg);
			}
		});
	}

	@Override
	protected void LoginSDK() {
		// The first opening shows no message; later openings pass the msg of the refused step.
		showLoginDialog(null);
	}

	/**
	 * 登录 logs in, 注册 registers the typed account and then logs in with it, 快速游戏 registers a
	 * new account and logs in with the answered one. A refused step comes back here with its msg.
	 */
	private void showLoginDialog(String message) {
		// The fields are read only when a button is pressed, so each button sees what the player
		// typed last.
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText userName = addField(layout, "用户名", InputType.TYPE_CLASS_TEXT);
		final EditText password = addField(layout, "密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("登录");
		builder.setMessage(message);
		builder.setView(layout);
		// Not cancelable, so the dialog is left only through one of its buttons.
		builder.setCancelable(false);
		builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				login(userName.getText().toString(), password.getText().toString());
			}
		});
		builder.setNeutralButton("注册", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Name and password are captured before the request, so the login after a
				// successful registration uses exactly what was registered.
				final String name = userName.getText().toString();
				final String pwd = password.getText().toString();
				GameSDK.handRegisterUser(name, pwd, new OnHandRegListener() {
					@Override
					public void finishHandRegister(UserHandRegisterResponseContent result) {
						if (result.getState().getCode() == ResponseState.SUCCESS) {
							login(name, pwd);
						} else {
							showLoginDialog(result.getState().getMsg());
						}
					}
				});
			}
		});
		builder.setNegativeButton("快速游戏", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				GameSDK.registerUser(new OnRegisterListener() {
					@Override
					public void finishRegister(ResponseRegister result) {
						if (result.getState().getCode() == ResponseState.SUCCESS) {
							// Quick register answers with a generated name and password, which go
							// straight into a normal login.
							login(result.getData().getUserName(), result.getData().getPassword());
						} else {
							showLoginDialog(result.getState().getMsg());
						}
					}
				});
			}
		});
		builder.show();
	}

	/**
	 * Adds an input field to the vertical layout; the order of the calls sets the order on screen.
	 */
	private EditText addField(LinearLayout layout, String hint, int inputType) {
		EditText field = new EditText(this);
		field.setHint(hint);
		field.setInputType(inputType);
		layout.addView(field);
		return field;
	}

	private void login(String userName, String password) {
		GameSDK.login(userName, password, new OnLoginListener() {
			@Override
			public void finishLogin(UserLoginResponseContent result) {
				if (result.getState().getCode() == ResponseState.SUCCESS) {
					// A successful login does not finish the flow: the sid goes to a verify
					// request first, and only that reply sets the session state.
					verifyLogin(result.getData().getSid());
				} else {
					showLoginDialog(result.getState().getMsg());
				}
			}
		});
	}

	private void verifyLogin(final String sid) {
		GameSDK.userLoginVerify(sid, new OnUserLoginVerifyListener() {
			@Override
			public void finishLoginVerify(UserLoginVerifyResponseContent result) {
				// A failed verify reopens the login dialog and leaves mSid and mDJUserId as they
				// were.
				if (result.getState().getCode() != ResponseState.SUCCESS) {
					showLoginDialog(result.getState().getMsg());
					return;
				}
				// State is set before the message is posted, so whatever handles
				// CHANNEL_LOGIN_COMPLETE already sees the sid and the user id.
				mSid = sid;
				mDJUserId = result.getData().getUserid();
				mChannelSDKLogin = true;
				CrazySpriteView.handler.sendEmptyMessage(CHANNEL_LOGIN_COMPLETE);
			}
		});
	}

	/**
	 * 绑定账号 binds the logged-in account to a new name and password, 修改密码 changes its
	 * password; either shows the platform's msg.
	 */
	@Override
	protected void UserCenterSDK() {
		// The same old and new password fields serve both buttons: binding also sends the new
		// name, mobile and id number, while password change sends only the two passwords.
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText newName = addField(layout, "新用户名", InputType.TYPE_CLASS_TEXT);
		final EditText oldPassword = addField(layout, "原密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		final EditText newPassword = addField(layout, "新密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		final EditText mobile = addField(layout, "手机号", InputType.TYPE_CLASS_PHONE);
		final EditText idNumber = addField(layout, "身份证号", InputType.TYPE_CLASS_TEXT);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("用户中心");
		builder.setView(layout);
		builder.setPositiveButton("绑定账号", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				GameSDK.userBinding(mDJUserId, newName.getText().toString(), oldPassword.getText().toString(),
						newPassword.getText().toString(), mobile.getText().toString(), idNumber.getText().toString(),
						new OnUserBindingListener() {
							@Override
							public void finishBinding(UserBindingResponseContent result) {
								// The reply's msg is shown whatever the code, success included.
								showMessage(result.getState().getMsg());
							}
						});
			}
		});
		builder.setNeutralButton("修改密码", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				GameSDK.changeUserPassword(mDJUserId, oldPassword.getText().toString(), newPassword.getText().toString(),
						new OnUserInfoChangeListener() {
							@Override
							public void finishUserInfoChange(UserInfoChangeResponseContent result) {
								showMessage(result.getState().getMsg());
							}
						});
			}
		});
		// With a null listener, the negative button only dismisses the dialog.
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	private void showMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton("确定", null);
		builder.show();
	}

	@Override
	protected void QuitSDK() {
		showExitDialog("确定要退出游戏吗?");
	}

	@Override
	protected void PaySDK(String szOrderID, String szCustomInfo, long ml64DJUid, int nWaresID, int price, int nMoney) {
		// The order is built from the engine's arguments with quantity fixed at 1. A SUCCESS reply
		// posts CHANNEL_PAY_COMPLETE; any other code, CANCEL_PAY included, shows the reply's msg.
		PayData payData = new PayData();
		payData.setGameOrderId(szOrderID);
		payData.setCpPrivateInfo(szCustomInfo);
		payData.setUserId(ml64DJUid);
		payData.setWaresid(nWaresID);
		payData.setPrice(price);
		payData.setQuantity(1);
		GameSDK.startPay(this, payData, new OnPayListener() {
			@Override
			public void finishPay(PayResponseContent result) {
				if (result.getState().getCode() == ResponseState.SUCCESS) {
					CrazySpriteView.handler.sendEmptyMessage(CHANNEL_PAY_COMPLETE);
				} else {
					showMessage(result.getState().getMsg());
				}
			}
		});
	}

	/**
	 * The DJ platform has no custom function.
	 */
	@Override
	protected void HandleCustomMessage(Message msg) {
		// Only logs the function number from arg1 and the payload from obj; nothing else follows.
		DJLog.d(TAG, "custom function " + msg.arg1 + ": " + msg.obj);
	}

	@Override
	public String GetPlatformID() {
		return PLATFORM_ID;
	}

	@Override
	public int GetPlatformParam1() {
		return DJ_CPID;
	}

	@Override
	public int GetPlatformParam2() {
		return DJ_GAMEID;
	}
}
