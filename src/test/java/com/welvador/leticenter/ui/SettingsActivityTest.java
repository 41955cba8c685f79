/*
 * Checks under Robolectric, with the device set up by Device.start, that SettingsActivity opens
 * with the automatic reading mode checked. It then checks that clicking the manual radio button
 * both stores READER_MODE_MANUAL in the first SettingsDM record and unchecks the automatic button.
 */
package com.welvador.leticenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.welvador.leticenter.Device;
import com.welvador.leticenter.intel.R;
import com.welvador.leticenter.persist.dao.impl.SettingsDAOImpl;
import com.welvador.leticenter.persist.models.SettingsDM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Before
	public void setUp() throws Exception {
		Device.start();
	}

	@After
	public void tearDown() throws Exception {
		Device.stop();
	}

	@Test
	public void theOtherRadioButtonSavesTheReadingMode() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		RadioButton auto = (RadioButton) settings.findViewById(R.id.autoRb);
		RadioButton manual = (RadioButton) settings.findViewById(R.id.manualRb);
		assertTrue(auto.isChecked());

		manual.performClick();

		// readAll().get(0) takes the first settings record as the one the activity saves to.
		assertEquals(SettingsDM.READER_MODE_MANUAL, ((SettingsDM) new SettingsDAOImpl().readAll().get(0)).readerMode);
		assertTrue(!auto.isChecked());
	}
}
