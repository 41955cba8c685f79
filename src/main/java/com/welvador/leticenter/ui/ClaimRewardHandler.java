/*
 * Runs the reward claim on a background HandlerThread while a progress dialog covers the screen.
 * It reads all stored invites and counts each invite's rewardable deliveries, capped at three,
 * minus those already rewarded. For every five such deliveries it asks the server for one airtime
 * record, tops up by SMS, marks the airtime consumed and stores a local copy, then saves the
 * invites in that batch locally and on the server. At the end it posts back to the UI thread to
 * close the progress dialog and, where contacts had exactly two deliveries, to show a last-chance
 * dialog listing them.
 */
package com.welvador.leticenter.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.HandlerThread;

import com.welvador.leticenter.intel.R;
import com.welvador.leticenter.network.SMSSend;
import com.welvador.leticenter.network.requests.NCreate;
import com.welvador.leticenter.network.requests.NRead;
import com.welvador.leticenter.network.requests.NReqAirtimeReward;
import com.welvador.leticenter.network.requests.NRequest.HandleRequestRet;
import com.welvador.leticenter.network.requests.NUpdate;
import com.welvador.leticenter.persist.dao.InvitesDAO;
import com.welvador.leticenter.persist.dao.impl.AirtimeDAOImpl;
import com.welvador.leticenter.persist.dao.impl.InvitesDAOImpl;
import com.welvador.leticenter.persist.models.InvitesDM;
import com.welvador.leticenter.persist.models.ModelDM;
import com.welvador.leticenter.server.persist.PersistConstants;
import com.welvador.leticenter.server.persist.models.AirtimeDM;
import com.welvador.leticenter.server.persist.models.AirtimeDM.MobileOperator;

import java.util.ArrayList;
import java.util.List;

public class ClaimRewardHandler extends HandlerThread {

    private int mMobileOperatorId;
    /**
     * Must be an Activity: run casts it to Activity so that it can post its final step to the UI
     * thread.
     */
    private Context mContext;
    private Dialog mProgressDialog = null;

