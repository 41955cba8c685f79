/*
 * Drives the invite-for-airtime reward flow of MainActivity under Robolectric. Helpers open the
 * reward dialog, add recipients and confirm. They then play the radio's part by firing the sent
 * and delivery PendingIntents that ShadowSmsManager kept for each text. Results are checked in
 * three places: the dialogs shown next, the app's own DAOs, and the stub server's database,
 * reached through the StubServer that Device.start returns. radioReports must follow the invite
 * that sends its text, since it waits for that text to appear; it then clears it, so the next call
 * waits for a fresh one.
 */
package com.welvador.leticenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvador.leticenter.Device;
import com.welvador.leticenter.Phonebook;
import com.welvador.leticenter.intel.R;
import com.welvador.leticenter.network.SMSSend;
import com.welvador.leticenter.persist.DatabaseManager;
import com.welvador.leticenter.persist.dao.impl.AirtimeDAOImpl;
import com.welvador.leticenter.persist.dao.impl.InvitesDAOImpl;
import com.welvador.leticenter.persist.models.InvitesDM;
import com.welvador.leticenter.ui.model.ContactItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {
	/**
	 * Set in setUp from Device.start; tests read its tables with query and change them with
	 * execute.
	 */
	private StubServer server;
	/**
	 * Kept so a test can take the contact-pick intent the activity started and hand a result back
	 * to it.
	 */
	private MainActivity comicsTab;

	@Before
	public void setUp() throws Exception {
		server = Device.start();
		// Amina is stored in +254 form while the tests type 0712000001, so the name asserted for
		// the first recipient depends on the app matching the two forms.
		Phonebook.install("Amina", "+254712000001", "Baraka", "0712000002");
	}

	@After
	public void tearDown() throws Exception {
		Device.stop();
	}

	/** Invites sent before this run, as stored by the app. */
	private static void invitedBefore(String number, int delivered) {
		// Written through the app's DAO before any activity opens, so the reward dialog starts
		// from these counts: two records with 2 delivered each make 4, and the dialog then asks
		// for 1.
		InvitesDM invite = new InvitesDM();
		invite.destNumber = number;
		invite.deliveredCount = delivered;
		new InvitesDAOImpl().create(invite);
	}

	/** Opens the Comics tab and waits for its reward dialog. */
	private String openRewardDialog() throws Exception {
		// setup() runs create, start and resume; the reward dialog may appear only after that,
		// hence the wait below.
		comicsTab = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.waitFor(() -> {
			try {
				// shownWith throws AssertionError while no shown dialog holds the view, so the
				// lambda turns that into false and the wait keeps polling.
				ComicPagesActivityTest.shownWith(R.id.yesButton);
				return true;
			} catch (AssertionError notYet) {
				return false;
			}
		});
		return ((TextView) ComicPagesActivityTest.shownWith(R.id.rewardMessageTV).findViewById(R.id.rewardMessageTV)).getText().toString();
	}

	/** Says Yes to the reward dialog and types the numbers. */
	private android.app.Dialog inviteDialog(String... numbers) {
		// Each pass overwrites the field with one number and presses add, so every number given
		// becomes one recipient.
		ComicPagesActivityTest.shownWith(R.id.yesButton).findViewById(R.id.yesButton).performClick();
		android.app.Dialog invite = ComicPagesActivityTest.shownWith(R.id.recepientContactET);
		for (String number : numbers) {
			((EditText) invite.findViewById(R.id.recepientContactET)).setText(number);
			invite.findViewById(R.id.addButton).performClick();
		}
		return invite;
	}

	/** Confirms the invite dialog's Invite. */
	private static void confirm(android.app.Dialog invite) {
		// button1 opens a confirmation AlertDialog; the texts go out only after its positive
		// button is pressed.
		invite.findViewById(R.id.button1).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private void invite(String... numbers) {
		confirm(inviteDialog(numbers));
	}

	/** The radio's report on the SMS sent to the number: the sent result, then delivery. */
	private static void radioReports(String number, int sentResult) throws Exception {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// The text may be sent later, so this polls until the last sent text is addressed to this
		// number; a text to another number does not end the wait.
		Device.waitFor(() -> sms.getLastSentTextMessageParams() != null
			&& sms.getLastSentTextMessageParams().getDestinationAddress().equals(number));
		ShadowSmsManager.TextSmsParams params = sms.getLastSentTextMessageParams();
		// Cleared so the next call waits for a new text instead of matching this one again.
		sms.clearLastSentTextMessageParams();
		report(params.getSentIntent(), sentResult);
		// A failed send gets no delivery report, so its invite keeps a deliveredCount of 0.
		if (sentResult == Activity.RESULT_OK) {
			report(params.getDeliveryIntent(), Activity.RESULT_OK);
		}
	}

	private static void report(PendingIntent radioResult, int resultCode) {
		// Sends the intent the PendingIntent wraps as an ordered broadcast with the given initial
		// result code, so the app's receiver reads that code from getResultCode as if the radio
		// had set it.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(shadowOf(radioResult).getSavedIntent(), null, null, null,
			resultCode, null, null);
	}

	/** The latest dialog of the type shown, or null. */
	private static android.app.Dialog shown(Class<?> type) {
		List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
		// ShadowDialog lists dialogs in the order shown, so walking backwards returns the newest
		// match.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (type.isInstance(dialogs.get(i))) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	/** The message of the reward dialog shown last, once there are this many. */
	private static String rewardMessage(int dialogs) throws Exception {
		Device.waitFor(() -> {
			int n = 0;
			// ShadowDialog keeps dismissed dialogs too, so this count grows with each RewardDialog
			// shown; rewardMessage(2) waits for the dialog that reappears after one invite round.
			for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
				n += (dialog instanceof RewardDialog) ? 1 : 0;
			}
			return n == dialogs;
		});
		return ((TextView) shown(RewardDialog.class).findViewById(R.id.rewardMessageTV)).getText().toString();
	}

	@Test
	public void twoDeliveredInvitesAreStoredAndTheDialogAsksForTheRest() throws Exception {
		// A fresh user has no delivered invites, so all five are asked for.
		assertEquals("Send 5 invites to your friends and get free airtime credit.", openRewardDialog());
		android.app.Dialog invite = inviteDialog("0712000001");
		// button2 starts a contact pick for result; the test answers it with Baraka's number as
		// the picked contact.
		invite.findViewById(R.id.button2).performClick();
		Intent pick = shadowOf(comicsTab).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(comicsTab).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Phonebook.picked("0712000002")));
		ListView recipients = (ListView) invite.findViewById(R.id.recepients);
		assertEquals("Amina", ((ContactItem) recipients.getItemAtPosition(0)).getName());
		assertEquals("Baraka", ((ContactItem) recipients.getItemAtPosition(1)).getName());
		confirm(invite);
		radioReports("0712000001", Activity.RESULT_OK);
		radioReports("0712000002", Activity.RESULT_OK);

		// Two delivered out of five leave 3, shown in the second RewardDialog.
		assertEquals("Send 3 more invites to your friends and get free airtime credit.", rewardMessage(2));
		assertEquals(2, new InvitesDAOImpl().readAll().size());
		assertEquals(1, ((InvitesDM) new InvitesDAOImpl().readField("destNumber", "0712000002").get(0)).deliveredCount);
		// Sorted by destNumber, so row 1 is 0712000002, whose delivery the server must also have
		// recorded.
		List<Map<String, Object>> onServer = server.query("SELECT * FROM invitesdm ORDER BY destNumber");
		assertEquals(2, onServer.size());
		assertEquals(1, ((Number) onServer.get(1).get("deliveredCount")).intValue());
	}

	@Test
	public void noMakesTheRewardDialogRarer() throws Exception {
		openRewardDialog();
		ComicPagesActivityTest.shownWith(R.id.noButton).findViewById(R.id.noButton).performClick();

		assertEquals(1, ((com.welvador.leticenter.persist.models.UserDM) new com.welvador.leticenter.persist.dao.impl.UserDAOImpl()
			.readAll().get(0)).rDialogShowProb);
	}

	@Test
	public void aFailedSmsShowsItsToastAndIsNotCounted() throws Exception {
		openRewardDialog();
		invite("0712000001");
		// A generic failure, so no delivery report follows.
		radioReports("0712000001", SmsManager.RESULT_ERROR_GENERIC_FAILURE);

		// The failure is reported in the message, and since nothing was delivered the five wanted
		// are unchanged.
		assertEquals("1 invitations failed. Send 5 invites to your friends and get free airtime credit.", rewardMessage(2));
		assertTrue(ShadowToast.showedToast("Generic failure"));
		// The invite is still stored, just with no delivery.
		assertEquals(0, ((InvitesDM) new InvitesDAOImpl().readAll().get(0)).deliveredCount);
	}

	@Test
	public void theFifthDeliveryClaimsAVoucherTextedToTheOperator() throws Exception {
		invitedBefore("0712000001", 2);
		invitedBefore("0712000002", 2);
		// The 4 delivered before the run leave 1 to send.
		assertEquals("Send 1 invites to your friends and get free airtime credit.", openRewardDialog());
		invite("0712000003");
		radioReports("0712000003", Activity.RESULT_OK);
		Device.waitFor(() -> shown(ClaimRewardDialog.class) != null);
		((Spinner) shown(ClaimRewardDialog.class).findViewById(R.id.spinner)).setSelection(1);
		shown(ClaimRewardDialog.class).findViewById(R.id.button).performClick();

		// The claim sends its own text to 133, reported as delivered before the final dialog is
		// awaited.
		radioReports("133", Activity.RESULT_OK);
		Device.waitFor(() -> shown(LastChanceInviteContactsDialog.class) != null);
		// The voucher handed out must be marked consumed on the server, with one copy kept
		// locally.
		assertEquals(1, ((Number) server.query("SELECT isConsumed FROM airtimedm WHERE airtimeSerialNumber = '2222333344441111'").get(0).get("isConsumed")).intValue());
		assertEquals(1, new AirtimeDAOImpl().readAll().size());
		assertEquals(2, DatabaseManager.getInstance(true).userDM.mobileOperatorId);
		assertEquals("I have discovered you already sent 2 invites to 0712000001, 0712000002. This is your last chance!",
			((TextView) shown(LastChanceInviteContactsDialog.class).findViewById(R.id.rewardMessageTV)).getText().toString());
	}

	@Test
	public void noVoucherLeftSendsNoSms() throws Exception {
		// With every voucher consumed the server has none to give, so the claim ends without a
		// text.
		server.execute("UPDATE airtimedm SET isConsumed = 1");
		// 3 and 2 delivered make the five reached in the previous test before the claim dialog
		// appeared.
		invitedBefore("0712000001", 3);
		invitedBefore("0712000002", 2);
		comicsTab = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Shown directly, skipping the reward dialog and the invite steps.
		ClaimRewardDialog claim = new ClaimRewardDialog(comicsTab);
		claim.show();
		claim.findViewById(R.id.button).performClick();
		Device.waitFor(() -> shown(LastChanceInviteContactsDialog.class) != null);

		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertEquals(0, new AirtimeDAOImpl().readAll().size());
	}

	@Test
	public void twoTextsToOneNumberEachGetTheirOwnResult() throws Exception {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// The text goes out from the constructor, which is why the test then waits for it.
		SMSSend first = new SMSSend(RuntimeEnvironment.getApplication(), "133", "1111222233334444");
		Device.waitFor(() -> sms.getLastSentTextMessageParams() != null);
		ShadowSmsManager.TextSmsParams firstSent = sms.getLastSentTextMessageParams();
		// Cleared so the wait below can only end on the second text.
		sms.clearLastSentTextMessageParams();
		SMSSend second = new SMSSend(RuntimeEnvironment.getApplication(), "133", "1111222233335555");
		Device.waitFor(() -> sms.getLastSentTextMessageParams() != null);

		// Only the first text is reported OK, and settle lets the broadcast reach its receiver.
		// doneStatus 1 for the first and 0 for the waiting second show each result reached its own
		// sender, though both texts go to 133.
		report(firstSent.getSentIntent(), Activity.RESULT_OK);
		Device.settle();
		assertEquals(1, first.doneStatus);
		assertEquals(0, second.doneStatus);
		// A generic failure on the second text sets its doneStatus to 2.
		report(sms.getLastSentTextMessageParams().getSentIntent(), SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		Device.settle();
		assertEquals(2, second.doneStatus);
	}

	@Test
	public void aContactListGivenAsAnArrayLosesTheRemovedContact() {
		ContactsAdapter contacts = new ContactsAdapter(RuntimeEnvironment.getApplication(), R.layout.contact_item_view,
			new ContactItem[] {new ContactItem("Amina", "0712000001")});
		// With no convertView getView builds a new row, and its remove button is pressed for the
		// only contact.
		contacts.getView(0, null, null).findViewById(R.id.removeBt).performClick();
		assertEquals(0, contacts.getCount());
	}
}
