package com.elbevik.sdk;

import android.provider.Settings;

import com.elbevik.sdk.share.SDKCode;
import com.pororohome.sdk.PororoHomeSdk;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Test helpers for the SDK: a set-up SDK and a local address where nothing answers.
 */
public final class TestSdk {

	private TestSdk() {
	}

	/**
	 * The SDK set up on this test's application, on a device with an id as Android gives one, for
	 * a test that does not launch the app (AppLauncher gives the device its id).
	 */
	public static PororoHomeSdk sdk() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		return setUp();
	}

	/**
	 * The SDK set up again on this test's application: the singleton outlives a test.
	 */
	public static PororoHomeSdk setUp() {
		PororoHomeSdk sdk = PororoHomeSdk.getInstance();
		sdk.setProperty(RuntimeEnvironment.getApplication(), "test-key", SDKCode.SERVICE_REAL);
		return sdk;
	}

	/**
	 * An address on this machine where nothing answers: a local port just closed.
	 */
	public static String nowhere() throws IOException {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/Agreement";
		}
	}
}
