package com.mimevex.hi.magneto.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mimevex.hi.magneto.R;
import com.mimevex.hi.magneto.utils.XFGlobal;

/**
 * Shown by SplashActivity when the phone is not on the camera's Wi-Fi: it says so and lets the user
 * go on to the main screen in offline mode.
 */
public class XFWifiConnectFailedActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_connect_failed);
		findViewById(R.id.bt_wifi_offline).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Set the flag before MainActivity starts. finish() keeps the back key from returning
		// here.
		XFGlobal.isOffLineMode = true;
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
