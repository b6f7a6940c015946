/*
 * Shows password-recovery instructions, with a title button that opens the SMS composer addressed
 * to server_phone and pre-filled with found_password_sms. The composer is started for result with
 * request code 0, and onActivityResult closes this screen when that request returns.
 */
package com.velneza.businesscard.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.velneza.businesscard.R;
import com.velneza.lib.view.OnSingleClickListener;

public class ForgetPasswordActivity extends TitleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.forget_password_layout);

        setTitle(R.string.found_password);
        
        setTitleBackButtonVisible(true);
        
        setTitleRightButton(R.string.contact_server, new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Uri myUri = Uri.parse("smsto:" + getString(R.string.server_phone));
                Intent mIntent = new Intent(Intent.ACTION_SENDTO, myUri);
                mIntent.putExtra("sms_body", getString(R.string.found_password_sms));
                startActivityForResult(mIntent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code closes the screen, including a cancel; 0 is the only request code this
        // activity uses.
        if (requestCode == 0 ) {
        	finish();
		}
    }
}
