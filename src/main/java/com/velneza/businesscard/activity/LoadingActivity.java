/*
 * Start-up screen that checks the server for an updated card and then decides where to go.
 * onCreate reads the first-run flag and starts LoadingTask on a plain thread. With a network, the
 * task sends the stored card's modify time and id, saves the first card returned and records an
 * unread message; without one, it asks MyHandler to show a toast. It then opens the menu when a
 * user name, password and user id are all stored, otherwise the novice guide on first run or the
 * login screen, and finishes. onDestroy clears the first-run flag.
 */
package com.velneza.businesscard.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.velneza.businesscard.R;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.common.CommonUtil;
import com.velneza.businesscard.communication.ApiAccessor;
import com.velneza.businesscard.data.GetServerDataParam;
import com.velneza.businesscard.data.GetServerDataResult;
import com.velneza.businesscard.db.dao.MessageDao;
import com.velneza.businesscard.db.dao.ServerDataDao;
import com.velneza.businesscard.db.data.Message;
import com.velneza.businesscard.db.data.ServerData;

import java.net.SocketException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LoadingActivity extends BaseActivity {

	private String mUserName;
	private MyHandler myHandler;
	private boolean isFirst;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_layout);
		myHandler = new MyHandler();
				
		// A missing key defaults to true, so a fresh install counts as the first run.
		isFirst = getSharedPreferences("PrefsFile", MODE_PRIVATE).getBoolean("PREF_KEY_FIRST", true);
		// Network and database work run off the main thread; the handler created just above
		// carries UI work back.
		new Thread(new LoadingTask()).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only writes when the flag was true, so after the first launch closes, later launches
		// skip the guide.
		if (isFirst) {
			SharedPreferences settings = getSharedPreferences("PrefsFile", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit( );
			editor.putBoolean("PREF_KEY_FIRST", false);
			editor.commit();
		}
		
	}

	private class LoadingTask implements Runnable {

		@Override
		public void run() {
			try {
				if (CommonUtil.checkNetworkState(LoadingActivity.this)) {
					try {
						
						String time = "";
						String cardid = "";
						ArrayList<ServerData> serverData = new ArrayList<ServerData>();
						ServerDataDao serverDataDao = new ServerDataDao(getHelper());
						serverData.addAll(serverDataDao.queryForAll());
						// With no stored row, the modify time and card id go to the server as
						// empty strings.
						if (serverData != null && serverData.size() > 0) {
							time = serverData.get(0).getModifyTime();
							cardid = serverData.get(0).getMingPianId();
						}	
						
						GetServerDataParam param = new GetServerDataParam();
						param.setModifyTime(time);
						param.setCardId(cardid);
						ApiAccessor accessor = new ApiAccessor(LoadingActivity.this);
						accessor.setToastError(false);
						GetServerDataResult result = accessor.execute("http://cards.example/responseModifyC", param, GetServerDataResult.class);	
						if (result != null && result.getCode() == 0 && result.getMingPians() != null && result.getMingPians().size() > 0) {
							// Only the first returned card is stored, even if the server sends
							// several.
							serverDataDao.createOrUpdate(result.getMingPians().get(0));
							MessageDao messageDao = new MessageDao(getHelper());
							Message message = new Message();
							// Message id is the current row count plus one, as in the history
							// screen.
							message.setId(String.valueOf(messageDao.countOf() + 1));
							message.setContext(getString(R.string.message_server_card_update));
							message.setMessageType("1");
							message.setRead(false);
							message.setTime(getData());
							message.setUserId(AppContents.getUserInfo().getUserId());
							messageDao.create(message);
						}
						
					} catch (SQLException e) {
						e.printStackTrace();
					}
					
				} else {
					// The toast cannot be shown from this worker thread, so a message with value 1
					// is posted to MyHandler, which runs on the main thread.
					android.os.Message message = new android.os.Message();
						Bundle bundle = new Bundle();
						bundle.putInt("message", 1);
						message.setData(bundle);
						myHandler.sendMessage(message);
				}

			} catch (SocketException e) {
				e.printStackTrace();
			}
			
			

			// Runs whether or not the update check succeeded, so the app always moves on from this
			// screen.
			mUserName = AppContents.getUserInfo().getUserName();
			Intent intent = new Intent();
			// All three credentials must be non-null and non-empty to go straight to the menu.
			if (mUserName != null && mUserName.length() > 0
					&& AppContents.getUserInfo().getPassword() != null
					&& AppContents.getUserInfo().getPassword().length() > 0
					&& AppContents.getUserInfo().getUserId() != null
					&& AppContents.getUserInfo().getUserId().length() > 0) {
				intent.setClass(LoadingActivity.this, MenuActivity.class);
				
			} else {
				if (isFirst) {
					intent.setClass(LoadingActivity.this, NoviceGuideActivity.class);
					intent.putExtra("INTENT_CARD_ACTIVITY", true);
				} else {
					intent.setClass(LoadingActivity.this, LoginActivity.class);	
				}
				
			}
			startActivity(intent);
			finish();
			
		}
		
		

	}
	
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// Only the value 1 is handled; any other value is ignored.
			if (msg.getData().getInt("message") == 1) {
				Toast.makeText(LoadingActivity.this, R.string.err_network,
						Toast.LENGTH_SHORT).show();
			} 

		}

	}
	
/**
 * Returns the current local time as "yyyy/MM/dd HH:mm:ss" for the message timestamp.
 */
private String getData(){
		
		SimpleDateFormat     formatter    =   new SimpleDateFormat    ("yyyy/MM/dd HH:mm:ss");
		Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
		return formatter.format(curDate);
	}
}
