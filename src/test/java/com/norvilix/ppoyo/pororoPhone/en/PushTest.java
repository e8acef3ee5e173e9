/*
 * Checks the push side of the app: registration that hands its id to Unity, and the notifications
 * the push services post under one fixed notification id. Most tests build a GCM receive intent
 * and run a push service directly through Robolectric. They then wait for the notification and
 * read the intent that a tap on it would send.
 */
package com.norvilix.ppoyo.pororoPhone.en;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.norvilix.ppoyo.downloader.ContentServer;
import com.norvilix.ppoyo.pororoPhone.AppLauncher;
import com.norvilix.ppoyo.pororoPhone.UnityPlayerNativeActivity;
import com.norvilix.ppoyo.pororoPhone.UnityPlayerNativeGActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Every push notification is looked up under this id. push cancels it first, so each wait sees
	 * a new notification.
	 */
	private static final int ID = 0xFFFF0001;
	/**
	 * Prefix of the registration message. The wait below needs text after it, because the prefix
	 * alone carries no id.
	 */
	private static final String REG = "NativeManager RegPushServer ";
	private final Context app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Test
	public void regPushRegistersThenHandsTheStoredIdToUnity() throws Exception {
		UnityPlayerNativeGActivity activity = AppLauncher.launch();
		activity.RegPush("");
		shadowOf(Looper.getMainLooper()).idle();
		// Runs the services the app asked to start, since Robolectric only records start requests.
		AppLauncher.startRequestedServices();
		AppLauncher.await(() -> AppLauncher.unityMessages().stream().anyMatch(m -> m.startsWith(REG) && m.length() > REG.length()));
		String regId = AppLauncher.unityMessages().stream().filter(m -> m.startsWith(REG)).findFirst().get();
		// With the id already stored, a second RegPush sends the same message again without a
		// wait, so the last message equals the first one.
		activity.RegPush("");
		assertEquals(regId, AppLauncher.unityMessages().get(AppLauncher.unityMessages().size() - 1));
	}

	@Test
	public void messagePostsBigTextNotificationThatOpensUnity() throws Exception {
		AppLauncher.launch();
		// Goes through the app's broadcast receiver, which forwards the intent to the service,
		// rather than starting the service directly as push does.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("alert", "Pororo is calling"));
		shadowOf(Looper.getMainLooper()).idle();
		AppLauncher.startRequestedServices();
		Notification n = awaitNotification();
		assertEquals("Pororo is calling", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Pororo is calling", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals(app.getString(R.string.app_name_en), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(UnityPlayerNativeGActivity.class.getName(), tap(n).getComponent().getClassName());
	}

	@Test
	public void tapFollowsTheUrlRule() throws Exception {
		// The URL extra decides what a tap opens: the app's own package opens the activity,
		// another package opens its market page, and a web address gives a VIEW intent.
		Intent own = tap(push(GCMIntentService.class, "URL", app.getPackageName()));
		assertEquals(Intent.ACTION_MAIN, own.getAction());
		assertEquals(UnityPlayerNativeGActivity.class.getName(), own.getComponent().getClassName());
		assertEquals("market://details?id=com.norvilix.other", tap(push(GCMIntentService.class, "URL", "com.norvilix.other")).getDataString());
		Intent web = tap(push(GCMIntentService.class, "URL", "http://www.example.com/a"));
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.example.com/a", web.getDataString());
		// a secure link is opened as it is, by each push service
		for (Class<? extends Service> service : Arrays.asList(GCMIntentService.class,
				com.norvilix.ppoyo.pororoPhone.cn.GCMIntentService.class, com.norvilix.ppoyo.pororoPhone.GCMIntentService.class))
			assertEquals("https://www.example.com/a", tap(push(service, "URL", "https://www.example.com/a")).getDataString());
		// the root package's service opens the base Unity activity
		assertEquals(UnityPlayerNativeActivity.class.getName(),
				tap(push(com.norvilix.ppoyo.pororoPhone.GCMIntentService.class)).getComponent().getClassName());
	}

	@Test
	public void pictureGivesBigPictureOnlyWhenItDownloadsAndTheNetworkIsUp() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		// Serves a 4x4 PNG locally, so the picture download succeeds.
		HttpServer server = ContentServer.serve("/p.png", png.toByteArray());
		try {
			String host = "127.0.0.1:" + server.getAddress().getPort();
			Notification n = push(GCMIntentService.class, "pictureURL", host + "/p.png");
			assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
			assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
			// A picture path that the server does not serve falls back to the big-text style.
			assertTrue(isBigText(push(GCMIntentService.class, "pictureURL", host + "/missing.png")));
			// With no active network, the picture is not fetched even though it would download, so
			// the notification again uses big text.
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			assertTrue(isBigText(push(GCMIntentService.class, "pictureURL", host + "/p.png")));
		} finally {
			server.stop(0);
		}
	}

	private static boolean isBigText(Notification n) {
		return Notification.BigTextStyle.class.getName().equals(n.extras.getString(Notification.EXTRA_TEMPLATE));
	}

	/**
	 * Extras are given as name, value pairs, so their count must be even.
	 */
	private Notification push(Class<? extends Service> service, String... extras) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", "hi");
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		// Removes the previous notification, so awaitNotification waits for this push's own
		// notification.
		nm.cancel(ID);
		// Creates the service and delivers the intent through startCommand with flags 0 and start
		// id 1.
		Robolectric.buildService(service, intent).create().startCommand(0, 1);
		return awaitNotification();
	}

	private Notification awaitNotification() {
		AppLauncher.await(() -> shadowOf(nm).getNotification(ID) != null);
		return shadowOf(nm).getNotification(ID);
	}

	private static Intent tap(Notification n) {
		// Returns the intent saved in the notification's PendingIntent, which is what a tap would
		// send.
		return shadowOf(n.contentIntent).getSavedIntent();
	}
}
