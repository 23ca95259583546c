/*
 * Performs one synchronous POST of a JSON string and returns the response body. It returns the
 * fixed text "NetworkError" when the status is not 200 or any exception occurs. The call can block
 * for up to the connect and read timeouts, so callers run it away from the UI thread, as
 * AsyncThread does.
 */
package com.caldatia.platform;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpHelper {
	public static String Request(String requestUrl, String jsondata) {
		String msg = "NetworkError";
		StringBuilder sb = new StringBuilder();
		HttpURLConnection conn = null;
		try {
			// getBytes uses the platform default charset. A null jsondata throws here, is caught
			// by the last handler, and the method returns "NetworkError".
			byte[] buf = jsondata.getBytes();
			URL url = new URL(requestUrl);

			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setDoInput(true);

			// Each timeout is 15 seconds, so a stalled server can hold the thread for roughly 30
			// seconds in total.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);

			conn.setRequestProperty("Content-Type", "multipart/form-data");
			conn.connect();

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

			dos.write(buf);
			dos.flush();
			dos.close();

			if (conn.getResponseCode() == 200) {
				InputStreamReader reader = new InputStreamReader(
						conn.getInputStream());
				BufferedReader bufReader = new BufferedReader(reader);
				String line = "";
				// Lines are appended without their line breaks, so a multi-line body comes back as
				// a single line.
				while ((line = bufReader.readLine()) != null) {
					sb.append(line);
				}
				msg = sb.toString();
			}
		} catch (MalformedURLException e) {
			String err = e.getMessage();
			Log.v("网络错误1:", err != null ? err : "");
		} catch (IOException e) {
			String err = e.getMessage();
			Log.v("网络错误2:", err != null ? err : "");
		} catch (Exception e) {
			String err = e.getMessage();
			Log.v("网络错误3:", err != null ? err : "");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return msg;
	}

}
