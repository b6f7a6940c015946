/*
 * Reacts to connectivity broadcasts. When the network is up and a user name and password are
 * stored, it logs in again in the background, sending the device IMEI with the credentials. A
 * reply with code 0 resumes push delivery and clears the login flag, so this instance skips
 * further attempts. A reply with code 1 opens the login screen and clears the stored login info.
 * With no network, a short error toast is shown instead.
 */
package com.velneza.businesscard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velneza.businesscard.R;
import com.velneza.businesscard.activity.LoginActivity;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.common.CommonUtil;
import com.velneza.businesscard.communication.ApiAccessor;
import com.velneza.businesscard.data.LoginParam;
import com.velneza.businesscard.data.LoginResult;

import java.net.SocketException;

public class ListenNetBroadcastReceiver extends BroadcastReceiver {

	/**
	 * True until a background login succeeds on this receiver instance.
	 */
	private boolean login  = true;
	
	@Override
	public void onReceive(final Context context, Intent intent) {

		try {

			if (CommonUtil.checkNetworkState(context)) {

				// All four checks must pass: the flag is still set, and both the stored name and
				// password are non-null and non-empty.
				if (login && AppContents.getUserInfo().getUserName() != null
						&& AppContents.getUserInfo().getUserName().length() > 0
						&& AppContents.getUserInfo().getPassword() != null
						&& AppContents.getUserInfo().getPassword().length() > 0) {

					final LoginParam param = new LoginParam();
					param.setBAUserName(AppContents.getUserInfo().getUserName());
					param.setBAPassWord(AppContents.getUserInfo().getPassword());
					param.setHaveValue("YES");
					param.setImei(getIMEI(context));

					// 登录请求不在主线程里做
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							ApiAccessor accessor = new ApiAccessor(context);

							accessor.setToastError(false);

							LoginResult result = accessor.execute("http://businesscard.example/login1U", param,
									LoginResult.class);

							// Only codes 0 and 1 are handled; a null result or any other code
							// leaves state unchanged, so the next broadcast tries again.
							if (result != null && result.getCode() == 0) {
								// 登录成功

								JPushInterface.resumePush(context);

								login = false;

							} else if (result != null && result.getCode() == 1){
								// 跳转到登录
								Intent loginIntent = new Intent();
								loginIntent.setClass(context, LoginActivity.class);
								// NEW_TASK is needed because the receiver's context is not an
								// Activity.
								loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(loginIntent);

								AppContents.getUserInfo().clearLoginInfo();
							}
							return null;
						}
					}.execute();

				}

			}

			else {
				Toast.makeText(context, R.string.err_network, Toast.LENGTH_SHORT).show();
			}

		} catch (SocketException e) {
			// A SocketException is only logged, and the broadcast is otherwise dropped.
			e.printStackTrace();
		}

	}

	private String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}
