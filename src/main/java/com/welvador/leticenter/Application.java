/*
 * Application subclass that keeps a static reference to itself and sets up the storage folders at
 * startup. On the first getInstance call it reads the display metrics and caches them. Callers
 * then use the instance for display size, dp-to-pixel conversion and a lowercase two-letter
 * country code. getInstance depends on the constructor having already stored the static reference.
 */
package com.welvador.leticenter;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.welvador.leticenter.filesystem.Filesystem;

import java.util.Locale;

public class Application extends android.app.Application {

	// ------------------------------------
	// [Constant]
	// ------------------------------------
	public static final String FB_APP_ID = "YOUR_FB_APP_ID";

	// ------------------------------------
	// [Private Members]
	// ------------------------------------
	private static Application instance = null;

	private boolean isInitCalled = false;
	private float displayDensity;
	private int displayWidth;
	private int displayHeight;


	// ------------------------------------
	// [Constructor]
	// ------------------------------------
	public Application() {
		super();
	    // Storing the instance here is what lets the static getInstance return the running
	    // application without being handed a context.
	    instance = this;
    }

	@Override
	public void onCreate() {
		super.onCreate();
		// Sets up the download folders once, before any screen reads or writes them.
		Filesystem.initializeFilesystem();
	}

	// ------------------------------------
	// [Getters]
	// ------------------------------------
	public static Application getInstance() {
	    // Metrics are read only on the first call; every later call returns the width, height and
	    // density cached at that moment.
	    if (!instance.isInitCalled) {
	        instance.init();
	    }
	    return instance;
    }

	// ------------------------------------
	// [Private methods]
	// ------------------------------------
	private void init() {
		isInitCalled = true;
		DisplayMetrics metrics = getAppContext().getResources().getDisplayMetrics();   
		this.displayDensity = metrics.density;
		this.displayWidth = metrics.widthPixels;
		this.displayHeight = metrics.heightPixels;
	}

	// ------------------------------------
	// [Public methods]
	// ------------------------------------
	public Context getAppContext() {
		return getApplicationContext();
    }
	
	public int getDisplayHeight() {
		return this.displayHeight;
	}

	public int getDisplayWidth() {
		return this.displayWidth;
	}

	public int getLargestDisplayDimension() {
		return Math.max(this.displayWidth, this.displayHeight);
	}

	public float dpToPx(float dp) {
	    // The added 0.5 makes a caller's int cast round to the nearest pixel: 3 dp at density 1.5
	    // gives 4.5 + 0.5 = 5.0, so the cast yields 5 rather than 4.
	    return (dp * this.displayDensity) + 0.5f;
	}

	public String getUserCountry() {
	    try {
	        final TelephonyManager tm = (TelephonyManager) getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
	        final String simCountry = tm.getSimCountryIso();
	        
	        // The SIM country takes priority. The network country is checked only when the SIM
	        // value is null or not two letters and the phone is not CDMA. Any exception, or no
	        // usable code, returns null.
	        if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
	            return simCountry.toLowerCase(Locale.US);
	        }
	        
	        else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // network country is only used on non-CDMA phones
	            String networkCountry = tm.getNetworkCountryIso();
	            if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
	                return networkCountry.toLowerCase(Locale.US);
	            }
	        }
	    } catch (Exception e) { }
	    return null;
	}
	
	public boolean userIsInGhana() {
		String country = getUserCountry();
		// A null country returns false.
		return ((country != null)? (getUserCountry().equals("gh")): false);
	}
	
}
