/*
 * Screen where the user types a message and sends it with their user id to the server. It reuses
 * the feedback layout and puts a send button in the title bar. A blank or whitespace-only message
 * only shows the hint as a toast. Otherwise, SendSmsTask posts the text from a background thread
 * and closes the screen when the server answers with code 0. mSmsContent is set on the UI thread
 * before the task starts, and the task reads it later in the background.
 */
package com.velneza.businesscard.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.velneza.businesscard.R;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.communication.ApiAccessor;
import com.velneza.businesscard.data.Result;
import com.velneza.businesscard.data.SendSmsParam;
import com.velneza.lib.view.OnSingleClickListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 短信发送
 */
public class SendSmsActivity extends TitleActivity {

    private EditText mSmsContentText; // 短信内容
    /**
     * Trimmed text captured at click time; SendSmsTask sends this value, not the live EditText
     * content.
     */
    private String mSmsContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedback_layout);
        setTitleBackButtonVisible(true);
        setTitle(R.string.contact_server);
        toggleSoftInput(); // 键盘弹出 EditText获得焦点

        mSmsContentText = (EditText) findViewById(R.id.feedback);
        // 设置hint
        mSmsContentText.setHint(R.string.hint_send_sms);

        // 请求发送按钮设置
        setTitleRightButton(R.string.send, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Trimming first means input such as "  " counts as empty and is rejected below.
                mSmsContent = mSmsContentText.getText().toString().trim();
                if (mSmsContent.length() == 0) {
                    Toast.makeText(SendSmsActivity.this, R.string.hint_send_sms, Toast.LENGTH_SHORT).show();
                } else {
                    new SendSmsTask().execute();
                }
            }
        });
    }

    /**
     * 键盘弹出 EditText获得焦点
     */
    private void toggleSoftInput() {

        // The toggle runs on the Timer's own thread, 500 ms after onCreate calls this method.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mSmsContentText.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // This toggles the keyboard rather than forcing it open, so it shows only if the
                // keyboard was hidden at that moment.
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
    }

    class SendSmsTask extends AsyncTask<Void, Void, Result> {

        @Override
        protected Result doInBackground(Void... params) {
            // 设置请求参数
            SendSmsParam param = new SendSmsParam();
            param.setM(mSmsContent);
            param.setuId(AppContents.getUserInfo().getUserId());
            // WebAPI 呼び出し
            ApiAccessor 	accessor = new ApiAccessor(SendSmsActivity.this);
            return accessor.execute("http://businesscard.example/addFb", param,
                    Result.class);
        }

        @Override
        protected void onPostExecute(Result result) {

            super.onPostExecute(result);
            // A null result (no usable response) leaves the screen open silently. Any code other
            // than 0 also keeps the screen open with the text intact.
            if (result == null) {
                return;
            }
            if (result.getCode() == 0) {
                // 成功
                finish();
            }
        }
    }

}
