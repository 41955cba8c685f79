/*
 * Android entry activity for a libGDX game: it registers an Android platform resolver, then starts
 * the game with GL 2.0. It also activates Facebook app-event logging on every resume and opens and
 * closes a Flurry analytics session in onStart and onStop.
 */
package com.welvador.leticenter.ui;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.welvador.leticenter.intel.R;
import com.lorrazo.africanlegends.AfricanLegends;

public class MainActivityGame extends AndroidApplication {
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);

		// The resolver is set statically before initialize creates and runs the game instance, so
		// it is in place when the game starts.
		AfricanLegends.setPlatformResolver(new AndroidResolver());

		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useGL20 = true;
		initialize (new AfricanLegends(), cfg);
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppEventsLogger.activateApp(getApplicationContext(), getString(R.string.app_id));
	}

	@Override
	protected void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Ends the session opened in onStart, so each visible period of the activity is one
		// session.
		FlurryAgent.onEndSession(this);
	}	
}
