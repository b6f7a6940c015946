/*
 * Static helpers: card size derived from the screen width, a network check, the share link for a
 * card, relative time text, and JSON via Gson.
 */
package com.velneza.businesscard.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.velneza.businesscard.R;

import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtil {

	/**
	 * 名片宽度：屏幕宽度的十分之九
	 */
	public static int cardWidth() {
		return Settings.DISPLAY_WIDTH * 9 / 10;
	}

	/**
	 * 名片高度：按 90mm x 54mm 的比例
	 */
	public static int cardHeight() {
		// With DISPLAY_WIDTH 1080, cardWidth is 972 and cardHeight is 972 * 3 / 5 = 583 after
		// integer division.
		return cardWidth() * 3 / 5;
	}

	/**
	 * 是否有可用的网络；调用方按网络异常处理 SocketException
	 */
	public static boolean checkNetworkState(Context context) throws SocketException {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// When there is no active network the info is null, which counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * 由名片 id 生成查看名片的链接
	 */
	public static String creatUrl(String cardId) {
		return "http://card.example/showcardC?cId=" + cardId;
	}

	/**
	 * 距现在的时间：一天以内显示秒、分钟、小时，否则显示日期
	 */
	public static String getTimeDiff(Context context, String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		try {
			// diff is in seconds. A time in the future gives a negative value, which Math.max
			// shows as 0 seconds.
			long diff = (System.currentTimeMillis() - formatter.parse(time).getTime()) / 1000;
			if (diff < 60) {
				return Math.max(diff, 0) + context.getString(R.string.second);
			} else if (diff < 60 * 60) {
				// For example, 125 seconds shows as 2 minutes and 7200 seconds as 2 hours.
				return diff / 60 + context.getString(R.string.minute);
			} else if (diff < 24 * 60 * 60) {
				return diff / (60 * 60) + context.getString(R.string.hour);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Reached at one day or more, or when parsing fails. It returns the first ten characters,
		// the yyyy/MM/dd part of a full time string; shorter input is returned whole.
		return time.substring(0, Math.min(10, time.length()));
	}

	/**
	 * 转为 JSON 字符串
	 */
	public static String setDataToJSON(Object data) {
		return new Gson().toJson(data);
	}
}
