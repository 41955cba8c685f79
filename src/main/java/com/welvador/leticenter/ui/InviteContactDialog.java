/*
 * Builds a dialog where the user collects phone numbers, typed in or picked from the phonebook,
 * into a list, confirms them, and starts one ShareTask per number with the invite message. A
 * ShareDoneTask thread then waits for every task to finish, reconciles each number's local invite
 * record with the server, and counts deliveries. It then either updates the host's reward progress
 * or reports the result with a toast and an optional broadcast. The context passed in is cast to
 * Activity, and to MainActivity when launched from the reward dialog, so it must be one.
 */
package com.welvador.leticenter.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.HandlerThread;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvador.leticenter.Application;
import com.welvador.leticenter.intel.R;
import com.welvador.leticenter.network.requests.NCreate;
import com.welvador.leticenter.network.requests.NRead;
import com.welvador.leticenter.network.requests.NRequest;
import com.welvador.leticenter.network.requests.NUpdate;
import com.welvador.leticenter.persist.dao.InvitesDAO;
import com.welvador.leticenter.persist.dao.impl.InvitesDAOImpl;
import com.welvador.leticenter.persist.models.ModelDM;
import com.welvador.leticenter.server.persist.PersistConstants;
import com.welvador.leticenter.server.persist.models.InvitesDM;
import com.welvador.leticenter.ui.model.ContactItem;
import com.welvador.leticenter.util.AddressBook;
import com.welvador.leticenter.util.ErrorHandler;
import com.welvador.leticenter.util.GoogleAnalyticsHelper;
import com.welvador.leticenter.util.ShareTask;

import java.util.ArrayList;
import java.util.List;

public class InviteContactDialog extends Dialog implements OnClickListener {
	
	/**
	 * Request code for the phonebook picker; the picked contact is returned to the hosting
	 * Activity, not to this dialog.
	 */
	public static final int INVITE_PICK_CONTACT = 0;
	public static final String INVITE_COMPLETED_BROADCAST_ACTION = "com.welvador.leticenter.ui.InviteContactDialog.InviteCompletedBroadcastReceiverAction";
	/**
	 * Extra key on the completion broadcast; its value is true when no invite was delivered.
	 */
	public static final String NO_INVITE_SENT = "NO_INVITE_SENT";
	
    private Context mContext;
    private ContactsAdapter mAdapter;
    private Button mInviteButton, mPhonebookButton;
    private String mInviteMessage;
    /**
     * Chooses which ending ShareDoneTask.run takes: reward progress and dialogs when true, toast
     * and broadcast when false.
     */
    private boolean mIsRewardDialogLaunched;
    /**
     * Set by the ShareDoneTask thread once every number has been processed.
     */
    private boolean mInviteCompleted = false;
    /**
     * Only checked for null before broadcasting; this class never registers it, so the caller
     * must.
     */
    private BroadcastReceiver mInviteCompletedBroadcastReceiver;
    
