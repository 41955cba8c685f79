/*
 * A Robolectric test of TestSuite.loadData, run between device start and stop. It calls loadData
 * twice and then counts rows, showing that the second call adds nothing: after both calls there
 * are one comic, one issue, two pages, thirteen panels and fourteen dialog lines.
 */
package com.welvador.leticenter.test;

import static org.junit.Assert.assertEquals;

import com.welvador.leticenter.Device;
import com.welvador.leticenter.persist.dao.impl.ComicDAOImpl;
import com.welvador.leticenter.persist.dao.impl.ComicIssueDAOImpl;
import com.welvador.leticenter.persist.dao.impl.ComicPageDAOImpl;
import com.welvador.leticenter.persist.dao.impl.ComicPanelDAOImpl;
import com.welvador.leticenter.persist.dao.impl.DialogLineDAOImpl;
import com.welvador.leticenter.persist.models.ComicDM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestSuiteTest {

	@Before
	public void setUp() throws Exception {
		Device.start();
	}

	@After
	public void tearDown() throws Exception {
		Device.stop();
	}

	@Test
	public void loadDataSeedsTheDemoComicIntoAnEmptyDatabaseOnce() {
		TestSuite.loadData();
		// The second call must find the data already present and store no duplicates.
		TestSuite.loadData();

		assertEquals(1, new ComicDAOImpl().readAll().size());
		assertEquals("ananse-origins", ((ComicDM) new ComicDAOImpl().readAll().get(0)).name);
		assertEquals(1, new ComicIssueDAOImpl().readAll().size());
		assertEquals(2, new ComicPageDAOImpl().readAll().size());
		assertEquals(13, new ComicPanelDAOImpl().readAll().size());
		assertEquals(14, new DialogLineDAOImpl().readAll().size());
	}
}
