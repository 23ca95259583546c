/*
 * Runs one blocking HTTP POST away from the calling thread. It then passes the response body,
 * tagged with message code 0, to an AsyncThreadHandler, which delivers it on that handler's own
 * thread.
 */
package com.caldatia.platform;

import android.os.Message;
import android.util.Log;

class AsyncThread extends Thread {	
	public AsyncThreadHandler handler;
	String url;
	String jsonData;
	
	public AsyncThread(String url,String jsondata,AsyncThreadHandler handler){
		this.url = url;
		this.jsonData = jsondata;
		this.handler = handler;
		if(this.jsonData != null)
			Log.v("请求的json数据",this.url);
	}
	
	@Override
	public void run() {
		super.run();
		
		String result = HttpHelper.Request(this.url,this.jsonData);	
		Log.v("收到的json数据","" + result.length());
		Message msg = new Message();
		msg.obj= result;
		msg.what = 0;
		
		handler.sendMessage(msg);
	}
}
