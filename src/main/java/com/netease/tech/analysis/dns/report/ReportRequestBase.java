package com.netease.tech.analysis.dns.report;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * A report that posts its JSON to its URL. execute() blocks, so it runs on the SDK's handler
 * thread, never on the main thread.
 */
public abstract class ReportRequestBase {

	abstract String getUrl();

	public abstract JSONObject toJson();

	/**
	 * Returns the response body of a 2xx reply, or null when the request fails.
	 */
	public String execute() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(getUrl()).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(toJson().toString().getBytes("utf-8"));
			out.close();
			int code = connection.getResponseCode();
			if (code < 200 || code >= 300) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("utf-8");
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
