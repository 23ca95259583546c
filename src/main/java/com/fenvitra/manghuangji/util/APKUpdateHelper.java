/*
 * Downloads an APK with OkHttp on a background thread, writing it to the given path while a
 * non-cancelable progress dialog shows the percentage. When the download finishes, it launches the
 * system installer on the file. The worker thread never touches the dialog; it stores the
 * percentage in a static field and posts message codes to a static Handler. That Handler updates
 * the dialog, closes it, or turns it into an error notice on its own thread. Context, dialog and
 * file path are static, so a second DownloadAPk call replaces those of the first.
 */
package com.fenvitra.manghuangji.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class APKUpdateHelper {
	/**
	 * Message codes posted from the worker thread to handler.
	 */
	private static final int APK_DOWNLOADING = 4001;
	private static final int APK_DOWNLOAD_COMPLETE = 4002;
	private static final int APK_DOWNLOAD_ERROR = 4003;
	
	/**
	 * Last computed percentage, written by the worker thread and read by handler when
	 * APK_DOWNLOADING arrives.
	 */
	private static int progress;
	
	private static Context mContext;
	private static ProgressDialog pd;
	private static String mApkPathString;
	
	/**
	 * Created when the class is first initialised. With the no-argument constructor, it delivers
	 * on the looper of that thread, and the dialog calls below must run on the UI thread.
	 */
	static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case APK_DOWNLOADING:
				pd.setProgress(progress);
				break;
			case APK_DOWNLOAD_COMPLETE:
				pd.cancel();
				APKUpdateHelper.InstallAPK(mContext, mApkPathString);
				break;
			// On error the same dialog is cancelled, retitled and shown again, now cancelable so
			// the user can dismiss it.
			case APK_DOWNLOAD_ERROR:
				pd.cancel();
				pd.setTitle("\u9519\u8bef");
				pd.setMessage("\u7f51\u7edc\u94fe\u63a5\u5f02\u5e38,\u4e0b\u8f7d\u5931\u8d25!");
				pd.show();
				pd.setCancelable(true);
				break;
			}
		}
	};
	
	public static void InstallAPK(Context tempContext,String fileName){
	  	  Intent intent = new Intent(Intent.ACTION_VIEW);
		  // NEW_TASK lets a Context that is not an Activity start the installer.
		  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  File file = new File(fileName);
		  try{			  
			  intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			  tempContext.startActivity(intent);
		  }catch(Exception e){
			  	e.printStackTrace();
			  	// If starting the installer throws, an alert is shown instead of the exception
			  	// escaping.
			  	AlertDialog.Builder build = new AlertDialog.Builder(tempContext);
			  	build.setMessage("\u66f4\u65b0\u6587\u4ef6\u4e0d\u5b58\u5728\u6216\u8005\u5df2\u7ecf\u635f\u574f!");
			  	build.show();
		  }
	  }
	
	
    public static void DownloadAPk(final Context tempContext,final String downloadUrl,final String apkFilePath) {
    	mContext = tempContext;
    	mApkPathString = apkFilePath;
    	final ConnectivityManager cm = (ConnectivityManager)tempContext.
    			getSystemService(Context.CONNECTIVITY_SERVICE);
    	
    	pd = new ProgressDialog(tempContext);
    	pd.setTitle("\u6e38\u620f\u66f4\u65b0");
    	pd.setMessage("\u6b63\u5728\u4e0b\u8f7d\u66f4\u65b0\uff0c\u8bf7\u7a0d\u540e\u2026\u2026");
    	pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	pd.show();
    	// Cancelling is disabled so the user cannot dismiss the dialog mid-download; the error
    	// case turns it back on.
    	pd.setCancelable(false);
    	
        new Thread() {  
            public void run() {  
            	OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(downloadUrl)
                        .get()
                        .build();
                Call call = client.newCall(request);
                FileOutputStream fos = null;
                try (Response response = call.execute()) {
                    if (!response.isSuccessful()) {
                        handler.sendEmptyMessage(APK_DOWNLOAD_ERROR);
                        return;
                    }
                    // Total size in bytes, used as the denominator for the progress percentage.
                    long total = response.body().contentLength();
                    InputStream is = response.body().byteStream();
                    if (is != null) {  
                        File file = new File(apkFilePath);  
                        fos = new FileOutputStream(file);  
                        byte[] buf = new byte[1024];
                        int len = 0;    
                        int current = 0;  
                        while ((len = is.read(buf)) != -1) {  
                        	// report progress while connected, otherwise report the error
                        	NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();  
                            // Each chunk posts either a progress or an error message, depending on
                            // whether the active network reports CONNECTED. The loop keeps reading
                            // in both cases.
                            if (mNetworkInfo != null && mNetworkInfo.getState() == NetworkInfo.State.CONNECTED) 
                            {  
                            	handler.sendEmptyMessage(APK_DOWNLOADING);  
                            }else{
                            	handler.sendEmptyMessage(APK_DOWNLOAD_ERROR);  	
                            }
                            current = current + len;
                            // Percentage of bytes read. For example, 512000 of 2048000 bytes gives
                            // (int)(0.25 * 100) = 25.
                            progress = (int) (((float)current/total)*100);
                            fos.write(buf, 0, len);  
                        }  
                    }  
                    fos.flush();
                    if(fos != null){
                    	fos.close();
                    }
                    
                    // Completion is posted only after the file is flushed and closed, so
                    // InstallAPK opens the finished file.
                    handler.sendEmptyMessage(APK_DOWNLOAD_COMPLETE);                     
                } catch (Exception e) { 
                	e.printStackTrace();
                	try {
                		if (fos != null) fos.close();
                	} catch (Exception e1) {
                	}
                	// Any exception closes the file quietly and reports an error; the response
                	// itself is closed by try-with-resources.
                	handler.sendEmptyMessage(APK_DOWNLOAD_ERROR);
                }  
            }
        }.start();  
    } 
}
