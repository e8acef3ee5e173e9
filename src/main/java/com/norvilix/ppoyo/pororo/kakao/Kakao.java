/*
 * Shares a text through KakaoTalk by opening a kakaolink URL that carries the URL-encoded message,
 * this app's package name and its version; it first checks that the KakaoTalk package is
 * installed.
 */
package com.norvilix.ppoyo.pororo.kakao;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.norvilix.ppoyo.pororo.util.AppUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Recommends the app through KakaoTalk's kakaolink.
 */
public class Kakao {

	static final String KAKAO_PACKAGE = "com.kakao.talk";

	private Activity activity;

	public Kakao(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Sends the text to KakaoTalk; false when KakaoTalk is not installed.
	 */
	public boolean GoKakao(String text) {
		// getPackageInfo throws when the package is missing, so reaching the next step means
		// KakaoTalk is installed.
		try {
			activity.getPackageManager().getPackageInfo(KAKAO_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		try {
			// Java always supports UTF-8, so the catch below only meets the checked exception; a
			// text of "a b" goes in as msg=a+b.
			String link = "kakaolink://sendurl?msg=" + URLEncoder.encode(text, "UTF-8")
					+ "&appid=" + activity.getPackageName()
					+ "&appver=" + AppUtil.getVersion(activity)
					+ "&apiver=2.0&type=link";
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		} catch (UnsupportedEncodingException e) {
			return false;
		}
		return true;
	}
}
