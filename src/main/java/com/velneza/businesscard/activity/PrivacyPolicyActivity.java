/*
 * Shows the static privacy policy layout under a title bar with a back button; the registration
 * screen's privacy link opens it.
 */
package com.velneza.businesscard.activity;

import android.os.Bundle;

import com.velneza.businesscard.R;

public class PrivacyPolicyActivity extends TitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_policy_layout);
		setTitle(R.string.privacy_policy);
		setTitleBackButtonVisible(true);
	}

}
