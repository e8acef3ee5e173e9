/*
 * Tests the alarm popup activity, which is built from an intent carrying an alarm contents id; the
 * tests read its title view and click its buttons. When a Unity activity exists, confirming sends
 * Unity a NativeManager OnCall message with the contents id. With UnityPlayer.currentActivity
 * cleared, confirming instead starts UnityPlayerNativeActivity with the same contents extra.
 * Close, cancel and back each finish the popup.
 */
package com.norvilix.ppoyo.pororo.alarm;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.norvilix.ppoyo.pororoPhone.AppLauncher;
import com.norvilix.ppoyo.pororoPhone.UnityPlayerNativeActivity;
import com.norvilix.ppoyo.pororoPhone.en.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmPopupTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private AlarmPopup popup(String contentsId) {
		Intent intent = new Intent(app, AlarmPopup.class).putExtra(AlarmService.PORORO_ALARM_CONTENTS, contentsId);
		// setup() takes the activity through create, start and resume, so its views exist before
		// findViewById is called.
		return Robolectric.buildActivity(AlarmPopup.class, intent).setup().get();
	}

	private String title(AlarmPopup popup) {
		return ((TextView) popup.findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void showsTheTitleAndConfirmCallsUnity() {
		// Launching the app first gives the popup a running Unity activity to send its call to.
		AppLauncher.launch();
		AlarmPopup popup = popup("Memorial_1_1");
		assertEquals(app.getString(R.string.memorial_1_1), title(popup));
		popup.findViewById(R.id.popup_connect).performClick();
		assertTrue(AppLauncher.unityMessages().contains("NativeManager OnCall Memorial_1_1"));
		assertTrue(popup.isFinishing());
	}

	@Test
	public void withoutUnityConfirmStartsItWithTheContents() {
		UnityPlayer.currentActivity = null;
		AlarmPopup popup = popup("unknown");
		// An id with no matching string resource gets this fixed default title.
		assertEquals("뽀로로 전화", title(popup));
		popup.findViewById(R.id.popup_connect).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(UnityPlayerNativeActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("unknown", started.getStringExtra(AlarmService.PORORO_ALARM_CONTENTS));
		assertTrue(AppLauncher.unityMessages().isEmpty());
	}

	@Test
	public void closeCancelAndBackFinish() {
		// Zero is not a view id here; it marks the pass that presses back instead of clicking a
		// button.
		for (int id : new int[] { R.id.popup_close, R.id.popup_cancel, 0 }) {
			AlarmPopup popup = popup("phone_7_4");
			if (id == 0)
				popup.onBackPressed();
			else
				popup.findViewById(id).performClick();
			assertTrue(popup.isFinishing());
		}
	}
}
