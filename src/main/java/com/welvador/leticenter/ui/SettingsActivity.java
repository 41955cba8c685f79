/*
 * Shows the reading-mode choice, auto or manual, and saves it. onCreate loads the database state,
 * applies fonts and keeps the two radio buttons. onStart checks the button matching the stored
 * settingsDM.readerMode, so it relies on that load having happened. The button handler unchecks
 * the other button, logs an analytics event and writes the new mode only if it differs from the
 * stored one. onStart/onStop also bracket the Google Analytics activity, and onResume activates
 * Facebook app-event logging.
 */
package com.welvador.leticenter.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.welvador.leticenter.Application;
import com.welvador.leticenter.intel.R;
import com.welvador.leticenter.persist.DatabaseManager;
import com.welvador.leticenter.persist.dao.impl.SettingsDAOImpl;
import com.welvador.leticenter.persist.models.SettingsDM;
import com.welvador.leticenter.util.GoogleAnalyticsHelper;

/**
 * Reading-mode settings: auto or manual.
 */
public class SettingsActivity extends Activity {

	private RadioButton mAutoRb;
	private RadioButton mManualRb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		Typeface settingsTitleFont = Typeface.createFromAsset(getAssets(), "Signoria Bold.ttf");
		Typeface settingsFont = Typeface.createFromAsset(getAssets(), "Signoria Regular.ttf");
		final Typeface settingsModeFont = Typeface.createFromAsset(Application.getInstance().getAppContext().getAssets(), "ClearSans-Regular.ttf");
		
		DatabaseManager databaseManager = DatabaseManager.getInstance(true);
		// Must run before onStart, which reads settingsDM from the same DatabaseManager instance
		// without initialising it.
		databaseManager.init();
		
		TextView settingsTitle = (TextView)findViewById(R.id.settingsTitle);
		settingsTitle.setTypeface(settingsTitleFont);
		
		TextView readingModeSettings = (TextView)findViewById(R.id.readingModeSettings);
		readingModeSettings.setTypeface(settingsFont);
				
		TextView autoMode = (TextView)findViewById(R.id.autoMode);
		autoMode.setTypeface(settingsFont);
		
		TextView autoModeDesc = (TextView)findViewById(R.id.autoModeDesc);
		autoModeDesc.setTypeface(settingsModeFont);
				
		TextView manualMode = (TextView)findViewById(R.id.manualMode);
		manualMode.setTypeface(settingsFont);
		
		TextView manualModeDesc = (TextView)findViewById(R.id.manualModeDesc);
		manualModeDesc.setTypeface(settingsModeFont);
		
		mAutoRb = (RadioButton)findViewById(R.id.autoRb);
		mManualRb = (RadioButton)findViewById(R.id.manualRb);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		int readerMode = DatabaseManager.getInstance(true).settingsDM.readerMode;
		// Any value other than READER_MODE_AUTO shows as manual.
		if(readerMode == SettingsDM.READER_MODE_AUTO) {
			mAutoRb.setChecked(true);
			mManualRb.setChecked(false);
		} else {
			mAutoRb.setChecked(false);
			mManualRb.setChecked(true);
		}

		// Paired with activityStop in onStop so analytics tracks the time the screen is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		AppEventsLogger.activateApp(getApplicationContext(), getString(R.string.app_id));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	/**
	 * Has the public void (View) shape Android needs for a layout onClick handler. It sets the
	 * other button's checked state by hand instead of relying on a RadioGroup.
	 */
	public void handleRadioButtonAction(View v) {
		// -1 marks "no mode chosen", so a view id matching neither case writes nothing.
		int readerMode = -1;
		
		switch(v.getId()) {
		case R.id.manualRb:
			mAutoRb.setChecked(false);
			
			readerMode = SettingsDM.READER_MODE_MANUAL;
			
			/**
			 * Google Analytics.
			 */
			GoogleAnalyticsHelper.handleEvent(this,
					"settings", "button_press", "manual_radio_button");
			
			break;
		case R.id.autoRb:
			mManualRb.setChecked(false);
			
			readerMode = SettingsDM.READER_MODE_AUTO;
			
			/**
			 * Google Analytics.
			 */
			GoogleAnalyticsHelper.handleEvent(this,
					"settings", "button_press", "auto_radio_button");
			
			break;
		default: break;
		}
		
		// The database is written only when the mode changes; tapping the already stored mode just
		// logs the event.
		if(readerMode >= 0 && readerMode != DatabaseManager.getInstance(true).settingsDM.readerMode) {
			DatabaseManager.getInstance(true).settingsDM.readerMode = readerMode;
			new SettingsDAOImpl().update(DatabaseManager.getInstance(true).settingsDM);
		}
	}
}
