/*
 * Checks that ElbeVikAgreeMentTextView fetches its agreement text from
 * Core.POROROHOME_AGREEMENT_INFO and reports the outcome to its listener as a Token. A local
 * server that answers gives code 3 with the text shown; an address where nothing answers gives
 * code 4 and empty text. The tests repoint that static URL, so restore puts the saved value back
 * after each one.
 */
package com.elbevik.sdk.view;

import android.app.Activity;

import com.elbevik.sdk.TestSdk;
import com.elbevik.sdk.bean.Token;
import com.elbevik.sdk.core.Core;
import com.norvilix.ppoyo.downloader.ContentServer;
import com.norvilix.ppoyo.pororoPhone.AppLauncher;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ElbeVikAgreeMentTextViewTest {

	/**
	 * Saved once per test instance so restore can undo the reassignment made by load.
	 */
	private final String portal = Core.POROROHOME_AGREEMENT_INFO;
	private ElbeVikAgreeMentTextView view;

	@After
	public void restore() {
		Core.POROROHOME_AGREEMENT_INFO = portal;
	}

	private Token load(String url) throws Exception {
		Core.POROROHOME_AGREEMENT_INFO = url;
		Activity activity = Robolectric.setupActivity(Activity.class);
		final Token[] token = new Token[1];
		view = new ElbeVikAgreeMentTextView(activity);
		view.setOnTextViewListener(t -> token[0] = t);
		activity.setContentView(view);
		// The fetch ends asynchronously; this waits until the listener has received a token.
		AppLauncher.await(() -> token[0] != null);
		return token[0];
	}

	@Test
	public void showsTheServedTermsWithCode3() throws Exception {
		HttpServer server = ContentServer.serve("/Agreement", "이용약관: terms of use".getBytes(StandardCharsets.UTF_8));
		try {
			// The server listens on a free port, read back here to build the URL.
			assertEquals(3, load("http://127.0.0.1:" + server.getAddress().getPort() + "/Agreement").getResultCode());
			assertEquals("이용약관: terms of use", view.getText().toString());
			// the portal itself is reached over TLS
			assertTrue(portal.startsWith("https://"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void reportsCode4WhenNothingAnswers() throws Exception {
		assertEquals(4, load(TestSdk.nowhere()).getResultCode());
		assertEquals("", view.getText().toString());
	}
}
