package com.velneza.lib.communication.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velneza.lib.communication.data.DownloadParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件：先写入临时文件，完成后改名为保存文件。
 * 
 */
public class DownloadAccessor {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	protected Context mContext;
	/** Handler on the main looper, for work that must run on the UI thread. */
	protected Handler mHandler;

	public DownloadAccessor(Context context) {
		mContext = context;
		mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Downloads url to param's temp file, then renames it to the save file. Returns true on
	 * success; false after onException when the download fails.
	 */
	public boolean execute(String url, DownloadParameter param) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				conn.setConnectTimeout(CONNECT_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				File tempFile = new File(param.getTempFilePath());
				InputStream in = conn.getInputStream();
				try {
					OutputStream out = new FileOutputStream(tempFile);
					try {
						byte[] buffer = new byte[8192];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
				return tempFile.renameTo(new File(param.getSaveFilePath()));
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			onException(e);
			return false;
		}
	}

	protected void onException(Exception e) {
		e.printStackTrace();
	}
}
