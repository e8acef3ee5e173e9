package com.norvilix.ppoyo.pororo.push;

import android.app.Activity;

// SKELETON: to be written for real (issue 10).
public class PushPopup extends Activity {
}
