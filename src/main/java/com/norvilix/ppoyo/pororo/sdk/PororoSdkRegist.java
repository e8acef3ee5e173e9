package com.norvilix.ppoyo.pororo.sdk;

import android.os.Bundle;

import com.elbevik.sdk.view.ElbeVikAgreeMentTextView;
import com.pororohome.sdk.PororoHomeSdk;

/**
 * Registers with the membership portal: the portal's terms above the login's email and password
 * form, then RESULT_OK. A refusal shows the portal's message and the screen stays.
 */
public class PororoSdkRegist extends PpoyoSdkLogin {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		layout.addView(new ElbeVikAgreeMentTextView(this), 0);
		button.setText("Join");
	}

	@Override
	protected void send(PororoHomeSdk sdk, String email, String password) {
		sdk.regist(email, password, this);
	}
}
