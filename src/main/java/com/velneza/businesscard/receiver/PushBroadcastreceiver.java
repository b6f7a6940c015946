/*
 * Handles push broadcasts from the JPush SDK. Registration, unregistration and custom-message
 * actions are only logged. A received notification has its JSON extra parsed into a PushMessage,
 * which is saved as an unread Message row for the current user. An opened notification takes a
 * logged-in user to MenuActivity on menu index 3. The helper methods are static and keep no state
 * between broadcasts.
 */
package com.velneza.businesscard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.velneza.businesscard.R;
import com.velneza.businesscard.activity.MenuActivity;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.data.PushMessage;
import com.velneza.businesscard.db.DatabaseHelper;
import com.velneza.businesscard.db.dao.MessageDao;
import com.velneza.businesscard.db.data.Message;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PushBroadcastreceiver extends BroadcastReceiver {
	private static final String TAG = "PushBroadcastreceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// printBundle walks every extra key, so this runs for all actions before they are
		// dispatched.
		Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收Registration Id : " + regId);
		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收UnRegistration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

			Log.d(TAG, "接收到推送下来的通知的ID: " + notifactionId);

			setMessage(context, getPushMessage(bundle));

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "用户点击打开了通知");
			// The menu is opened only when a user id is stored; otherwise tapping the notification
			// does nothing here.
			if(AppContents.getUserInfo().getUserId() != null && AppContents.getUserInfo().getUserId().length() > 0){
				Intent i = new Intent(context, MenuActivity.class);
				// Value 3 is passed as the menu selection extra that MenuActivity reads.
				i.putExtra("INTENT_SELECT_MENU", 3);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * 取得接收的推送消息存入数据库
	 * 
	 * @param context
	 * @param pushMessage
	 */
	private static void setMessage(Context context, PushMessage pushMessage) {
		// 没有附带 JSON 的通知不存
		if (pushMessage == null) {
			return;
		}

		MessageDao messageDao;
		try {
			// The helper obtained here is released in the finally block, whether the insert
			// succeeds or throws.
			messageDao = new MessageDao(OpenHelperManager.getHelper(context, DatabaseHelper.class));

			Message message = new Message();
			// The new id is one more than the current row count. For example, with 4 stored rows
			// the new message gets id "5".
			message.setId(String.valueOf(messageDao.countOf() + 1)); // id
			message.setRead(false); // 是否已读
			message.setCardName(pushMessage.getSender());
			message.setTime(getData()); // 接收当前系统时间
			message.setUserId(AppContents.getUserInfo().getUserId());

			// Tag "0" is a card exchange request and also stores the card id. Tag "1" is a
			// confirmation. Any other tag still creates the row, but without text or message type.
			if (pushMessage.getTag().equals("0")) {
				// 名片请求
				Log.e("================>", pushMessage.getCardId() + "");
				message.setCardId(pushMessage.getCardId());
				message.setContext(context.getString(R.string.message_exchang_card, pushMessage.getSender()));
				message.setMessageType("0");

			} else if (pushMessage.getTag().equals("1")) {
				// 名片请求确认
				message.setContext(context.getString(R.string.message_exchang_success, pushMessage.getSender()));
				message.setMessageType("0");
			}
			messageDao.create(message);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			OpenHelperManager.releaseHelper();
		}
	}

	/**
	 * Formats the current local time as "yyyy/MM/dd HH:mm:ss"; for example, 2:05:09 PM ends in
	 * "14:05:09".
	 */
	private static String getData() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		Date curDate = new Date(System.currentTimeMillis());

		return formatter.format(curDate);
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id is stored as an int, so it is read with getInt. Every other key
			// is read as a string.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * 取得推送接受到的消息 参数JSON
	 * 
	 * @param bundle
	 * @return PushMessage
	 */
	private static PushMessage getPushMessage(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// Only the value under the JPush extra key is kept. If that key is absent, the builder
		// stays empty and Gson returns null.
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.EXTRA")) {
				sb.append(bundle.getString(key));
			}
		}

		PushMessage mPushMessage = new Gson().fromJson(sb.toString(), PushMessage.class);
		if (mPushMessage == null) {
			return null;
		}

		Log.e("==============>content", sb.toString() + "\n");
		Log.e("==============>CardId", mPushMessage.getCardId() + "\n");
		Log.e("==============>Receiver", mPushMessage.getSender() + "\n");
		Log.e("==============>Tag", mPushMessage.getTag() + "\n");

		return mPushMessage;
	}

}