    public ClaimRewardHandler( Context context, int mobileOperatorId ) {
        super("ClaimRewardHandler", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        mContext = context;
        mMobileOperatorId = mobileOperatorId;

        // The progress dialog is shown from the constructor, so the thread that builds the handler
        // must be the UI thread; run dismisses the dialog later.
        mProgressDialog = new ProgressDialog(mContext, R.style.transparent_dialog, "Please Wait...");
        mProgressDialog.show();
    }

    @Override
    public void run() {
        InvitesDAO invitesDAO = new InvitesDAOImpl();
        List<ModelDM> invites = invitesDAO.readAll();
        int unrewardedCount = 0;
        InvitesDM invite;
        // Holds the invites counted toward the current batch of five. They are written to storage
        // only after a reward has been granted for that batch.
        List<InvitesDM> rewardedInvites = new ArrayList<>();
        int rewardable;
        int unrewarded;
        String contactsInvitedTwice = "";
        for (int i = 0; i < invites.size(); ++i) {
            invite = (InvitesDM) invites.get(i);
            // Each invite earns at most three rewards. For example, deliveredCount 5 gives 3
            // rewardable, and with rewardCount 1 that leaves 2 unrewarded.
            rewardable = (invite.deliveredCount > 2) ? 3 : invite.deliveredCount;
            unrewarded = rewardable - invite.rewardCount;
            unrewardedCount += unrewarded;
            // Lists contacts with exactly two deliveries, separated by commas.
            if (rewardable == 2) {
                contactsInvitedTwice += ((contactsInvitedTwice.length() > 0) ? ", " : "") + invite.destNumber;
            }
            if (unrewarded > 0) {
                // rewardCount is raised in memory right away. The change reaches storage only if a
                // later batch of five completes and its reward request returns a record.
                invite.rewardCount = invite.rewardCount + unrewarded;
                invite.srcMobileOperatorId = mMobileOperatorId;
                rewardedInvites.add(invite);
            }

            // Only five deliveries are counted per reward. The current invite's count is trimmed
            // by the excess, and after the batch that excess is added back as carry-over. Example:
            // two invites with 3 unrewarded each give a running total of 6, so the second invite
            // is saved with rewardCount 2. Then the total drops to 1, the second invite goes back
            // to 3 and starts the next batch.
            if (unrewardedCount >= 5) {
                invite.rewardCount = invite.rewardCount - (unrewardedCount - 5);
                String verifCode = "1234";
                HandleRequestRet result = new NReqAirtimeReward(verifCode, mMobileOperatorId).handleRequest();
                // The invites are saved only when the server returns an airtime record. Either
                // way, the batch list is cleared and five is taken off the running total.
                if (result != null && !result.readRecords.isEmpty()) {
                    AirtimeDM airtimeDM = (AirtimeDM) result.readRecords.get(0);
                    // The airtime serial is sent by SMS to the operator's top-up number. The
                    // record is then flagged consumed on the server and copied into local storage,
                    // linked by its server id.
                    MobileOperator mo = MobileOperator.valueOf(mMobileOperatorId);
                    new SMSSend(mContext, mo.getSmsTopUpNumber(), airtimeDM.airtimeSerialNumber);
                    airtimeDM.isConsumed = AirtimeDM.CONSUMED;
                    new NUpdate(airtimeDM).handleRequest();

                    com.welvador.leticenter.persist.models.AirtimeDM localAirtimeDM = new com.welvador.leticenter.persist.models.AirtimeDM();
                    localAirtimeDM.serverId = airtimeDM.id;
                    localAirtimeDM.airtimeSerialNumber = airtimeDM.airtimeSerialNumber;
                    localAirtimeDM.mobileOperatorId = airtimeDM.mobileOperatorID;
                    new AirtimeDAOImpl().create(localAirtimeDM);

                    com.welvador.leticenter.server.persist.models.InvitesDM serverInvitesDM;
                    HandleRequestRet reqRet;
                    for (InvitesDM invitesDM : rewardedInvites) {
                        invitesDAO.update(invitesDM);

                        serverInvitesDM = null;
                        // A serverId of 0 means the invite has never been created on the server.
                        // It is created there, and the new record id is stored locally with a
                        // second update. If creation fails, the server sync is skipped for this
                        // invite.
                        if (invitesDM.serverId == 0) {
                            serverInvitesDM = new com.welvador.leticenter.server.persist.models.InvitesDM();
                            serverInvitesDM.destNumber = invitesDM.destNumber;
                            reqRet = new NCreate(serverInvitesDM).handleRequest();
                            if (reqRet != null) {
                                serverInvitesDM.id = reqRet.recordID;
                                invitesDM.serverId = serverInvitesDM.id;
                                invitesDAO.update(invitesDM);
                            } else {
                                serverInvitesDM = null;
                            }
                        } else {
                            // For an invite already on the server, the current server record is
                            // read and used as the base for the update; if the read comes back
                            // empty, no update is sent.
                            reqRet = new NRead(invitesDM.serverId, PersistConstants.INVITESDM_TYPE).handleRequest();
                            if (reqRet != null && !reqRet.readRecords.isEmpty()) {
                                serverInvitesDM = (com.welvador.leticenter.server.persist.models.InvitesDM) reqRet.readRecords.get(0);
                            }
                        }

                        if (serverInvitesDM != null) {
                            serverInvitesDM.deliveredCount = invitesDM.deliveredCount;
                            serverInvitesDM.rewardCount = invitesDM.rewardCount;
                            serverInvitesDM.srcMobileOperatorID = invitesDM.srcMobileOperatorId;
                            new NUpdate(serverInvitesDM).handleRequest();
                        }
                    }
                }

                rewardedInvites.clear();
                unrewardedCount = unrewardedCount - 5;

                // Carry-over from the trimmed invite starts the next batch. Deliveries left in a
                // batch that never reaches five are not written to storage.
                if (unrewardedCount > 0) {
                    invite.rewardCount = invite.rewardCount + unrewardedCount;
                    invite.srcMobileOperatorId = mMobileOperatorId;
                    rewardedInvites.add(invite);
                }
            }
        }

        // Copied into a final local so that the anonymous Runnable can capture it.
        final String contacts = contactsInvitedTwice;
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Runs on the UI thread, because both the dismiss call and showing the next dialog
                // have to happen there.
                mProgressDialog.dismiss();
                if (contacts.length() > 0) {
                    new LastChanceInviteContactsDialog(mContext, contacts).show();
                }
            }
        });
    }
}
