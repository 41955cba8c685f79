package com.welvador.leticenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.welvador.leticenter.intel.R;
import com.welvador.leticenter.ui.DashboardActivity;
import com.welvador.leticenter.ui.GameActivity;
import com.welvador.leticenter.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	@Before
	public void setUp() throws Exception {
		Device.start();
	}

	@After
	public void tearDown() throws Exception {
		Device.stop();
	}

	@Test
	public void dashboardOpensWithTitleRegionButtonAndTabs() {
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();

		assertEquals("LetiCenter", ((TextView) dashboard.findViewById(R.id.titleText)).getText().toString());
		assertEquals("All Regions (change)", ((TextView) dashboard.findViewById(R.id.changeRegionBt)).getText().toString());
		ShadowTabHost tabs = shadowOf(dashboard.getTabHost());
		assertEquals(MainActivity.class.getName(), shadowOf(tabs.getSpecByTag("Comics")).getContentAsIntent().getComponent().getClassName());
		assertEquals(GameActivity.class.getName(), shadowOf(tabs.getSpecByTag("Games")).getContentAsIntent().getComponent().getClassName());
	}
}
