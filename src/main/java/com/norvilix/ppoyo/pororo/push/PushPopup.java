/*
 * Reads the push's id and text from the launching intent's "id" and "content" extras. The id is
 * kept in a field so that a tap on the content can forward it to the Unity activity under
 * "push_id", with "push" set to true.
 */
package com.norvilix.ppoyo.pororo.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.norvilix.ppoyo.pororoPhone.UnityPlayerNativeGActivity;
import com.norvilix.ppoyo.pororoPhone.en.R;

/**
 * Popup that shows a push's content. Tapping the content opens the Unity activity with the push's
 * id; either close button only closes the popup.
 */
public class PushPopup extends Activity {
	String pushId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_popup);

		// This is null when the launching intent has no "id" extra, and it is then forwarded as a
		// null push_id.
		pushId = getIntent().getStringExtra("id");
		((TextView) findViewById(R.id.push_content)).setText(getIntent().getStringExtra("content"));

		findViewById(R.id.push_main_id).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), UnityPlayerNativeGActivity.class);
				intent.putExtra("push", true);
				intent.putExtra("push_id", pushId);
				startActivity(intent);
				// Finishing here keeps the popup from staying beneath the Unity activity.
				finish();
			}
		});

		OnClickListener close = new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.img_popup_close).setOnClickListener(close);
		findViewById(R.id.img2_popup_close).setOnClickListener(close);
	}
}
