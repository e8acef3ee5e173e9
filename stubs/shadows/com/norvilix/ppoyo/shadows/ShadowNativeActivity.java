// Part of the host's stand-in: android.app.NativeActivity loads the game's native library in
// onCreate, which Robolectric cannot do. This shadow runs Activity.onCreate alone, so the Unity
// activities start. Named in robolectric.properties.
package com.norvilix.ppoyo.shadows;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {

	@RealObject
	private NativeActivity realActivity;

	@Implementation
	protected void onCreate(Bundle savedInstanceState) {
		reflector(ActivityReflector.class, realActivity).onCreate(savedInstanceState);
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void onCreate(Bundle savedInstanceState);
	}
}