	public InviteContactDialog(Context context, String inviteMessage, boolean launchedFromRewardDialog) 
    {
		super(context, R.style.transparent_dialog);    
		mContext = context;
		mInviteMessage = inviteMessage;
		mIsRewardDialogLaunched = launchedFromRewardDialog;

		Typeface titleFont = Typeface.createFromAsset(
				Application.getInstance().getAppContext().getAssets(), "Signoria Bold.ttf");
		Typeface btFont = Typeface.createFromAsset(
				Application.getInstance().getAppContext().getAssets(), "ClearSans-Bold.ttf");
		
        LayoutInflater inflater = LayoutInflater.from(context);
        View addContactView = inflater.inflate(R.layout.recepient_contact, null);

        TextView titleTV = (TextView)addContactView.findViewById(R.id.titleTV);
		titleTV.setTypeface(titleFont);

        final EditText et = (EditText)addContactView.findViewById(R.id.recepientContactET);
        ImageButton addBt = (ImageButton)addContactView.findViewById(R.id.addButton);
        mAdapter = new ContactsAdapter(context, R.layout.contact_item_view, new ArrayList<ContactItem>());
        ListView lv = (ListView)addContactView.findViewById(R.id.recepients);
        lv.setAdapter(mAdapter);
        
        addBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String recepient = et.getText().toString();
				et.setText("");
				
				// The duplicate check uses the raw typed text, so the same number with extra
				// spaces counts as a new contact.
				if (mAdapter.hasContact(recepient)) {
					Toast.makeText(mContext, "Contact already added", Toast.LENGTH_SHORT).show();
				} else if (recepient.trim().length() > 8) {
					// The address-book lookup uses the reduced number, while the item keeps the
					// text exactly as typed; with no match, the typed text doubles as the name.
					String name = AddressBook.fetchContactName(AddressBook.
							reducePhoneNumber(recepient));
					if (name == null) name = recepient;
					
					mAdapter.add(new ContactItem(name, recepient));
					mAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(mContext, "Invalid Contact", Toast.LENGTH_LONG).show();
				}
			}
		});
        
        mInviteButton = (Button)addContactView.findViewById(R.id.button1);
        mPhonebookButton = (Button)addContactView.findViewById(R.id.button2);
        mInviteButton.setTypeface(btFont);
        mPhonebookButton.setTypeface(btFont);
        mInviteButton.setOnClickListener(this);
        mPhonebookButton.setOnClickListener(this);
        
        setContentView(addContactView);
    }
	
	public boolean isInviteCompleted() {
		return mInviteCompleted;
	}

	public void 
	setInviteCompletedBroadcastReceiver(BroadcastReceiver inviteCompletedBroadcastReceiver) 
	{
		mInviteCompletedBroadcastReceiver = inviteCompletedBroadcastReceiver;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

    	// Both sizes are 90% of the display values, e.g. 1080x1920 gives w=972, h=1728.
    	int w = (int)(Application.getInstance().getDisplayWidth() * 0.9);
    	int h = (int)(Application.getInstance().getDisplayHeight() * 0.9);
    	
        if (mContext.getResources().getConfiguration().orientation == 
        		Configuration.ORIENTATION_PORTRAIT) {
        	getWindow().setLayout(w, h);
        } else {
        	// In landscape the two values are passed swapped, so the window width is taken from
        	// the display height value.
        	getWindow().setLayout(h, w);
        }
    }

	@Override
	public void onClick(View v) {
		if (v == mPhonebookButton) {
			// Reports a button press through GoogleAnalyticsHelper before opening the picker.
			GoogleAnalyticsHelper.handleEvent(mContext, "invite_dialog", "button_press", 
					"phonebook_button");
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            ((Activity)mContext).startActivityForResult(intent, INVITE_PICK_CONTACT);
		} else if (v == mInviteButton) {
			GoogleAnalyticsHelper.handleEvent(mContext, "invite_dialog", "button_press", 
					"invite_button");
			showSendConfirmationDialog();
		}
	}

	private void showSendConfirmationDialog() 
	{
		// Contacts added through addContactItem skip the length check used when typing, so every
		// entry is checked again here before anything is sent.
		int count = mAdapter.getCount();
		String recepientNames = "", recepientNos = "";

		// Validate phone numbers
		for (int i = 0; i < count; ++i) {
			ContactItem recepient = mAdapter.getItem(i);

			if (recepient.getPhoneNo().trim().length() < 9) {
				Toast.makeText(mContext, 
						"Phone number must be at least 9 digits long", Toast.LENGTH_LONG).show();
				return;
			}
			// Builds two ", "-joined strings: the names for the confirmation message and the
			// numbers that are split again below.
			recepientNames += (recepientNames.length() > 0) ? ", " : "";
			recepientNames += recepient.getName();

			recepientNos += (recepientNos.length() > 0) ? ", " : "";
			recepientNos += recepient.getPhoneNo();
		}
		
		// Reached with an empty list; any too-short number has already returned from inside the
		// loop.
		if (recepientNos.trim().length() == 0) {
			Toast.makeText(mContext, 
					"Please add at least one contact.", Toast.LENGTH_LONG).show();
		} else {
			// The invite dialog closes before the confirmation shows, so choosing No leaves
			// neither on screen.
			dismiss();

			// Numbers were joined with ", " above; each is trimmed when sent. A comma inside a number
			// would split it into two recipients.
			final String[] contacts = recepientNos.split(",");
			new AlertDialog.Builder(mContext)
				.setTitle("Confirmation")
				.setMessage("Send Invite(s) to " + recepientNames + "?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) 
		                {
							// One ShareTask per number, all started at once; the array is handed
							// to ShareDoneTask so it can wait on their status.
							ShareTask[] shareTasks = new ShareTask[contacts.length];

		        			for (int i = 0; i < contacts.length; ++i) {
								shareTasks[i] = new ShareTask(mContext, 
										mInviteMessage, contacts[i].trim());
								shareTasks[i].execute();
		        			}

		        			new ShareDoneTask(shareTasks).start();
		                }
		          })
		          .setNegativeButton("No", new DialogInterface.OnClickListener() {
		        	   public void onClick(DialogInterface dialog, int id) {
		        		   dialog.dismiss();
		        	   }
		          })
		          .show();
		}
	}
	
	/**
	 * Public entry for adding a contact from outside the dialog, with the same duplicate check as
	 * the add button but no length check.
	 */
	public void addContactItem(String name, String phoneNo) {
		if (mAdapter.hasContact(phoneNo)) {
			Toast.makeText(mContext, "Contact already added", Toast.LENGTH_SHORT).show();
		} else {
			// Commas are removed from the name because names are joined with ", " in the
			// confirmation message.
			mAdapter.add(new ContactItem(name.replace(",", " "), phoneNo));
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs on its own thread and overrides run, so its work is a plain body rather than handler
	 * messages.
	 */
	public class ShareDoneTask extends HandlerThread {
		private ShareTask[] mShareTasks;
		/**
		 * Starts at the task count and drops by one per delivered task, so the remainder is the
		 * failed invites.
		 */
		private int undeliveredCount;
		private int deliveredCount;
		private Dialog mProgressDialog;
		
		public ShareDoneTask(ShareTask[] shareTasks) 
		{
			super("ShareDoneTask", Thread.MAX_PRIORITY);
			mShareTasks = shareTasks;
			undeliveredCount = shareTasks.length;
			// Created and shown in the constructor, so the object must be built on the UI thread,
			// as it is from the Yes handler; it is dismissed only through runOnUiThread.
			mProgressDialog = new ProgressDialog(mContext, R.style.transparent_dialog, 
					"Please Wait...");
			mProgressDialog.show();
		}

		@Override
		public void run()
		{
			InvitesDAO invitesDAO = new InvitesDAOImpl();
			int unrewardableInvitesCount = 0;
			String unrewardableContacts = "";
			
			// Polls every 20 ms until each task reports FINISHED; an interrupt is passed to
			// ErrorHandler and the loop keeps going.
			while (true) {
				boolean shareDone = true;
				for (ShareTask sTask : mShareTasks) {
					if (sTask.getStatus() != AsyncTask.Status.FINISHED) {
						shareDone = false;
						break;
					}
				}

				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					ErrorHandler.handleError(InviteContactDialog.class.getSimpleName(), 130, e);
				}

				if (shareDone) {
					break;
				}
			}
			
			for (ShareTask sTask : mShareTasks) {
				String phoneNo = sTask.getPhoneNumber();
				// Looks up the local invite record for this number; only the first match is used.
				List<ModelDM> invites =	invitesDAO.readField(
						com.welvador.leticenter.persist.models.InvitesDM.DEST_NUMBER, phoneNo);
				
				// Get live invites from server
				InvitesDM serverInvitesDM = null;
				com.welvador.leticenter.persist.models.InvitesDM invitesDM = null;

				// No local record: create one on the server and then locally, storing whatever
				// server id came back.
				if (invites.isEmpty()) {
					serverInvitesDM = new InvitesDM();
					serverInvitesDM.destNumber = phoneNo;
					NRequest.HandleRequestRet reqRet;
					reqRet = new NCreate(serverInvitesDM).handleRequest();
					
					if (reqRet != null) {
						// Without a reply the id stays unset, so the local record keeps a 0
						// serverId and the next invite to this number retries the create in the
						// branch below.
						serverInvitesDM.id = reqRet.recordID;
					}

					invitesDM = new com.welvador.leticenter.persist.models.InvitesDM();
					invitesDM.serverId = serverInvitesDM.id;
					invitesDM.destNumber = phoneNo;
					invitesDAO.create(invitesDM);
					
					// A 0 id means the server record was not created, so no server updates follow
					// for this number.
					if (serverInvitesDM.id == 0) {
						serverInvitesDM = null;
					}
				} else {
					invitesDM = (com.welvador.leticenter.persist.models.InvitesDM) invites.get(0);
					// A local record without a server id retries the server create and saves the
					// new id locally on success.
					if (invitesDM.serverId == 0) {
						serverInvitesDM = new InvitesDM();
						serverInvitesDM.destNumber = phoneNo;
						NRequest.HandleRequestRet reqRet;
						reqRet = new NCreate(serverInvitesDM).handleRequest();
						
						if (reqRet != null) {
							serverInvitesDM.id = reqRet.recordID;
							invitesDM.serverId = serverInvitesDM.id;
							invitesDAO.update(invitesDM);
						} else {
							serverInvitesDM = null;
						}
					} else {
						NRequest.HandleRequestRet reqRet;
						// A record with a server id is read back from the server; a failed or
						// empty read leaves serverInvitesDM null and skips the server updates.
						reqRet = new NRead(invitesDM.serverId, PersistConstants.INVITESDM_TYPE).
								handleRequest();
						if (reqRet != null && !reqRet.readRecords.isEmpty()) {
							serverInvitesDM = (InvitesDM)reqRet.readRecords.get(0);
						}
					}

					// The local counts and operator id overwrite the server copy, so the local
					// record is treated as the source of these values.
					if (serverInvitesDM != null) {
						serverInvitesDM.deliveredCount = invitesDM.deliveredCount;
						serverInvitesDM.rewardCount = invitesDM.rewardCount;
						serverInvitesDM.srcMobileOperatorID = invitesDM.srcMobileOperatorId;
						new NUpdate(serverInvitesDM).handleRequest();
					}
				}

				// Update local invites entry
				if (sTask.wasDelivered()) {
					--undeliveredCount;
					++deliveredCount;
					// The delivered count is kept per number, both locally and on the server.
					++(invitesDM.deliveredCount);
					invitesDAO.update(invitesDM);

					// Above 3 means this is at least the fourth delivered invite to the number,
					// e.g. a stored 3 becomes 4, so it no longer counts toward a reward.
					if (invitesDM.deliveredCount > 3) {
						++unrewardableInvitesCount;
						unrewardableContacts += (unrewardableContacts.length() > 0) ? 
								", " : "";
						unrewardableContacts += invitesDM.destNumber;
					}

					if (serverInvitesDM != null) {
						serverInvitesDM.deliveredCount = invitesDM.deliveredCount;
						new NUpdate(serverInvitesDM).handleRequest();
					}
				}
			}

			// Set before the result is shown, so isInviteCompleted can be true while the progress
			// dialog is still up.
			mInviteCompleted = true;

			if (mIsRewardDialogLaunched) 
			{
				// Number of invites to be sent to get reward.
				final int invitesToSend = ((MainActivity)mContext).getInvitesToSendToGetReward() - 
						(deliveredCount - unrewardableInvitesCount);
				String msg = "";
				
				if (unrewardableInvitesCount > 0) {
					msg = " You had already sent 3 invites to " + unrewardableContacts + 
							". Send invites to other friends to earn a reward.";
				}
				
				final String unrewardableContactsMsg = msg;
				
				// A positive remainder stores the new target and shows reward progress; zero or
				// below opens ClaimRewardDialog.
				if (invitesToSend > 0) {
					((MainActivity)mContext).setInvitesToSendToGetReward(invitesToSend);
					
					((Activity)mContext).runOnUiThread(new Runnable() {
						public void run() {
							mProgressDialog.dismiss();
							
							// Failed invites are reported first; a remainder of exactly 5 drops
							// the word "more" from the message.
							if (undeliveredCount > 0) {
								((MainActivity)mContext).showRewardDialog(undeliveredCount + 
										" invitations failed. " + "Send " + invitesToSend + (
										(invitesToSend == 5) ? "" : " more ") + 
										" invites to your friends and get free airtime credit." + 
										unrewardableContactsMsg);
							} else {
								((MainActivity)mContext).showRewardDialog("Send " + 
										invitesToSend + " more invites to your friends and get free " + 
										"airtime credit." + unrewardableContactsMsg);
							}
						}
					});
				} else {
					((Activity)mContext).runOnUiThread(new Runnable() {
						public void run() {
							mProgressDialog.dismiss();
							new ClaimRewardDialog(mContext).show();
						}
					});
				}
			} else {
				// The path not launched from the reward dialog: dismiss the progress dialog and
				// report the result with a toast.
				dismissProgressDialog();
				String message;
				
				if (deliveredCount > 0) {
					message = "Cool! Get cool rewards by telling More Friends!"; 
				} else {
					message = "Invite Failed! Check your airtime balance.";
				}
				showMessageDeliveryStatus(message);
				
				// The broadcast goes out only when a receiver was set, carrying whether nothing
				// was delivered.
				if (mInviteCompletedBroadcastReceiver != null) {
					Intent intent = 
							new Intent(INVITE_COMPLETED_BROADCAST_ACTION);
					intent.putExtra(NO_INVITE_SENT, deliveredCount == 0);
					mContext.sendBroadcast(intent);
				}
			}
		}

		/**
		 * The progress dialog belongs to the UI thread, so it is dismissed through runOnUiThread
		 * from this worker.
		 */
		private void dismissProgressDialog() {
			((Activity)mContext).runOnUiThread(new Runnable() {
				public void run() {
					mProgressDialog.dismiss();
				}
			});
		}
		
		/**
		 * Toasts are also posted to the UI thread because run executes on the worker thread.
		 */
		private void showMessageDeliveryStatus(final String status) {
			((Activity)mContext).runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mContext, status, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
