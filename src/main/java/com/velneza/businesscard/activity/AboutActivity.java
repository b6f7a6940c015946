/*
 * Shows the about screen: a titled page with a back button and a version line that inserts the
 * version_name string into the about_version text.
 */
package com.velneza.businesscard.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.velneza.businesscard.R;

/**
 * 关于：程序名和版本
 */
public class AboutActivity extends TitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		setTitle(R.string.about);
		setTitleBackButtonVisible(true);
		((TextView) findViewById(R.id.version_text))
				.setText(getString(R.string.about_version, getString(R.string.version_name)));
	}
}
