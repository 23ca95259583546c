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
	 * FileWriter without append truncates the file, so each call starts an empty log. On
	 * IOException the error is only printed and output keeps its old value.
	 */
	public static void setLogFile(String logfile_name) {
		logfile = logfile_name;

		try {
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
	 * Opening without append empties the file. That writer is closed straight away.
	 */
	public static void clear() {
		try {
			output = new BufferedWriter(new FileWriter(logfile));
			output.write("");
			output.close();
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
	 * Seconds on the System.nanoTime clock, whose origin is arbitrary; startTime is not used here.
	 * For example, 12,500,000,000 ns gives 12.5.
	 */
	public static float scond() {
		return (float) ((double) System.nanoTime() / 1000000000);
	}

	public static void appendScond() {
		append("application second:" + Float.toString(scond()));
	}

	/**
	 * Text stays in the buffer until it fills or output is closed.
	 */
	public static void append(String text) {
		Log.i("mylog:", text);

		try {
			output.write(text);
			output.write("\n");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

}
