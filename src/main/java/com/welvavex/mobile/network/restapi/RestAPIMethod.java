package com.welvavex.mobile.network.restapi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.welvavex.mobile.config.ConfigurationManager;

/**
 * One call to the app's web service at ConfigurationManager.serverUrl. A subclass names the path,
 * optionally a body (sent as POST), and reads the answer.
 */
public abstract class RestAPIMethod {
	private final RestAPISuccessFailureListener listener;

	protected RestAPIMethod(RestAPISuccessFailureListener listener) {
		this.listener = listener;
	}

	protected abstract String getPath();

	protected String getBody() {
		return null;
	}

	protected abstract void parseResponse(String response) throws Exception;

	/**
	 * Runs the call on a background thread when async, else on this one. The listener is told the
	 * outcome on the thread that ran the call.
	 */
	public boolean execute(boolean async) {
		Runnable call = new Runnable() {
			public void run() {
				try {
					parseResponse(request());
				} catch (Exception e) {
					if (listener != null)
						listener.onRestAPIMethodCallFailure(RestAPIMethod.this, e);
					return;
				}
				if (listener != null)
					listener.onRestAPIMethodCallSuccess(RestAPIMethod.this);
			}
		};
		if (async)
			new Thread(call).start();
		else
			call.run();
		return true;
	}

	/**
	 * The address of a path on the web service.
	 */
	public static String url(String path) {
		String base = ConfigurationManager.serverUrl.get();
		return base.endsWith("/") ? base + path : base + "/" + path;
	}

	private String request() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url(getPath())).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		String body = getBody();
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + getPath());
			return readAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
			buf.write(b, 0, n);
		in.close();
		return buf.toString("UTF-8");
	}
}
