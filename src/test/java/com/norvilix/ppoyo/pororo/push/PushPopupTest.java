/*
 * Builds the push popup from content and id extras and checks the content text it shows. Clicking
 * the main area starts UnityPlayerNativeGActivity with push_id and push=true, then finishes. Each
 * close button finishes without starting anything.
 */
package com.norvilix.ppoyo.pororo.push;

import android.content.Intent;
import android.widget.TextView;

import com.norvilix.ppoyo.pororoPhone.UnityPlayerNativeGActivity;
import com.norvilix.ppoyo.pororoPhone.en.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushPopupTest {

	private PushPopup open() {
		// "content" and "id" are the extras the popup reads for its text and for the id it passes
		// on.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PushPopup.class)
				.putExtra("content", "New song today").putExtra("id", "p7");
		return Robolectric.buildActivity(PushPopup.class, i).setup().get();
	}

	@Test
	public void showsContentAndOpensUnityWithThePushId() {
		PushPopup popup = open();
		assertEquals("New song today", ((TextView) popup.findViewById(R.id.push_content)).getText().toString());
		popup.findViewById(R.id.push_main_id).performClick();
		Intent next = shadowOf(popup).getNextStartedActivity();
		assertEquals(UnityPlayerNativeGActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("p7", next.getStringExtra("push_id"));
		// The default is false, so true shows that the popup set the flag itself.
		assertTrue(next.getBooleanExtra("push", false));
		assertTrue(popup.isFinishing());
	}

	@Test
	public void closeButtonsOnlyClose() {
		for (int id : new int[] { R.id.img_popup_close, R.id.img2_popup_close }) {
			PushPopup popup = open();
			popup.findViewById(id).performClick();
			assertTrue(popup.isFinishing());
			// Null means the close button started no activity.
			assertNull(shadowOf(popup).getNextStartedActivity());
		}
	}
}
