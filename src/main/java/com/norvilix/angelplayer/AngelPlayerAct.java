package com.norvilix.angelplayer;

import android.app.Activity;

// SKELETON: to be written for real (issue 5).
public class AngelPlayerAct extends Activity {
}
