/*
 * Base activity for a game whose text input and shutdown go through CrazySpriteLib and an optional
 * CrazySpriteView. onCreate checks external storage, fills the static device and network fields,
 * and creates the UI-thread handler. After that, static methods post messages to the handler,
 * which shows plain dialogs, edit boxes or exit prompts on the activity. Edit-box text goes back
 * to native code through the view's queueEvent. Exit either raises the renderer's isExit flag or
 * calls ExitGame, which stops native code and ends the process. The static main and handler are
 * shared by all these paths, so the static helpers need onCreate to have run first.
 */
package org.cs.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.fenvitra.manghuangji.MangHuangJiApp;
import com.fenvitra.manghuangji.MangHuangJiAppDJ;
import com.fenvitra.manghuangji.util.DJLog;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

public class CrazySpriteActivity extends Activity{
	
	private static final String TAG = CrazySpriteActivity.class.getCanonicalName();
	
	/**
	 * Message codes sent to handler; ShowDialogHandler ignores any other code.
	 */
	public static final int HANDLER_SHOW_DIALOG = 1;
	public static final int HANDLER_SHOW_EDITBOX_DIALOG = 2;
	public static final int HANDLER_SHOW_EXIT_DIALOG = 3;
	
	/**
	 * May stay null. Every use checks for null first: pause and resume are then skipped, exits
	 * call ExitGame directly, and edit-box results are dropped.
	 */
	protected CrazySpriteView mView;
	
	/**
	 * Latest created instance, used by the static openURL and ExitGame, which have no instance of
	 * their own.
	 */
	public static CrazySpriteActivity main = null;
	/**
	 * Created in onCreate on the UI thread only after the storage check passes; until then the
	 * static posting helpers have no handler to send to.
	 */
	public static Handler handler;
	
	/**
	 * These static fields are filled by collectDeviceInfo and isNetworkAvailable and hold their
	 * defaults until those run.
	 */
	public static String mWifiOrMobile;
	public static String mMobileType;
	public static String mVersionName;
	public static String mModel;
	public static String mOSVersion;
	public static String mIMEI;
	public static String mOpName;
	public static int mVersionCode = 0;
	
	// 网络类型
	public static String mNetworkType;
	
	//检查SDCard是否异常
	private boolean checkSDCard()
	{
		// Any state other than mounted blocks the game; the shared state gets its own message, and
		// every other state gets the generic one.
		String status = Environment.getExternalStorageState();
		DJLog.d("SDCard", "sdcard stat: " + status);
		
		if (!status.equals(Environment.MEDIA_MOUNTED))
		{
			String message;
			if (status.equals(Environment.MEDIA_SHARED))
			{
				message = "无法访问SD卡。"
					+ "请关闭您手机的USB大容量储存设备共享，"
					+ "并断开与计算机的连接后重新启动游戏。";
			}
			else
			{
				message = "无法访问SD卡。"
					+ "请检查您的手机SD卡是否插好。";
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);			
			builder.setMessage(message);
			builder.setPositiveButton("退出游戏",
				new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {	
						dialog.dismiss();
						System.exit(0);	
					}
				}
			);			
			// Without this the back key could close the dialog, leaving the game running without
			// storage; the exit button is the only way out.
			builder.setCancelable(false);
			builder.show();
			
			DJLog.d(TAG, "on sdcard error send Runoff");
			// show() does not block, so code 1 is reported as soon as the dialog is put up, before
			// the user taps anything.
			MangHuangJiApp.mhj.UploatRunOff(1);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Offers the system settings screen (request code 0) or a plain dismiss; neither button
	 * retries the network check.
	 */
	protected void alertNewworkDisconnect(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("网络未连接，请设置网络");
		builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {	
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				//打开系统设置页面
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivityForResult(intent,0);
			}
		});
		builder.setNegativeButton("返回", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * Back is always consumed; only the first event of a press (repeat count 0) opens the exit
	 * prompt, so holding the key does not stack prompts.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
				ShowExitGameDialog();
			}
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Only the package lookup's NameNotFoundException is caught; it is thrown before any field is
	 * set, so on that failure every field keeps its earlier value.
	 */
	private void collectDeviceInfo(){
		
		try{
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			mVersionName = pi.versionName;
			mVersionCode = pi.versionCode;
			
			TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
			mModel =android.os.Build.MODEL;
			mIMEI = tm.getDeviceId();
			// With no telephony device ID, the Wi-Fi MAC address is used; if that is also null or
			// empty, the literal text "null" is stored so later code never sees null.
			if(mIMEI == null){
				mIMEI = getLocalMacAddress();
			}
			if(mIMEI == null || mIMEI.equals(""))
				mIMEI = "null";
			mOSVersion = android.os.Build.VERSION.RELEASE;
			String simOperator = tm.getSimOperator();
			// The SIM operator code is matched against fixed codes to pick a label, and anything
			// unmatched gets the catch-all label.
			if (simOperator.equals("46000") || simOperator.equals("46002")) {
				mOpName = "中国移动";
			} else if (simOperator.equals("46001")) {
				mOpName = "中国联通";
			} else if (simOperator.equals("46003")) {
				mOpName = "中国电信";
			} else {
				mOpName = "其他运营商";
			}
			
			// Types not listed here fall to default and get the same text as NETWORK_TYPE_UNKNOWN.
			switch (tm.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				mNetworkType = "1xRTT";break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				mNetworkType = "CDMA";break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				mNetworkType = "EDGE";break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				mNetworkType = "EVDO_0";break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				mNetworkType = "EVDO_A";break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				mNetworkType = "GPRS";break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				mNetworkType = "HSDPA";break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				mNetworkType = "HSPA";break;		
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				mNetworkType = "HSUPA";break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				mNetworkType = "UMTS";break;
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				mNetworkType = "Unkown Networ type";break;
			default: mNetworkType = "Unkown Networ type";break;
			}
			
			// Called for its side effect too: it fills mWifiOrMobile and mMobileType when
			// connected.
			if(!isNetworkAvailable()){	
				alertNewworkDisconnect();
			}
		}catch(PackageManager.NameNotFoundException e){
			DJLog.e(TAG, "Collect device info exception", e);
		}
	}
	
