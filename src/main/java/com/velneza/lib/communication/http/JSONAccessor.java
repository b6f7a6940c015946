package com.velneza.lib.communication.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 以 JSON 访问 HTTP 接口：参数用 Gson 序列化后提交，应答用 Gson 解析成指定的类。
 * 
 */
public class JSONAccessor {

	/** mode 1: POST */
	private static final int METHOD_POST = 1;

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	protected Context mContext;
	/** Handler on the main looper, for work that must run on the UI thread. */
	protected Handler mHandler;

	private int mMode;
	/** true: the param goes as a JSON body; false: as form fields. */
	private boolean mJson = true;
	private Gson mGson = new Gson();

	public JSONAccessor(Context context, int mode) {
		mContext = context;
		mMode = mode;
		mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Sends the param and returns the reply as returnType, or null after onException when the
	 * request fails.
	 */
	public <T> T execute(String url, Object param, Class<T> returnType) {
		try {
			return access(url, param, returnType);
		} catch (Exception e) {
			onException(e);
			return null;
		}
	}

	protected <T> T access(String url, Object param, Class<T> returnType) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (mMode == METHOD_POST) {
				byte[] body;
				if (mJson) {
					conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
					body = mGson.toJson(param).getBytes("UTF-8");
				} else {
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
					body = toForm(param).getBytes("UTF-8");
				}
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
			try {
				return mGson.fromJson(reader, returnType);
			} finally {
				reader.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/** name=value&... from the non-null fields of Gson's JSON tree of the param. */
	private String toForm(Object param) throws Exception {
		StringBuilder sb = new StringBuilder();
		JsonElement tree = mGson.toJsonTree(param);
		if (tree.isJsonObject()) {
			JsonObject obj = tree.getAsJsonObject();
			for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
				JsonElement value = entry.getValue();
				if (value.isJsonNull()) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
				sb.append(URLEncoder.encode(value.isJsonPrimitive() ? value.getAsString()
						: value.toString(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	protected void onException(Exception e) {
		e.printStackTrace();
	}

	/**
	 * @param json true (default) posts the param as JSON, false as form fields
	 */
	public void toJosn(boolean json) {
		mJson = json;
	}
}
