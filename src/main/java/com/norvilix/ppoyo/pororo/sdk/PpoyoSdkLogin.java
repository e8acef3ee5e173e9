/*
 * Builds its email and password form in code inside a scroll view and hands the entered values to
 * send, which subclasses override to call a different portal request; the SDK's listener callbacks
 * then close the screen with RESULT_OK or show the error message. The layout and button fields are
 * protected so that a subclass can add views and relabel the button after onCreate.
 */
package com.norvilix.ppoyo.pororo.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.elbevik.sdk.bean.ResponseData;
import com.elbevik.sdk.core.OnResponseListener;
import com.norvilix.ppoyo.pororoPhone.en.R;
import com.pororohome.sdk.PororoHomeSdk;

/**
 * Logs in to the membership portal with an email and a password, then answers RESULT_OK. A refusal
 * shows the portal's message and the screen stays.
 */
public class PpoyoSdkLogin extends Activity implements OnResponseListener {

	protected LinearLayout layout;
	protected Button button;
	private EditText email, password;

	/**
	 * Whether a login is stored; false before the SDK is set up.
	 */
	public static boolean isLogin() {
		return PororoHomeSdk.getInstance().isLogin();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		email = new EditText(this);
		email.setHint("Email");
		email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		password = new EditText(this);
		password.setHint("Password");
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		button = new Button(this);
		button.setText(R.string.logIn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getSdk sets the SDK up first if no screen has done so, so the request has a core
				// to use; the fields are sent as typed, even when empty.
				send(PpoyoSdkInit.getSdk(PpoyoSdkLogin.this), email.getText().toString(), password.getText().toString());
			}
		});

		layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(email);
		layout.addView(password);
		layout.addView(button);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(layout);
		setContentView(scroll);
	}

	protected void send(PororoHomeSdk sdk, String email, String password) {
		sdk.login(email, password, this);
	}

	@Override
	public void onSdkResult(int code, ResponseData data) {
		// Any success code closes the screen with RESULT_OK; the response data is not read.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onSdkResultError(int code, String message, ResponseData data) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