	public String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// Reads the address from the current Wi-Fi connection info; the result is passed through
		// as returned, including null.
		return info.getMacAddress();
	}

	/**
	 * True only when an active network exists and is CONNECTED. "WIFI" sets mMobileType to the
	 * text "null", "MOBILE" stores the network's extra info, and other types leave it unchanged; a
	 * false result changes no field.
	 */
	protected boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWorkInfo = connectivity.getActiveNetworkInfo();
		if (netWorkInfo != null && netWorkInfo.getState() == NetworkInfo.State.CONNECTED ) {
			mWifiOrMobile = netWorkInfo.getTypeName();
			if("WIFI".equals(mWifiOrMobile)){
				mMobileType = "null";
			}else if("MOBILE".equals(mWifiOrMobile)) {
				mMobileType = netWorkInfo.getExtraInfo();
			}
			return true;
		}
		return false;
	}
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned before the storage check, so main is set even when the activity stops early on
        // a storage error.
        main = this;
        if (!checkSDCard())return;
        // Device info is gathered only once storage is usable, and the handler is created last.
        collectDeviceInfo();
        handler = new ShowDialogHandler(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (mView != null) {
        	mView.onPause();
        }
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	if ( mView != null ) {
    		mView.onResume();
    	}
    }
    
    /**
     * Tapping OK only dismisses; no result is reported.
     */
    private void showDialog(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                            int whichButton) {}
                })
                .create().show();
    }
    
    /**
     * Confirm reports mErrno + 5 when mErrno is zero or more (mErrno 2 reports 7), then exits
     * through the same path as ExitTheGame; cancel only dismisses.
     */
    public void showExitDialog(String mess){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(mess);
    	builder.setTitle("提示");
    	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
				if (MangHuangJiApp.mErrno >= 0) {
					DJLog.d(TAG, "on press back send Runoff");
					MangHuangJiApp.mhj.UploatRunOff(MangHuangJiApp.mErrno + 5);
				}
				if (mView != null) {
        		    mView.mRenderer.isExit = true;
                } else {
                	ExitGame();
                }
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				dialog.dismiss();
			}
		});
		AlertDialog dlg = builder.create();
		dlg.show();    	
    }
    
    /**
     * Same exit path as the dialog's confirm button, but with no prompt and no report: with a view
     * the renderer is flagged to exit, otherwise the process ends now.
     */
    public void ExitTheGame(){
        if (mView != null) {
		    mView.mRenderer.isExit = true;
        } else {
        	ExitGame();
        }
    }
    
    /**
     * Uses the static main, so it needs an activity to have been created.
     */
    protected static void openURL(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        main.startActivity(i);
    }
    
    /**
     * Packs the parameters into an EditBoxMessage and posts it, so the dialog is built on the
     * handler's thread rather than the caller's.
     */
    private static void showEditBoxDialog(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
    	Message msg = new Message();
        msg.what = CrazySpriteActivity.HANDLER_SHOW_EDITBOX_DIALOG;
        msg.obj = new EditBoxMessage(title, content, inputMode, inputFlag, returnType, maxLength);
        CrazySpriteActivity.handler.sendMessage(msg);
    }
    
    private void onShowEditBoxDialog(EditBoxMessage msg) {
    	// The dialog casts its context back to CrazySpriteActivity, so it must be given this
    	// activity.
    	CrazySpriteEditBoxDialog dialog = new CrazySpriteEditBoxDialog(this, msg);
    	dialog.show();
    }
    
    /**
     * The text is encoded as UTF-8 bytes into a final array that the Runnable captures; the
     * Runnable runs on the view's queue, so native code receives it there. With no view, the text
     * is discarded.
     */
    public void setEditBoxResult(String result) {
    	// 输入内容可能是密码，只记录长度
    	Log.i("editbox_content", "length: " + result.length());
    	try {
    		final byte[] bytesUTF8 = result.getBytes("UTF8");
    		
            if (mView != null) {
        		mView.queueEvent(new Runnable() {
        			public void run() {
        				CrazySpriteLib.nativeSetEditboxText(bytesUTF8);
        			}
        		});
            }
    		
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Holds the activity weakly so pending messages do not keep it alive, and dispatches each code
     * to the matching activity method. For the exit code outside the game it always prompts;
     * inside the game, arg1 0 exits at once and any other value prompts.
     */
    public static class ShowDialogHandler extends Handler {
        protected WeakReference<CrazySpriteActivity> mActivity;

        protected ShowDialogHandler(CrazySpriteActivity activity) {
            mActivity = new WeakReference<CrazySpriteActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CrazySpriteActivity theActivity = mActivity.get();
            switch (msg.what) {
            case HANDLER_SHOW_DIALOG:
                theActivity.showDialog(((DialogMessage) msg.obj).title,
                        ((DialogMessage) msg.obj).message);
                break;
            case HANDLER_SHOW_EDITBOX_DIALOG:
            	theActivity.onShowEditBoxDialog((EditBoxMessage) msg.obj);
            	break;
            case HANDLER_SHOW_EXIT_DIALOG:
            	if (!MangHuangJiAppDJ.isInGame) {
            		theActivity.showExitDialog("确定要退出游戏吗?");
            	} else {
            		if (msg.arg1 == 0) {
            		    theActivity.ExitTheGame();
            		} else {
            			theActivity.showExitDialog("确定要退出游戏吗?");
            		}
            	}
            	break;
            }
        }
    }
    
    /**
     * Outside the game this posts arg1 0 to this class's handler; inside it the request goes to
     * the view's handler as HANDLER_SHOW_GAME_EXIT_DIALOG instead.
     */
    public static void ShowExitGameDialog() {
    	if (!MangHuangJiAppDJ.isInGame) {
    	    Message msg = new Message();
    	    msg.what = CrazySpriteActivity.HANDLER_SHOW_EXIT_DIALOG;
    	    // Outside the game the handler prompts whatever arg1 holds; arg1 only changes the
    	    // outcome for messages handled while isInGame is true.
    	    msg.arg1 = 0;
    	    CrazySpriteActivity.handler.sendMessage(msg);
    	} else {
    		Message msg = CrazySpriteView.handler.obtainMessage(CrazySpriteView.HANDLER_SHOW_GAME_EXIT_DIALOG);
    		CrazySpriteView.handler.sendMessage(msg);
    	}
    }
    
    /**
     * Native shutdown runs first, while the process is still alive; System.exit then ends the
     * process right after finish is requested.
     */
    public static void ExitGame() {
    	CrazySpriteLib.nativeDone();
		main.finish();
		System.exit(0);
    }

}
