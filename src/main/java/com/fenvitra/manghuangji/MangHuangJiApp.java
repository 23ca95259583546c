/*
 * Prepares device storage, extracts bundled asset packs and routes requests from the game engine
 * (login, pay, update checks, quit, run-off reporting) to channel SDK hooks that subclasses
 * implement. Static Channel* methods store their arguments in static fields and post a message
 * code to the shared handler. ChannelHandler then calls the abstract hooks or the static on*
 * methods that show dialogs. onCreate must run first, because it sets mhj, packmark and handler,
 * builds the storage directories, resets the install markers when the package install or update
 * time changes, and classifies the install. Marker text files in the Media directory each hold an
 * asset version and record which packs finished extracting, so later launches can skip them.
 */
package com.fenvitra.manghuangji;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fenvitra.lib.audio.FenvitraAudioThread;
import com.fenvitra.manghuangji.push.PushUtil;
import com.fenvitra.manghuangji.push.ReadPushNotificationService;
import com.fenvitra.manghuangji.splash.ReadSplashService;
import com.fenvitra.manghuangji.util.APKUpdateHelper;
import com.fenvitra.manghuangji.util.DJLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.cs.lib.CrazySpriteActivity;
import org.cs.lib.CrazySpriteCrashHandler;
import org.cs.lib.CrazySpriteEditText;
import org.cs.lib.CrazySpriteLib;
import org.cs.lib.CrazySpriteView;
import org.cs.lib.UnzipAssets;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MangHuangJiApp extends CrazySpriteActivity {
	private static final String TAG = MangHuangJiApp.class.getCanonicalName();
	/**
	 * Builds a form with version, platform, model, IMEI, session id, a fixed uid and a six-digit
	 * code, and posts it to the run-off endpoint; any null or empty string field is sent as "0".
	 */
	public class UploadRunOffThread implements Runnable {
		/**
		 * Stays -1 unless SetErrno is called; String.format("%06d", -1) then sends "-00001".
		 */
		private int errno = -1;

		public void SetErrno(int _errno) {
			errno = _errno;
		}

		@Override
		public void run() {
			// A new client is built for each upload, so nothing is shared between run-off posts.
			OkHttpClient okHttpClient = new OkHttpClient();
			FormBody.Builder requestBodyBuilder = new FormBody.Builder()
					.add("version", String.format("%d", mVersionCode))
					.add("platform", GetPlatformID());
			if (mModel != null && !mModel.isEmpty())
				requestBodyBuilder.add("model", mModel);
			else
				requestBodyBuilder.add("model", "0");
			if (mIMEI != null && !mIMEI.isEmpty())
				requestBodyBuilder.add("imei", mIMEI);
			else
				requestBodyBuilder.add("imei", "0");
			if (mSid != null && !mSid.isEmpty())
				requestBodyBuilder.add("sid", mSid);
			else
				requestBodyBuilder.add("sid", "0");
			requestBodyBuilder.add("uid", "0");
			// Zero-padded to six digits: errno 4 becomes "000004", while 110006 is sent unchanged.
			requestBodyBuilder.add("code", String.format("%06d", errno));
			if (mRunoffMsg != null && !mRunoffMsg.isEmpty())
				requestBodyBuilder.add("msg", mRunoffMsg);
			else
				requestBodyBuilder.add("msg", "0");
			FormBody requestBody = requestBodyBuilder.build();
			Request request = new Request.Builder()
					.url("http://203.0.113.25:88/Default.aspx").post(requestBody).build();
			// enqueue returns at once and the request runs on OkHttp's dispatcher thread; the
			// response is ignored and a failure is only printed.
			okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					e.printStackTrace();
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
				}
			});
		}
	}

	/*
	 * The Activity Context.
	 * 
	 * We need to keep a reference to the Activity because some of the CrazySprite
	 * methods need it.
	 */
	public static MangHuangJiApp mhj = null;
	/**
	 * Created in onCreate; the static unzip methods and the PackMark static helpers depend on it
	 * being set.
	 */
	protected static PackMark packmark;
	/**
	 * Message codes handled by ChannelHandler; for some of them arg1 carries a check type or an
	 * error number.
	 */
	public static final int CHANNEL_INIT = 3001;
	public static final int CHANNEL_LOGIN = 3002;
	public static final int CHANNEL_LOGIN_COMPLETE = 3003;
	public static final int CHANNEL_LOGIN_SERVER = 3004;
	public static final int CHANNEL_USER_CENTER = 3005;
	public static final int CHANNEL_PAY = 3006;
	public static final int CHANNEL_PAY_COMPLETE = 3007;
	public static final int CHANNEL_QUIT = 3008;
	public static final int CHANNEL_LOGIN_FAIL = 3009;
	public static final int CHANNEL_CUSTOM_HANDLER = 3010;
	public static final int CHANNEL_SEND_VERCODE = 3020;
	public static final int CHANNEL_UPDATE_APK_2 = 3022;
	public static final int CHANNEL_CHECK_UPDATE = 3023;
	public static final int CHANNEL_SDK_INIT_SUCCESS = 3024;
	public static final int CHANNEL_SDK_INIT_FAILED = 3025;
	/**
	 * Carries the new step code in arg1 to onSetRunOffErrno.
	 */
	public static final int SET_RUNOFF_ERRNO = 3030;
	/**
	 * Rebuilt in onCreate: szResPath becomes the package's external data directory, and szRootPath
	 * becomes that directory plus CrazySprite/Media.
	 */
	protected static String szResPath = null;
	protected static String szRootPath = null;
	/**
	 * After onCreate this is the full path of user.xml inside a per-package folder under the
	 * external storage root.
	 */
	protected static String szUserPath = null;
	/**
	 * Subclass hooks; the SDK ones are called from ChannelHandler.handleMessage, not directly by
	 * the Channel* callers.
	 */
	protected abstract String getSplashImageAt(int nIndex);
	protected abstract int getSplashCount();
	protected abstract void InitSDK();
	protected abstract void LoginSDK();
	protected abstract void UserCenterSDK();
	protected abstract void QuitSDK();
	/**
	 * Receives the values that ChannelPay last stored in the static pay fields.
	 */
	protected abstract void PaySDK(String szOrderID, String szCustomInfo, long ml64DJUid, int nWaresID, int price, int nMoney);
	protected abstract void HandleCustomMessage(Message msg);
	/**
	 * Each call starts a new thread, and that thread only enqueues the upload.
	 */
	public void UploatRunOff(int errno){
		UploadRunOffThread runOff = new UploadRunOffThread();
		runOff.SetErrno(errno);
		new Thread(runOff).start();
	}
	public abstract String GetPlatformID();
	public abstract int GetPlatformParam1();
	public abstract int GetPlatformParam2();
	/*
	 * Runtime loaded frame layout. Most CrazySprite GDI resources are supposed to be
	 * placed in this layout.
	 */
	protected FrameLayout gameLayout = null;
	/**
	 * Only read in ChannelLogin: while it is true, login requests are dropped.
	 */
	static public boolean mChannelSDKLogin = false;
	/**
	 * The single progress dialog opened by onCheckUpdateApk; onUpdateAPK2, onInitGameWorld and
	 * onInitSDKFailed each dismiss it and clear the field.
	 */
	static public ProgressDialog mWaitNetDialog = null;
	/**
	 * Set by the first onUpdateAPK2 call in every branch, so later update results in the same
	 * process are ignored.
	 */
	static public boolean m_bIsOpenDialog = false;
	/**
	 * Gate for ChannelLogin and onCheckUpdateApk; it becomes true when no update is required or
	 * when the player chooses to continue.
	 */
	static public boolean mEnableAutoLogin = false;
	static public FenvitraAudioThread audiothr;
	// upload error no
	public static int mErrno = 110000;
	/**
	 * Grows with each SetRunOffErrno call, for example "a" and then "a->b".
	 */
	public static String mRunoffMsg;
	public static String mSid;

	/**
	 * Runs on the looper that handler is bound to; each Channel* poster depends on this to reach
	 * the SDK hooks and the dialog code.
	 */
	public static class ChannelHandler extends ShowDialogHandler {
		ChannelHandler(CrazySpriteActivity ma) {
			super(ma);
		}

		@Override
		public void handleMessage(Message msg) {
			// The three audio codes are only logged.
			switch (msg.what) {
			case FenvitraAudioThread.PLAY_MUSIC_OK:
				FenvitraAudioThread.log("music play succ:" + msg.obj);
				break;
			case FenvitraAudioThread.PLAY_MUSIC_FAIL:
				FenvitraAudioThread.log("music play fail:" + msg.obj);
				break;
			case FenvitraAudioThread.PLAY_SOUND_FAIL:
				FenvitraAudioThread.log("sound play fail:" + msg.obj);
				break;
				
			case CHANNEL_INIT:
				break;
			case CHANNEL_LOGIN:
				mhj.LoginSDK();
				break;
			case CHANNEL_USER_CENTER:
				mhj.UserCenterSDK();
				break;
			case CHANNEL_PAY:
				// Reads the static fields that ChannelPay set just before posting this message.
				mhj.PaySDK(mOrderID, mCustomInfo, ml64DJUid, mWaresID, mPrice, mMoney);
				break;
			case CHANNEL_QUIT:
				mhj.QuitSDK();
				break;
			case CHANNEL_CUSTOM_HANDLER:
				mhj.HandleCustomMessage(msg);
				break;
			case SET_RUNOFF_ERRNO:
				onSetRunOffErrno(msg.arg1);
				break;
			case CHANNEL_UPDATE_APK_2:
				onUpdateAPK2(msg.arg1);
				break;
			case CHANNEL_CHECK_UPDATE:
				onCheckUpdateApk(msg.arg1);
				break;
			case CHANNEL_SDK_INIT_SUCCESS:
				onInitGameWorld();
				break;
			// Shows the failure dialog and also records arg1 as the run-off step.
			case CHANNEL_SDK_INIT_FAILED:
				onInitSDKFailed();
				onSetRunOffErrno(msg.arg1);
				break;
			case CHANNEL_LOGIN_SERVER:
				break;
			}
			// An unzip reports success: stop the unzip threads

			if (msg.what == UnzipAssets.UnzipAssetsThread.UNZIP_ASSERT_PROGRESS_SUCCESS) {
				if (assertUnzipLoadingThr != null) {
					assertUnzipLoadingThr.shutdown();
					assertUnzipLoadingThr.interrupt();
					assertUnzipLoadingThr = null;
					PackMark.CreateFirstInstallAPKSuccessFile();
				}
				if (assertUnzipSplashThr != null) {
					assertUnzipSplashThr.shutdown();
					assertUnzipSplashThr.interrupt();
					assertUnzipSplashThr = null;
				}
			}
			// Every message also reaches ShowDialogHandler; codes that the switch does not handle,
			// such as HANDLER_SHOW_EXIT_DIALOG, are handled only there.
			super.handleMessage(msg);
		}
	}
	public static String mRoleID;
	public static int mMoney;
	public static String mOrderID;
	public static String mCustomInfo;
	public static long ml64DJUid;
	public static int mWaresID;
	public static int mPrice;
	public static String mRoleName;
	public static String mGrade;
	/**
	 * Shared by the unzip starters, ChannelHandler and finish(); a null value means no thread is
	 * running or it has already been stopped.
	 */
	public static UnzipAssets.UnzipAssetsThread assertUnzipLoadingThr;
	public static UnzipAssets.UnzipAssetsThread assertUnzipSplashThr;
	/**
	 * Written by ChannelUpdateAPK2 and read by onUpdateAPK2 once the message arrives.
	 */
	public static String mPatchNote;
	public static String mAPKUrl;
	public static boolean mForceUpdate;
	public static boolean mNeedUpdate;
	public static boolean mUpdateError;

	public static String mToken360;
	public static String mQID360;

	/**
	 * EUnzipAssets extracts pack1 and CrazySprite from zip files on worker threads, while
	 * ECopyFoldors copies the asset folders on the calling thread.
	 */
	static enum EAssetsCopyType {
		ECopyFoldors,
		EUnzipAssets
	};
	EAssetsCopyType eAssetCopyType = EAssetsCopyType.EUnzipAssets;
	/**
	 * Returns early when the layout already exists, so calling it again keeps the same view. The
	 * edit field is added before the view, so FrameLayout draws the view on top of it.
	 */
	protected void createGameFrameLayout() {

		if (gameLayout != null) {
			return;
		}

		ViewGroup.LayoutParams actParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		gameLayout = new FrameLayout(this);
		gameLayout.setLayoutParams(actParams);

		ViewGroup.LayoutParams editParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		CrazySpriteEditText edit = new CrazySpriteEditText(this);
		edit.setLayoutParams(editParams);
		gameLayout.addView(edit);

		mView = new CrazySpriteView(getApplication());
		mView.setInputPointSingle(true);

		// Links the text field to the view so that the view's text input goes through the edit
		// widget.
		mView.setTextField(edit);

		gameLayout.addView(mView);

		// Keeps the screen on while this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * CHANNEL_INIT has an empty case in ChannelHandler, so only ShowDialogHandler acts on it.
	 */
	public static void ChannelInit() {
		Message msg = new Message();
		msg.what = CHANNEL_INIT;
		handler.sendMessage(msg);
	}

	/**
	 * Posts nothing while a channel login is in progress or the update gate is still closed; a
	 * request that is dropped this way is not queued for later.
	 */
	public static void ChannelLogin() {
		if (mChannelSDKLogin == false && mEnableAutoLogin) {
			Message msg = new Message();
			msg.what = CHANNEL_LOGIN;
			handler.sendMessage(msg);
		}		
	}

	public static void ChannelQuit() {
		Message msg = new Message();
		msg.what = CHANNEL_QUIT;
		handler.sendMessage(msg);
	}
	
	public static void ChannelLoginServer()
	{
		Message msg = new Message();
		msg.what = CHANNEL_LOGIN_SERVER;
		handler.sendMessage(msg);
	}
	
	public static void ChannelUserCenter() {
		Message msg = new Message();
		msg.what = CHANNEL_USER_CENTER;
		handler.sendMessage(msg);
	}

	public static void ChannelCustomFunction(int custom_id, String jsonStr) {
		Message msg = new Message();
		msg.what = CHANNEL_CUSTOM_HANDLER;
		msg.arg1 = custom_id;
		msg.obj = jsonStr;
		handler.sendMessage(msg);
	}

	/**
	 * Status 100 only marks the player as in-game; any other status is passed to the exit dialog
	 * as arg1.
	 */
	public static void ChannelEnterExitGame(int status){		
		if(status == 100)
			MangHuangJiAppDJ.isInGame=true;
		else {
			Message msg = new Message();
			msg.what = HANDLER_SHOW_EXIT_DIALOG;
			msg.arg1 = status;
			handler.sendMessage(msg);
		}		
	}
	
	/**
	 * Stores the order in static fields before posting, because a Message here carries no payload
	 * for them.
	 */
	public static void ChannelPay(String orderID, String customInfo, long djUID, int waresID, int price, int money) {
		mOrderID = orderID;
		mCustomInfo = customInfo;
		ml64DJUid = djUID;
		mWaresID = waresID;
		mPrice = price;
		mMoney = money;
		Message msg = new Message();
		msg.what = CHANNEL_PAY;
		handler.sendMessage(msg);
	}
	/**
	 * Holds the last pay URL returned by PayH5 so the queued runnable can open it.
	 */
	public static String ms_url = "";

	/**
	 * Posts the order form asynchronously. On a reply, the body is parsed on the UI thread, and a
	 * status of 1 sends pay_url to openURL through the view's event queue. Any other status, and
	 * any JSON error, leaves nothing opened.
	 */
	public static void PayH5(String app_id,String time,
							 String version, String role_id,
							 int order_rmb , String game_order_id,
							 int game_create_time, String game_callback_info,
							 String sign)
	{

		OkHttpClient okHttpClient = new OkHttpClient();
		FormBody requestBody = new FormBody.Builder()
				.add("app_id", app_id)
				.add("time", time)
				.add("version", version)
				.add("role_id", role_id)
				.add("order_rmb", Integer.toString(order_rmb))
				.add("game_order_id", game_order_id)
				.add("game_create_time", Integer.toString(game_create_time))
				.add("game_callback_info", game_callback_info)
				.add("sign", sign).build();

		Request request = new Request.Builder()
				.url("https://pay.sdk.example/order.php").post(requestBody).build();
		okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {

				// The body is read on the callback thread, before the work moves to the UI thread.
				final String resp = response.body().string();
				if( resp != null)
				{

					CrazySpriteActivity.main.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{

							try
							{
								JSONObject object = new JSONObject(resp);
								int status = object.getInt("status");
								if( status == 1)
								{
									String pay_url = object.getString("pay_url");
									ms_url = pay_url;
									CrazySpriteView.mainView.queueEvent(new Runnable() {
										@Override
										public void run() {

											openURL(ms_url);
										}
									});
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}

						}
					});
				}

			}

		});
	}




	/**
	 * Posts to CrazySpriteView.handler rather than to this class's handler.
	 */
	public static void ChannelQueryPlatformInfo() {		
		Message msg = new Message();
		msg.what = CHANNEL_SEND_VERCODE;
		CrazySpriteView.handler.sendMessage(msg);
	}
	
	/**
	 * check_type 0 selects the client-update wording and the update prompts in onUpdateAPK2; any
	 * other value selects the login-server wording and skips the prompts.
	 */
	public static void ChannelUpdateAPK2(String url, String notes, boolean need_update, boolean force_update, boolean error, int check_type) {
		mAPKUrl = url;
		mPatchNote = notes;
		mNeedUpdate = need_update;
		mForceUpdate = force_update;
		mUpdateError = error;
		Message msg = new Message();
		msg.what = CHANNEL_UPDATE_APK_2;
		msg.arg1 = check_type;
		handler.sendMessage(msg);
	}

	/**
	 * Triggers the waiting progress dialog through onCheckUpdateApk.
	 */
	public static void ChannelCheckAPKUpdate(int check_type) {
		Message msg = new Message();
		msg.what = CHANNEL_CHECK_UPDATE;
		msg.arg1 = check_type;
		handler.sendMessage(msg);
	}

	/**
	 * The description is appended with "->" (for example, "init" and then "login" gives
	 * "init->login"), while the step number is applied later on the handler thread.
	 */
	public static void SetRunOffErrno(String errno_desc, int errno) {
		if (mRunoffMsg != null && !mRunoffMsg.isEmpty())
			mRunoffMsg += "->" + errno_desc;
		else
			mRunoffMsg = errno_desc;
		Message msg = new Message();
		msg.what = SET_RUNOFF_ERRNO;
		msg.arg1 = errno;
		handler.sendMessage(msg);
	}

	/**
	 * Relies on mhj, which onCreate sets.
	 */
	public static void JniReadPushNotification() {
		mhj.startService(new Intent(mhj, ReadPushNotificationService.class));
	}

	public static void JniSetPushSwitchState(String onoff) {
		PushUtil.setSwitchState(mhj, onoff);
	}

	/**
	 * Forwards to the subclass through mhj, so it needs onCreate to have run.
	 */
	public static int JniGetSplashCount() {
		return mhj.getSplashCount();
	}

	public static String JniGetSplashImageAt(int nIndex) {
		return mhj.getSplashImageAt(nIndex);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before the storage check, which reports its runoff through mhj.
		mhj = this;
		super.onCreate(savedInstanceState);
		// packmark and handler are created before InitSDK, so any message InitSDK posts has a
		// handler to reach.
		packmark = new PackMark(this);
		handler = new ChannelHandler(this);

		InitSDK();
		// A 1 MiB buffer shared by every _CopyAssets call, including the recursive ones.
		buf = new byte[1024 * 1024];
		Application app = getApplication();

		try {
			File f;
			// For storage root R and package P, this section yields szResPath = R/Android/data/P,
			// szRootPath = R/Android/data/P/CrazySprite/Media, and szUserPath = the user folder
			// under R, then P, then user.xml.
			szResPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			DJLog.d(TAG, szResPath);

			szUserPath = szResPath + File.separator + "Fenvitra";
			szResPath = szResPath + File.separator + "Android" + File.separator + "data" + File.separator + app.getPackageName();
			szRootPath = szResPath;

			f = new File(szUserPath);
			if (!f.exists()) {
				// mkdir creates a single level, which is why the two user folders are created one
				// at a time.
				f.mkdir();
			}
			szUserPath = szUserPath + File.separator + app.getPackageName();
			f = new File(szUserPath);
			if (!f.exists()) {
				f.mkdir();
			}
			szUserPath = szUserPath + File.separator + "user.xml";
			f = new File(szUserPath);
			if (!f.exists()) {
				f.createNewFile();
			}
			// The user file path is passed on after the file has been created, which is done only
			// when it was missing.
			CrazySpriteLib.nativeSetUserPath(szUserPath);
			
			f = new File(szRootPath);
			if (!f.exists()) {
				f.mkdirs();
			}
			
			szRootPath = szRootPath + File.separator + "CrazySprite";
			
			f = new File(szRootPath);
			if (f.exists() == false) {
				f.mkdirs();
			}
			
			szRootPath = szRootPath + File.separator + "Media";
			
			f = new File(szRootPath);
			if (f.exists() == false) {
				f.mkdirs();
			}
	
			// Crash logs are written into the Media directory with this suffix.
			CrazySpriteCrashHandler.setLogCatPath(szRootPath + "/", "_cpplogcat.txt");
			
			SharedPreferences mSharedPreferences = getSharedPreferences("FITST_INSTALL", MODE_PRIVATE);
			
			PackageInfo packageInfo;  
			
			long firstInstallTime = 0;  
			long lastUpdateTime = 0;  
			
			try {  
				packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);  
				firstInstallTime =  packageInfo.firstInstallTime;  
				lastUpdateTime = packageInfo.lastUpdateTime;  
			} catch (PackageManager.NameNotFoundException e) {  
				e.printStackTrace();  
			}   
			
			// Both values default to 0, so a launch with no stored install time takes the first
			// branch.
			long old_firstInstallTime = mSharedPreferences.getLong("FIRST", 0);   
			long old_lastUpdateTime = mSharedPreferences.getLong("UPDATA", 0);   
			
			File testFile;
			
			// No install time has been stored: this saves the current times and deletes every
			// marker, so all packs are extracted again. The file checks that follow only print
			// whether each marker still exists.
			if (old_firstInstallTime == 0) { 
				// 第一次安装
				SharedPreferences.Editor mEditor = mSharedPreferences.edit();          
				mEditor.putLong("FIRST", firstInstallTime);   
				mEditor.putLong("UPDATA", lastUpdateTime);   
				mEditor.commit();                

				packmark.deleteAllInstallMarkFile();
				packmark.deleteAllHighAPKMarkFile();
				
				String strTestFile = szRootPath + File.separator + "_sgxx_log_init_pack0.txt";
				testFile = new File(strTestFile);  
	            if(testFile.exists()) {  
	                System.out.println("--wocao testFile exists: " + strTestFile);  
	            } else {  
	                System.out.println("--wocao testFile does not exists: " + strTestFile);  
	            }  
	            
	            strTestFile = szRootPath + File.separator + "_sgxx_log_init_pack1.txt";
				testFile = new File(strTestFile);  
	            if(testFile.exists()) {  
	                System.out.println("--wocao testFile exists: " + strTestFile);  
	            } else {  
	                System.out.println("--wocao testFile does not exists: " + strTestFile);  
	            }  
	            
	            strTestFile = szRootPath + File.separator + "_sgxx_log_init_pack2.txt";
				testFile = new File(strTestFile);  
	            if(testFile.exists()) {  
	                System.out.println("--wocao testFile exists: " + strTestFile);  
	            } else {  
	                System.out.println("--wocao testFile does not exists: " + strTestFile);  
	            }  
	            
	            strTestFile = szRootPath + File.separator + "_sgxx_log_init_success.txt";
				testFile = new File(strTestFile);  
	            if(testFile.exists()) {  
	                System.out.println("--wocao testFile exists: " + strTestFile);  
	            } else {  
	                System.out.println("--wocao testFile does not exists: " + strTestFile);  
	            }  
	            
			} else if (old_lastUpdateTime != lastUpdateTime) {  
				// 更新覆盖
				Log.e("error", firstInstallTime + " " + lastUpdateTime + " " + old_firstInstallTime + " " + old_lastUpdateTime);
				
				SharedPreferences.Editor mEditor = mSharedPreferences.edit();          
				mEditor.putLong("FIRST", firstInstallTime);   
				mEditor.putLong("UPDATA", lastUpdateTime);
				mEditor.commit();
				
				packmark.deleteAllInstallMarkFile();
				packmark.deleteAllHighAPKMarkFile();
				
				String strTestFile = szRootPath + File.separator + "_sgxx_log_init_pack0.txt";
				testFile = new File(strTestFile);  
	            if(testFile.exists()) {  
	                System.out.println("--wocao testFile exists: " + strTestFile);  
	            } else {  
	                System.out.println("--wocao testFile does not exists: " + strTestFile);  
	            }  
	            
	            strTestFile = szRootPath + File.separator + "_sgxx_log_init_pack1.txt";
				testFile = new File(strTestFile);  
	            if(testFile.exists()) {  
	                System.out.println("--wocao testFile exists: " + strTestFile);  
	            } else {  
	                System.out.println("--wocao testFile does not exists: " + strTestFile);  
	            }  
	            
	            strTestFile = szRootPath + File.separator + "_sgxx_log_init_pack2.txt";
				testFile = new File(strTestFile);  
	            if(testFile.exists()) {  
	                System.out.println("--wocao testFile exists: " + strTestFile);  
	            } else {  
	                System.out.println("--wocao testFile does not exists: " + strTestFile);  
	            }  
	            
	            strTestFile = szRootPath + File.separator + "_sgxx_log_init_success.txt";
				testFile = new File(strTestFile);  
	            if(testFile.exists()) {  
	                System.out.println("--wocao testFile exists: " + strTestFile);  
	            } else {  
	                System.out.println("--wocao testFile does not exists: " + strTestFile);  
	            }  
			} 
				
			// Runs after any reset. With the success marker deleted and rVersion.xml still
			// present, CheckPackMarkType returns FristInstall.
			checkSDDataVersion();
		} catch (Exception e) {
			// A failure partway through leaves szRootPath at whatever value it had reached, and
			// that value is still passed on below.
			DJLog.e(TAG, "set root path exception", e);
		}
		// These calls run after the try block, so they run even if setting up the directories
		// failed.
		CrazySpriteLib.nativeSetDefaultPath(szRootPath);

		CrazySpriteLib.nativeSetDefaultAssetPath(getApplication().getPackageResourcePath(), "assets");

		CrazySpriteLib.nativeDumpConfig();

		// pack0 is copied synchronously here, before the splash service and the audio thread
		// start.
		unzipFirstAsserts();

		Intent splash = new Intent(this, ReadSplashService.class);
		startService(splash);

		// The audio thread gets the Media directory and runs at minimum priority.
		audiothr=new FenvitraAudioThread(getApplicationContext(),szRootPath);
		audiothr.setPriority(Thread.MIN_PRIORITY);
		audiothr.start();
		
	}

	/**
	 * Uploads mErrno + 9 when the player confirms, but only if mErrno is non-negative (110000 is
	 * sent as 110009), and then exits the game.
	 */
	public static void onInitSDKFailed() {
		if (mWaitNetDialog != null) {
			mWaitNetDialog.dismiss();
			mWaitNetDialog = null;
		}
		final AlertDialog.Builder normalDialog = new AlertDialog.Builder(mhj);
		normalDialog.setMessage("SDK初始化失败，请检查网络连接并重新启动。");
		normalDialog.setPositiveButton("确定",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					// report runoff
					if(MangHuangJiApp.mErrno>=0)
					{
						DJLog.d(TAG, "on press back send Runoff");
						mhj.UploatRunOff(MangHuangJiApp.mErrno + 9);	
					}					
					
					ExitGame();
				}
			});
		// 显示
		normalDialog.create().show();
	}

	/**
	 * Dismisses any waiting dialog and switches the window to the game layout, creating the layout
	 * on first use.
	 */
	public static void onInitGameWorld() {
		DJLog.d(TAG, "creating game FrameLayout...");
		
		if (mWaitNetDialog != null) {
			mWaitNetDialog.dismiss();
			mWaitNetDialog = null;
		}

		if (mhj.gameLayout == null) {
			mhj.createGameFrameLayout();
		}
		mhj.setContentView(mhj.gameLayout);
		DJLog.d(TAG, "Set contentview successful.");
	}

	/**
	 * Acts once per process. An error shows a non-cancelable exit dialog and uploads code 4. A
	 * required update with check_type 0 offers the download plus either exit (forced) or continue
	 * (optional). Every other case opens the login gate.
	 */
	public static void onUpdateAPK2(int check_type) {
		if (mWaitNetDialog != null) {
			mWaitNetDialog.dismiss();
			mWaitNetDialog = null;
		}
		if (!m_bIsOpenDialog) {
			if (mUpdateError) {
				String op_name = "";
				if (check_type == 0)
					op_name = "检查客户端更新";
				else
					op_name = "连接登录服务器";
				final AlertDialog.Builder normalDialog = new AlertDialog.Builder(mhj);
				normalDialog.setMessage(op_name + "时发生错误。请检查网络连接并稍后重试。");
				normalDialog.setPositiveButton("退出游戏",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							System.exit(0);
						}
					});
				normalDialog.setCancelable(false);
				normalDialog.show();
				// report runoff
				DJLog.d(TAG, "on connect webservice error send Runoff");
				mhj.UploatRunOff(4);
			} else if (mNeedUpdate && check_type == 0) {
				if (mForceUpdate) {
					final AlertDialog.Builder normalDialog = new AlertDialog.Builder(mhj);
					normalDialog.setMessage("检测到新版本客户端。本次更新为强制更新，不更新将无法继续游戏。是否立即更新？【更新后可领取豪华强更礼包】" + "\r\n" + mPatchNote);
					normalDialog.setPositiveButton("立即更新",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The APK is downloaded into the package's external data directory
								// as mhjupdate.apk.
								APKUpdateHelper.DownloadAPk(mhj, mAPKUrl, szResPath + File.separator + "mhjupdate.apk");
								dialog.dismiss();
							}
						});
					normalDialog.setNegativeButton("退出游戏",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								System.exit(0);
							}
						});
					normalDialog.setCancelable(false);
					normalDialog.show();
				} else {
					final AlertDialog.Builder normalDialog = new AlertDialog.Builder(mhj);
					normalDialog.setMessage("检测到新版本客户端。本次更新为强制更新，不更新将无法继续游戏。是否立即更新？【更新后可领取豪华强更礼包】" + "\r\n" + mPatchNote);
					normalDialog.setPositiveButton("立即更新",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								APKUpdateHelper.DownloadAPk(mhj, mAPKUrl, szResPath + File.separator + "mhjupdate.apk");
								dialog.dismiss();
							}
						});
					normalDialog.setNegativeButton("继续游戏",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Continuing without updating opens the login gate, so a later
								// ChannelLogin call goes through.
								mEnableAutoLogin = true;
							}
						});
					normalDialog.setCancelable(false);
					normalDialog.show();
				}
			} else {
				// This branch is also reached when an update is needed but check_type is non-zero.
				mEnableAutoLogin = true;
			}
			m_bIsOpenDialog = true;
		}
	}

	/**
	 * Shows the progress dialog only while the login gate is closed and no dialog is already
	 * showing; the result dismisses it.
	 */
	public static void onCheckUpdateApk(int check_type) {
		if (!mEnableAutoLogin && mWaitNetDialog == null) {
			String str_message;
			if (check_type == 0) {
				str_message = "正在检查版本更新...";
			} else {
				str_message = "正在连接登录服务器...";
			}
			mWaitNetDialog = ProgressDialog.show(mhj, "", str_message, true);
			mWaitNetDialog.setCancelable(false);
		}
	}

	/**
	 * Worked through: mErrno 110000 with errno 0 gives 10000, and 100000 then gives 0. With 110000
	 * and errno 5 the result is 110005, and with 10023 and errno 5 it is 10005. -1 disables the
	 * uploads in onStop and onInitSDKFailed, and a later step n from -1 gives (-1/10000)*10000 + n
	 * = n.
	 */
	public static void onSetRunOffErrno(int errno) {
		if (0 == errno) {
			if (mErrno >= 100000) {
				mErrno -= 100000;
			}
		} else if (100000 == errno) {
			if ((mErrno % 100000) >= 10000) {
				mErrno -= 10000;
			}
		} else if (-1 == errno) {
			mErrno = errno;
		} else {
			mErrno = (mErrno / 10000) * 10000 + errno;
		}
	}




	private void checkSDDataVersion() {
		packmark.CheckPackMarkType();
	}

	/**
	 * Lazily shared copy buffer, allocated in onCreate before any copy runs.
	 */
	byte[] buf = null;

	/**
	 * Copies pack0 only when its marker is missing or holds a version other than the APK's. The
	 * marker is first recreated empty and receives the version only after a full copy, and an
	 * empty marker reads as 0. So an interrupted copy is retried on the next launch whenever the
	 * APK version is non-zero.
	 */
	private boolean unzipFirstAsserts() {
		boolean bAssetsCoped = false;
		String strPackTestFile;
		File testFile;
		
		String szTargetPathPack0 = szResPath + "/";
		strPackTestFile = szRootPath + File.separator + "_sgxx_log_init_pack0.txt";
		
		testFile = new File(strPackTestFile);
		if (testFile.exists()) {
			
			if (packmark.GetPackMarkFileVersion(strPackTestFile) != packmark.GetAPKVersion()) {
				/* 如果本地已经存在的解压文件中的版本号与apk的版本号不相等，重新创建解压标记文件*/
				packmark.deleteFile(strPackTestFile);
				packmark.createFile(strPackTestFile);				
				bAssetsCoped = true;				
			} else {				
				bAssetsCoped = false;
			}
		} else {			
			packmark.createFile(strPackTestFile);
			bAssetsCoped = true;
		}
		
		// The marker gets the version only when every file copied.
		if (bAssetsCoped && _CopyAssets("pack0", szTargetPathPack0)) {
			PackMark.CreatePack0SuccessFile();
		}
		return bAssetsCoped;
	}

	/**
	 * Extracts pack1 only for FristInstall or APKHighVersionCopy; otherwise it reports progress
	 * slot 0 as 100 right away. In unzip mode the marker path and the APK version are handed to
	 * the worker thread, and the thread is started only if init succeeds.
	 */
	public static void unzipSplashAsserts() {
		if (packmark.GetMarkType() == PackMark.MarkType.FristInstall || packmark.GetMarkType() == PackMark.MarkType.APKHighVersionCopy) {
			String strPackTestFile;
			File testFile;
			String szPackName = "pack1";
			String szTargetPath = szResPath;
			
			if(mhj.eAssetCopyType == EAssetsCopyType.EUnzipAssets){
				strPackTestFile = szRootPath + File.separator + "_sgxx_log_init_pack1.txt";
				testFile = new File(strPackTestFile);
				if (testFile.exists()) {
					if (packmark.GetPackMarkFileVersion(strPackTestFile) != packmark.GetAPKVersion()) {
						packmark.deleteFile(strPackTestFile);
						packmark.createFile(strPackTestFile);
					}
				} else {
					packmark.createFile(strPackTestFile);
				}
				CrazySpriteLib.nativeSetUnzipPackProgress(0, 0);
				assertUnzipSplashThr = new UnzipAssets.UnzipAssetsThread(mhj, szPackName + ".zip", szTargetPath, 0);
				assertUnzipSplashThr.setPackMarkFileData(packmark.GetAPKVersion(), strPackTestFile);
				if (assertUnzipSplashThr.init()) {
					assertUnzipSplashThr.start();
				}
			} else if(mhj.eAssetCopyType == EAssetsCopyType.ECopyFoldors){
				
				CrazySpriteLib.nativeSetUnzipPackProgress(0, 0);
				mhj._CopyAssets(szPackName, szTargetPath + "/");
				CrazySpriteLib.nativeSetUnzipPackProgress(0, 100);
			}
		} else {
			CrazySpriteLib.nativeSetUnzipPackProgress(0, 100);
		}
	}

	/**
	 * Same scheme as unzipSplashAsserts, but for CrazySprite.zip on progress slot 1. Its thread is
	 * the one whose success message makes ChannelHandler write the install success markers.
	 */
	public static void unzipSecondAsserts() throws IOException {
		Log.i("unzip Second Aeests Type :", packmark.GetMarkType().toString());
		if (packmark.GetMarkType() == PackMark.MarkType.FristInstall || packmark.GetMarkType() == PackMark.MarkType.APKHighVersionCopy) {
			String strPackTestFile;
			File testFile;
			
			if(mhj.eAssetCopyType == EAssetsCopyType.EUnzipAssets){
				if(mhj.eAssetCopyType == EAssetsCopyType.EUnzipAssets){
					strPackTestFile = szRootPath + File.separator + "_sgxx_log_init_pack2.txt";
					testFile = new File(strPackTestFile);
					if (testFile.exists()) {
						if (packmark.GetPackMarkFileVersion(strPackTestFile) != packmark.GetAPKVersion()) {
							packmark.deleteFile(strPackTestFile);
							packmark.createFile(strPackTestFile);
						}
					} else {
						packmark.createFile(strPackTestFile);
					}
					CrazySpriteLib.nativeSetUnzipPackProgress(1, 0);
					assertUnzipLoadingThr = new UnzipAssets.UnzipAssetsThread(mhj, "CrazySprite" + ".zip", szResPath, 1);
					assertUnzipLoadingThr.setPackMarkFileData(packmark.GetAPKVersion(), strPackTestFile);
					if (assertUnzipLoadingThr.init()) {
						assertUnzipLoadingThr.start();
					}
				}				
			} else if(mhj.eAssetCopyType == EAssetsCopyType.ECopyFoldors){
				
				CrazySpriteLib.nativeSetUnzipPackProgress(1, 0);
				mhj._CopyAssets("CrazySprite", szResPath + "/");
				CrazySpriteLib.nativeSetUnzipPackProgress(1, 100);
			}
		} else {
			CrazySpriteLib.nativeSetUnzipPackProgress(1, 100);
		}
	}

	/** Answers false when any file could not be copied. */
	private boolean _CopyAssets(String szAssetDir, String szTargetDir) {
		String[] szFileName = null;
		boolean bCopied = true;
		try {
			szFileName = getResources().getAssets().list(szAssetDir);
		} catch (IOException e1) {
			return false;
		}
		File fFilePath = new File(szTargetDir);
		if (!fFilePath.exists())
			fFilePath.mkdirs();

		// A failure on one entry is printed and clears the result, but the loop still continues
		// with the remaining entries.
		for (int i = 0; i < szFileName.length; i++) {
			try {
				String szCurrentFileName = szFileName[i];
				if (szCurrentFileName.contains(".") == true) {
					File tempFile = new File(fFilePath, szCurrentFileName);
					if (tempFile.exists()) {
						tempFile.delete();
					}

					String szInputPath;
					if (szAssetDir.length() != 0)
						szInputPath = szAssetDir + "/" + szCurrentFileName;
					else
						szInputPath = szCurrentFileName;
					try (InputStream myInput = getAssets().open(szInputPath);
							FileOutputStream myOutput = new FileOutputStream(tempFile)) {
						int length;
						// Reads through the shared buffer until read returns 0 or -1.
						while ((length = myInput.read(buf)) > 0) {
							myOutput.write(buf, 0, length);
						}
					}
				} else {
					// names without a dot are treated as sub-directories
					if (szAssetDir.length() == 0)
						bCopied &= _CopyAssets(szCurrentFileName, szTargetDir + szCurrentFileName + "/");
					else
						bCopied &= _CopyAssets(szAssetDir + "/" + szCurrentFileName, szTargetDir + szCurrentFileName + "/");
				}
			} catch (Exception e) {
				e.printStackTrace();
				bCopied = false;
			}
		}
		return bCopied;
	}

	/**
	 * After the base finish, this signals the audio and unzip threads and clears their static
	 * references, so the success check in ChannelHandler finds them null.
	 */
	@Override
	public void finish() {
		super.finish();
		
		if (null != audiothr ) {
			audiothr.SetInterrupt(true);
			audiothr = null;
		}
		if (null != assertUnzipLoadingThr) {
			assertUnzipLoadingThr.SetInterrupt(true);
			assertUnzipLoadingThr = null;
		}
		if (null != assertUnzipSplashThr) {
			assertUnzipSplashThr.SetInterrupt(true);
			assertUnzipSplashThr = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (null != audiothr)
			audiothr.onPause();
	}

	@Override
	protected void onStop() {
		// report runoff
		if(MangHuangJiApp.mErrno>=0)
		{
			DJLog.d(TAG, "on press home send Runoff");
			UploatRunOff(MangHuangJiApp.mErrno+6);
		}
		
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(null != audiothr)
			audiothr.onResume();
		
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {		
		super.onKeyDown(keyCode, event);

	switch(keyCode)
        {        
        case KeyEvent.KEYCODE_VOLUME_UP: 
        {
        	int vol=FenvitraAudioThread.dhmusicmg.getMusicVol()+1;
        	vol= (vol>FenvitraAudioThread.dhmusicmg.getMusicMaxVol())?FenvitraAudioThread.dhmusicmg.getMusicMaxVol():vol;
        	FenvitraAudioThread.dhmusicmg.setMusicVol(vol);
        	System.out.println("===---------------KEY DOWN VOL UP---------------===");
        }        
        break;
        
        case KeyEvent.KEYCODE_VOLUME_DOWN: 
        {
        	int vol=FenvitraAudioThread.dhmusicmg.getMusicVol()-1;
        	vol= (vol<0)?0:vol;
        	FenvitraAudioThread.dhmusicmg.setMusicVol(vol);
        	System.out.println("===---------------KEY DOWN VOL Down---------------===");
        }        
        break;
        }
      return true;
    }	
	
	/**
	 * Reads and writes the marker files in szRootPath. owner and selfRef are static, so the static
	 * Create* helpers act on the most recently constructed instance.
	 */
	static class PackMark {
		/**
		 * The values are chosen by CheckPackMarkType; the unzip methods extract only for the first
		 * two.
		 */
		enum MarkType {
			FristInstall,
			APKHighVersionCopy,
			Update
		}

		public static final String pack0UnzipMarkFile = "_sgxx_log_init_pack0.txt";
		public static final String pack1UnzipMarkFile = "_sgxx_log_init_pack1.txt";
		public static final String pack2UnzipMarkFile = "_sgxx_log_init_pack2.txt";
		public static final String packSuccessUnzipMarkFile = "_sgxx_log_init_success.txt";
		/**
		 * Only deleted and checked in the shown code: the success file is written by
		 * CreateFirstInstallAPKSuccessFile.
		 */
		public static final String highApkCopyWaitFilesMarkFile = "_sgxx_log_hapk_waits.txt";
		public static final String highApkCopyOkFilesMarkFile = "_sgxx_log_hapk_oks.txt";
		public static final String highApkCopySuccessMarkFile = "_sgxx_log_hapk_success.txt";
		public static final String versionFile = "rVersion.xml";

		public MarkType marktype;
		private static MangHuangJiApp owner;
		private static PackMark selfRef;

		/**
		 * 0 means the version has not been read yet; the constructor resets it, so each new
		 * instance reads it again.
		 */
		public static int nAPKVersion = 0;

		public PackMark(MangHuangJiApp _owner) {
			selfRef = this;
			owner = _owner;
			this.nAPKVersion = 0;
		}

		public MarkType GetMarkType() {
			return marktype;
		}

		/**
		 * With no rVersion.xml, the type is FristInstall and every marker is deleted. With
		 * rVersion.xml but no success marker, it is FristInstall. If the high-APK success marker
		 * is missing or its version differs from the APK's, it is APKHighVersionCopy. Otherwise
		 * the type stays Update.
		 */
		public void CheckPackMarkType() {
			String strTestFile;
			this.marktype = MarkType.Update;
			strTestFile = owner.szRootPath + File.separator + versionFile;
			File testFile = new File(strTestFile);
			if (testFile.exists() == false) {
				this.marktype = MarkType.FristInstall;
				deleteAllInstallMarkFile();
				deleteAllHighAPKMarkFile();
				return;
			}
			if (IsFirstInstallAPKSuccess() == false) {
				this.marktype = MarkType.FristInstall;
			} else if (IsHighApkDataCopySuccess() == false) {
				this.marktype = MarkType.APKHighVersionCopy;
			}
		}

		public boolean IsFirstInstallAPKSuccess() {
			String strTestFile;
			strTestFile = owner.szRootPath + File.separator + packSuccessUnzipMarkFile;
			File testFile = new File(strTestFile);
			if (testFile.exists() == false) {
				return false;
			}
			return true;
		}
		/**
		 * Recreates the pack0 marker and writes the APK version followed by a newline; it depends
		 * on a PackMark having been constructed.
		 */
		public static void CreatePack0SuccessFile() {
			String strTestFile;
			
			try {
				selfRef.deleteFile(owner.szRootPath + File.separator + pack0UnzipMarkFile);
				selfRef.createFile(owner.szRootPath + File.separator + pack0UnzipMarkFile);
				strTestFile = owner.szRootPath + File.separator + pack0UnzipMarkFile;
				File testFile = new File(strTestFile);
				if (testFile.exists()) {
					FileWriter fr = new FileWriter(testFile);
					BufferedWriter ba = new BufferedWriter(fr);
					ba.write(Integer.toString(selfRef.GetAPKVersion()));
					ba.write("\n");
					ba.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
		/**
		 * Writes the APK version into both success markers, so the next CheckPackMarkType call
		 * returns Update.
		 */
		public static void CreateFirstInstallAPKSuccessFile() {
			String strTestFile;

			try {
				selfRef.deleteFile(owner.szRootPath + File.separator + packSuccessUnzipMarkFile);
				selfRef.createFile(owner.szRootPath + File.separator + packSuccessUnzipMarkFile);
				strTestFile = owner.szRootPath + File.separator + packSuccessUnzipMarkFile;
				File testFile = new File(strTestFile);
				if (testFile.exists()) {
					FileWriter fr = new FileWriter(testFile);
					BufferedWriter ba = new BufferedWriter(fr);
					ba.write(Integer.toString(selfRef.GetAPKVersion()));
					ba.write("\n");
					ba.close();
				}
				selfRef.deleteFile(owner.szRootPath + File.separator + highApkCopySuccessMarkFile);
				selfRef.createFile(owner.szRootPath + File.separator + highApkCopySuccessMarkFile);
				strTestFile = owner.szRootPath + File.separator + highApkCopySuccessMarkFile;
				testFile = new File(strTestFile);
				if (testFile.exists()) {
					FileWriter fr = new FileWriter(testFile);
					BufferedWriter ba = new BufferedWriter(fr);
					ba.write(Integer.toString(selfRef.GetAPKVersion()));
					ba.write("\n");
					ba.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public boolean IsHighApkDataCopySuccess() {
			String strTestFile = owner.szRootPath + File.separator + highApkCopySuccessMarkFile;
			File testFile = new File(strTestFile);
			// Also needs the stored version to match, so an APK with a new asset version counts as
			// not yet copied.
			return testFile.exists() && (GetAPKVersion() == GetPackMarkFileVersion(strTestFile));
		}

		public void deleteAllInstallMarkFile() {
			deleteFile(owner.szRootPath + File.separator + pack0UnzipMarkFile);
			deleteFile(owner.szRootPath + File.separator + pack1UnzipMarkFile);
			deleteFile(owner.szRootPath + File.separator + pack2UnzipMarkFile);
			deleteFile(owner.szRootPath + File.separator + packSuccessUnzipMarkFile);
		}

		public void deleteAllHighAPKMarkFile() {
			deleteFile(owner.szRootPath + File.separator + highApkCopyOkFilesMarkFile);
			deleteFile(owner.szRootPath + File.separator + highApkCopyWaitFilesMarkFile);
			deleteFile(owner.szRootPath + File.separator + highApkCopySuccessMarkFile);
		}

		public void deleteFile(String szFile) {
			File f = new File(szFile);
			if (f.exists()) {
				f.delete();
			}
		}

		/**
		 * Leaves an existing file and its content as they are; callers that need an empty marker
		 * delete the file first.
		 */
		public void createFile(String szFile) {
			File f = new File(szFile);
			if (f.exists() == false) {
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Splits the first line of the bundled rVersion.xml on double quotes and parses the second
		 * piece; a line of the form x="57" gives 57. An IOException leaves the value at 0, so the
		 * next call tries again.
		 */
		public int GetAPKVersion() {
			if (nAPKVersion == 0) {
				try {
					InputStream is = owner.getResources().getAssets().open("pack0/CrazySprite/Media/rVersion.xml");
					DataInputStream dis = new DataInputStream(is);
					String szVero = dis.readLine();
					String szVer[] = szVero.split("\"");
					nAPKVersion = Integer.valueOf(szVer[1]);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return nAPKVersion;
		}

		/**
		 * Returns the integer on the first line (for example, "57\n" gives 57), or 0 for an empty
		 * file or a read error.
		 */
		public int GetPackMarkFileVersion(String szFile) {
			int nVersion = 0;
			try (BufferedReader br = new BufferedReader(new FileReader(szFile))) {
				String szVersion = br.readLine();
				if (szVersion != null) {
					nVersion = Integer.valueOf(szVersion);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return nVersion;
		}
	}
}
