/*
 * Launches the activity in each test and calls one of its string-taking methods the way Unity
 * would. Each test checks the return value or what the call leaves behind: a started intent, a
 * toast, a dialog, a view's visibility, files on disk, or a message passed back to Unity.
 * Robolectric shadows play the device's part: installed packages, storage stats, the main looper
 * and the locale qualifiers.
 */
package com.norvilix.ppoyo.pororoPhone;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.norvilix.ppoyo.pororoPhone.en.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The small calls that Unity makes on the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {

	/**
	 * Holds the zip and its output; JUnit deletes this folder after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void deviceAndMarketInfo() {
		UnityPlayerNativeGActivity activity = AppLauncher.launch();
		String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		assertNotNull(androidId);

		assertEquals("US", activity.GetGlobalId(""));
		assertEquals("US", activity.localeInfo(""));
		assertEquals("G", activity.getGlobalMarket(""));
		// The device id is "P", then the market letter, then the Android id; the China test below
		// checks the same prefix with "A".
		assertEquals("PG" + androidId, activity.GetDeviceID(""));
		assertEquals("1.0", activity.GetVersion(""));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void chinaBuildUsesAlipayMarket() {
		UnityPlayerNativeGActivity activity = AppLauncher.launch();

		assertEquals("CN", activity.GetGlobalId(""));
		assertEquals("A", activity.getGlobalMarket(""));
		assertTrue(activity.GetDeviceID("").startsWith("PA"));
	}

	@Test
	public void callTypeIsTheAlarmContentsReadOnce() {
		UnityPlayerNativeGActivity activity = AppLauncher.launch();
		activity.sendBroadcast(new Intent("com.norvilix.ppoyo.pororo.br")
				.putExtra("alarmContents", "song_3_1").putExtra("dayOfWeek", "MON"));
		shadowOf(Looper.getMainLooper()).idle();

		// The first read returns the contents that the broadcast stored, and the second returns an
		// empty string, so reading consumes the value.
		assertEquals("song_3_1", activity.GetCallType(""));
		assertEquals("", activity.GetCallType(""));
	}

	@Test
	public void sdCardVolumeIsTheFreeSpace() {
		// Registers 100 total, 20 free and 10 available blocks for the external storage root. The
		// expected volume is the 10 available blocks times 4096, the block size that this shadow
		// reports, which is 40960 bytes.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 20, 10);
		UnityPlayerNativeGActivity activity = AppLauncher.launch();

		assertEquals(10L * 4096, activity.GetSDCardVolum(""));
	}

	@Test
	public void installedAppsAreFoundOpenedAndListed() {
		UnityPlayerNativeGActivity activity = AppLauncher.launch();
		installApp("com.norvilix.other", true);

		assertTrue(activity.IsInstalledApp("com.norvilix.other"));
		assertFalse(activity.IsInstalledApp("com.norvilix.missing"));
		// Each listed package is followed by "^", so the check includes it and matches the whole
		// name.
		assertTrue(activity.GetInstalledAppList("").contains("com.norvilix.other^"));

		// OpenApp takes two parts split by "^". An installed package is launched, and a package
		// that is not installed sends the user to its market page.
		activity.OpenApp("com.norvilix.other^com.norvilix.other");
		assertEquals("com.norvilix.other", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

		activity.OpenApp("com.norvilix.missing^com.norvilix.missing");
		assertEquals("market://details?id=com.norvilix.missing", shadowOf(activity).getNextStartedActivity().getDataString());

		// GoMarketLink opens the market page of the app's own package.
		activity.GoMarketLink("");
		assertEquals("market://details?id=com.norvilix.ppoyo.pororoPhone", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void unZipFileExtractsFilesAndFolders() throws Exception {
		File zip = tmp.newFile("content.zip");
		// Writes a zip with a folder entry, a file inside that folder and a top-level file, so
		// extraction must create directories as well as write files.
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("folder/"));
		out.putNextEntry(new ZipEntry("folder/inner.txt"));
		out.write("inner".getBytes());
		out.putNextEntry(new ZipEntry("top.txt"));
		out.write("top".getBytes());
		out.close();
		File dir = new File(tmp.getRoot(), "out");

		// UnZipFile takes the zip path and the target folder joined by "%"; the target folder does
		// not exist beforehand.
		AppLauncher.launch().UnZipFile(zip.getPath() + "%" + dir.getPath());

		assertEquals("inner", new String(Files.readAllBytes(new File(dir, "folder/inner.txt").toPath())));
		assertEquals("top", new String(Files.readAllBytes(new File(dir, "top.txt").toPath())));
	}

	@Test
	public void recommendKakaoNeedsKakaoTalk() {
		UnityPlayerNativeGActivity activity = AppLauncher.launch();

		activity.RecommendKakao("play with me");
		// When the KakaoTalk package is not installed, a toast is shown and no activity starts.
		assertEquals("카카오톡이 설치 되어 있지 않습니다.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The package is installed without a launcher activity, which is enough for the kakaolink
		// intent to be started.
		installApp("com.kakao.talk", false);
		activity.RecommendKakao("play with me");
		Intent kakao = shadowOf(activity).getNextStartedActivity();
		assertEquals("kakaolink", kakao.getData().getScheme());
		assertEquals("play with me", kakao.getData().getQueryParameter("msg"));

		// A new intent that arrives after the share is reported to Unity as KakaoReturn with an
		// empty argument.
		activity.onNewIntent(new Intent());
		assertTrue(AppLauncher.unityMessages().contains("NativeManager KakaoReturn "));
	}

	@Test
	public void openDialogAnswersUnity() {
		UnityPlayerNativeGActivity activity = AppLauncher.launch();

		// The argument is the title, "^" and the message; only the message is checked on the
		// dialog.
		activity.openDialog("Title^Question");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Question", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// A second dialog is answered with the negative button, so both replies reach Unity.
		activity.openDialog("Title^Question");
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(AppLauncher.unityMessages().contains("NativeManager NativePopupOk "));
		assertTrue(AppLauncher.unityMessages().contains("NativeManager NativePopupCancel "));
	}

	@Test
	public void sendEmailAddressesSupportWithTheDeviceId() {
		UnityPlayerNativeGActivity activity = AppLauncher.launch();

		activity.sendEmail();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(R.string.contact_email_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(activity.GetDeviceID("")));
	}

	@Test
	public void backKeyWarnsOnceAndWaitsForPayment() {
		UnityPlayerNativeGActivity activity = AppLauncher.launch();

		// While a payment is flagged, the back key shows no warning toast.
		activity.SetIsPayment(true);
		activity.EscapeKeyDown("");
		assertFalse(ShadowToast.showedToast(activity.getString(R.string.back_button_once_more)));

		activity.SetIsPayment(false);
		activity.EscapeKeyDown("");
		assertEquals(activity.getString(R.string.back_button_once_more), ShadowToast.getTextOfLatestToast());

		activity.BackKeyExit("");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void adOnOffHidesTheBannerUnlessY() {
		UnityPlayerNativeGActivity activity = AppLauncher.launch();

		// Visibility changes are posted to the main thread, so the looper is idled before each
		// check. "N" makes the banner invisible, not gone.
		activity.adOnOff("Y");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.rootview2.getVisibility());

		activity.adOnOff("N");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, activity.rootview2.getVisibility());
	}

	/**
	 * Adds a package to Robolectric's package manager. When launcher is true, it also registers a
	 * <package>.Main activity with a MAIN/LAUNCHER filter, so launch intents for that package
	 * resolve.
	 */
	private static void installApp(String packageName, boolean launcher) {
		ShadowPackageManager pm = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		pm.installPackage(info);
		if (launcher) {
			ComponentName main = new ComponentName(packageName, packageName + ".Main");
			pm.addActivityIfNotPresent(main);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			pm.addIntentFilterForActivity(main, filter);
		}
	}
}
