/*
 * Robolectric tests that call the app's request classes directly against the seeded server,
 * without any screen. Each test starts the device first, which reseeds the server and points the
 * request URL at it. Reads are checked by the model fields they decode, and the create by reading
 * the stored row back through the server's own query. The last test covers two cases where a read
 * gives null: a missing record and an address where nothing answers.
 */
package com.welvador.leticenter.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welvador.leticenter.Device;
import com.welvador.leticenter.network.requests.NCreate;
import com.welvador.leticenter.network.requests.NRead;
import com.welvador.leticenter.network.requests.NReadFK;
import com.welvador.leticenter.network.requests.NReadQuery;
import com.welvador.leticenter.network.requests.NRequest;
import com.welvador.leticenter.server.persist.models.ComicDM;
import com.welvador.leticenter.server.persist.models.ComicIssueDM;
import com.welvador.leticenter.server.persist.models.DialogLineDM;
import com.welvador.leticenter.server.persist.models.FeedbackDM;
import com.welvador.leticenter.server.persist.models.GameDM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkRequestsTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = Device.start();
	}

	@Test
	public void readDecodesTheRecordIntoItsModel() throws Exception {
		// The doubled quote is SQL's escape, so the stored name is L'Arrivée à Nairobi, with an
		// apostrophe and accented letters that decoding must keep.
		server.execute("UPDATE comicissuedm SET name = 'L''Arrivée à Nairobi' WHERE id = 1");
		// Brackets and a period in the line check that punctuation survives the round trip.
		server.execute("UPDATE dialoglinedm SET line = '[Whispers] Come here.' WHERE id = 1");

		NRequest.HandleRequestRet ret = new NRead(1, 8).handleRequest();

		// The record must decode as the model type the cast names; any other type fails here with
		// a ClassCastException.
		ComicIssueDM issue = (ComicIssueDM) ret.readRecords.get(0);
		assertEquals(1, issue.id);
		assertEquals("L'Arrivée à Nairobi", issue.name);
		assertEquals(1, issue.comicID);
		assertEquals(4, issue.pageCount);
		assertEquals("[Whispers] Come here.", ((DialogLineDM) new NRead(1, 2).handleRequest().readRecords.get(0)).line);
	}

	@Test
	public void readFKFiltersSortsAndPages() {
		// Names and values pair up by position: platform is 1 and ownerId is 1.
		List<String> names = Arrays.asList(GameDM.PLATFORM, GameDM.OWNER_ID);
		List<Object> values = Arrays.<Object>asList(1, 1);

		NRequest.HandleRequestRet last = new NReadFK(names, values, "displayOrder", 0, 10, 5, 23).handleRequest();

		// Only two records come back here, in displayOrder order, with Spear Throw ahead of Last
		// Legend.
		assertEquals(2, last.readRecords.size());
		assertEquals("Spear Throw", ((GameDM) last.readRecords.get(0)).title);
		assertEquals(1, ((GameDM) last.readRecords.get(0)).platform);
		assertEquals("Last Legend", ((GameDM) last.readRecords.get(1)).title);
	}

	@Test
	public void readQueryRunsTheAppsSql() {
		// The request carries raw SQL; the joins keep the comics of partner 2 that are also listed
		// for region 1.
		String query = "SELECT comicm.* FROM (comicm INNER JOIN (partnercomicm INNER JOIN partnerm ON partnerm.id = partnercomicm.partnerid) ON comicm.id = partnercomicm.comicid) INNER JOIN comicregionm ON comicm.id = comicregionm.comicid WHERE partnerm.id = 2 AND comicregionm.regionid = 1";

		NRequest.HandleRequestRet ret = new NReadQuery(query, "displayOrder", 0, 0, 10, 7).handleRequest();

		assertEquals(1, ret.readRecords.size());
		assertEquals("Leti Adventures", ((ComicDM) ret.readRecords.get(0)).name);
	}

	@Test
	public void createReturnsTheNewRecordsId() throws Exception {
		FeedbackDM feedback = new FeedbackDM();
		// Plus, ampersand and percent signs would be altered by form or URL decoding, so the
		// stored text must match this exactly.
		feedback.text = "Great comics: 1+1 & 50% more";
		feedback.phoneInfo = "maker;;;model";

		NRequest.HandleRequestRet ret = new NCreate(feedback).handleRequest();

		// The row is found by the id the create returned, so a wrong id yields no row and get(0)
		// fails.
		List<Map<String, Object>> rows = server.query("SELECT * FROM feedbackdm WHERE id = ?", ret.recordID);
		assertEquals("Great comics: 1+1 & 50% more", rows.get(0).get("text"));
	}

	@Test
	public void aRecordTheServerDoesNotHaveAndAServerThatDoesNotAnswerGiveNull() {
		assertNull(new NRead(999, 8).handleRequest());

		// Once the address points at nothing, the same read that worked before returns null rather
		// than throwing.
		Device.serverDown();
		assertNull(new NRead(1, 8).handleRequest());
	}
}
