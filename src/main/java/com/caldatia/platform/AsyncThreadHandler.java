/*
 * Receives the string result posted by AsyncThread and passes it to the listener's Process method.
 * That call runs on the thread whose looper the handler was built on. The handler also carries an
 * optional Activity and state object, which listeners can read back while processing.
 */
package com.caldatia.platform;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

class AsyncThreadHandler extends Handler{
	protected Object state;
	protected  Activity activity;
	protected OnListenerBase listener;
	
	public AsyncThreadHandler(OnListenerBase callback){
		this.state = null;
		this.activity = null;
		this.listener = callback;
		// Links the listener back to this handler, so the callback must be non-null at
		// construction.
		this.listener.setAsyncThreadHandler(this);
	}
	
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (this.listener == null) {
			return;
		}
		if (msg.what == 0) {
			this.listener.Process(msg.obj.toString());
		}
	}

	public Object getState() {
		return state;
	}

	public void setState(Object state) {
		this.state = state;
	}

	public OnListenerBase getListener() {
		return listener;
	}

	public void setListener(OnListenerBase listener) {
		this.listener = listener;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	

	
}
