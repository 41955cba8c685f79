/*
 * Sets the storage state before calling super.onCreate, so anything the app does there with
 * external storage finds it mounted.
 */
package com.welvador.leticenter;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app as the device starts it: external storage is mounted before the app's onCreate runs.
 */
public class DeviceApplication extends Application {
	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}
}
