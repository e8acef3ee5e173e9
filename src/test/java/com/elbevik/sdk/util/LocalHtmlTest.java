/*
 * Checks that LocalHtml loads each page under assets/www into a WebView and then hands it text
 * through a javascript: URL that calls message, a function each page gets from message.js. A load
 * comes first, and locailJavaScript then sends the text given with that load.
 */
package com.elbevik.sdk.util;

import android.content.Context;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalHtmlTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final WebView web = new WebView(app);

	private String asset(String name) throws Exception {
		try (InputStream in = app.getAssets().open("www/" + name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private void assertLoaded(String page) throws Exception {
		assertEquals("file:///android_asset/www/" + page, shadowOf(web).getLastLoadedUrl());
		// Each page must include message.js, or the later message call would find no function.
		assertTrue(asset(page).contains("<script src=\"message.js\">"));
	}

	@Test
	public void loadsEachBundledPageAndHandsItItsMessage() throws Exception {
		assertTrue(asset("message.js").contains("function message(text)"));
		LocalHtml html = new LocalHtml(web);
		html.loadMessagePage("Hello\nPororo");
		assertLoaded("default.html");
		html.locailJavaScript();
		// A line break becomes <br>, and the same result for \r\n shows the carriage return is
		// dropped as well.
		assertEquals("javascript:message('Hello<br>Pororo')", shadowOf(web).getLastLoadedUrl());
		html.loadMessagePage("Hello\r\nPororo");
		html.locailJavaScript();
		assertEquals("javascript:message('Hello<br>Pororo')", shadowOf(web).getLastLoadedUrl());

		html.loadErrorPage("Can't connect");
		assertLoaded("error.html");
		html.locailJavaScript();
		// The apostrophe is escaped with a backslash so it cannot close the quoted argument.
		assertEquals("javascript:message('Can\\'t connect')", shadowOf(web).getLastLoadedUrl());

		html.loadPage();
		assertLoaded("loading.html");
		html.locailJavaScript();
		// The loading page carries no message, so locailJavaScript leaves the page URL as the last
		// load.
		assertLoaded("loading.html");
	}
}
