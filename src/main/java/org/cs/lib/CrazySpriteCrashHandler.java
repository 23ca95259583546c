package org.cs.lib;

import android.content.Context;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The process's uncaught-exception handler: writes the crash's stack trace into the log file set
 * by setLogCatPath, then hands the crash on to the handler that was installed before it.
 */
public class CrazySpriteCrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrazySpriteCrashHandler";
	private static CrazySpriteCrashHandler instance = new CrazySpriteCrashHandler();
	private static String logCatFile = null;

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrazySpriteCrashHandler() {
	}

	public static CrazySpriteCrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		// Installing twice must not make this handler its own predecessor.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	public static void setLogCatPath(String folder, String fileName) {
		logCatFile = folder + fileName;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (logCatFile != null) {
			try {
				PrintWriter writer = new PrintWriter(new FileWriter(logCatFile, true));
				writer.println("crash in thread " + thread.getName() + ":");
				ex.printStackTrace(writer);
				writer.close();
			} catch (IOException e) {
				Log.e(TAG, "write crash log failed", e);
			}
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
