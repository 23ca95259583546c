package org.cs.lib;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class MyLog {
	public static long startTime = System.nanoTime();
	public static BufferedWriter output = null;
	public static String logfile;

	/**
	 * FileWriter without append truncates the file, so each call starts an empty log; the log open
	 * before is closed first. On IOException the error is only printed.
	 */
	public static void setLogFile(String logfile_name) {
		logfile = logfile_name;

		try {
			close();
			File file = new File(logfile);
			if (!file.exists()) {
				file.createNewFile();
			}

			output = new BufferedWriter(new FileWriter(logfile));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the log, then opening without append empties the file. That writer takes the lines
	 * appended after.
	 */
	public static void clear() {
		try {
			close();
			output = new BufferedWriter(new FileWriter(logfile));
			output.write("");
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void close() {
		if (output != null) {
			try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Seconds since startTime. For example, 12,500,000,000 ns gives 12.5.
	 */
	public static float scond() {
		return (float) ((double) (System.nanoTime() - startTime) / 1000000000);
	}

	public static void appendScond() {
		append("application second:" + Float.toString(scond()));
	}

	/**
	 * Text stays in the buffer until it fills or output is closed. With no log open it goes only
	 * to logcat.
	 */
	public static void append(String text) {
		Log.i("mylog:", text);

		if (output == null) {
			return;
		}
		try {
			output.write(text);
			output.write("\n");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

}
