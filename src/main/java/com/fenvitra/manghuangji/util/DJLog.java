/*
 * Thin wrappers over android.util.Log error and debug output. Each one returns early when the
 * constant isDebug is false. Overloads without a tag log with an empty tag.
 */
package com.fenvitra.manghuangji.util;

import android.util.Log;

public class DJLog {
	
	/**
	 * 是否调试
	 */
	public static final boolean isDebug = true;
	public static final void e(String tag, String content, Throwable tr) {
		if (!isDebug)
			return;
		Log.e(tag, content, tr);
	}
	
	public static final void e(String tag, String content) {
		if (!isDebug)
			return;
		Log.e(tag, content);
	}
	
	public static final void e(String content) {
		if (!isDebug)
			return;
		Log.e("", content);
	}
	
	public static final void e(Throwable tr) {
		if (!isDebug)
			return;
		// Logs only the throwable, with an empty tag and message.
		Log.e("", "", tr);
	}
	
	public static final void d(String tag, String content) {
		if (!isDebug)
			return;
		Log.d(tag, content);
	}
	
	public static final void d(String content) {
		if (!isDebug)
			return;
		Log.d("", content);
	}
	
	public static final void d(Throwable tr) {
		if (!isDebug)
			return;
		Log.d("", "", tr);
	}
}
