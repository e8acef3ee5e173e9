package com.norvilix.ppoyo.pororo.sdk;

import android.app.Activity;

// SKELETON: to be written for real (issue 7).
public class PororoSdkRegist extends Activity {
}
