/*
 * A yes/no dialog offering airtime credit for inviting friends. With no message given, it works
 * out from stored invites how many more must be sent and passes that count to MainActivity. "No"
 * dismisses, logs an analytics event and raises the user's stored rDialogShowProb by one, up to 8.
 * "Yes" dismisses, logs and opens MainActivity's invite-contact dialog. The context must be a
 * MainActivity for the casts to work.
 */
package com.welvador.leticenter.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welvador.leticenter.Application;
import com.welvador.leticenter.intel.R;
import com.welvador.leticenter.persist.DatabaseManager;
import com.welvador.leticenter.persist.dao.InvitesDAO;
import com.welvador.leticenter.persist.dao.impl.InvitesDAOImpl;
import com.welvador.leticenter.persist.dao.impl.UserDAOImpl;
import com.welvador.leticenter.persist.models.InvitesDM;
import com.welvador.leticenter.persist.models.ModelDM;
import com.welvador.leticenter.persist.models.UserDM;
import com.welvador.leticenter.util.GoogleAnalyticsHelper;

import java.util.List;

public class RewardDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private TextView mRewardMessageTV;
	private Button mYesButton;
	private Button mNoButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setLayout((int)(Application.getInstance().getDisplayWidth() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public RewardDialog(Context context, String message) {
		super(context, R.style.transparent_dialog);

		String rewardMessage = null;

		mContext = context;

		LayoutInflater inflater = (LayoutInflater) mContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.reward_dialog, null, false);
		setContentView(view);

		mYesButton = (Button)view.findViewById(R.id.yesButton);
		mNoButton = (Button)view.findViewById(R.id.noButton);
		mRewardMessageTV = (TextView)view.findViewById(R.id.rewardMessageTV);

		if(message == null) {

			/**
			 * If a user clicks the yes button, he will be taken to the 'invite a friend' dialog
			 */
			InvitesDAO invitesDAO = new InvitesDAOImpl();
			// Each record is cast to InvitesDM, so readAll must return only invite models.
			List<ModelDM> invitesModelDM = invitesDAO.readAll();
			
			int invitesNotRewardedCount = 0;
			for(ModelDM modelDM : invitesModelDM) {				
				InvitesDM invite = (InvitesDM)modelDM;
				// At most 3 delivered invites per record count, minus those already rewarded:
				// delivered 4 with 1 rewarded gives 3 - 1 = 2.
				int rewardable = invite.deliveredCount > 2 ? 3 : invite.deliveredCount;
				rewardable = rewardable - invite.rewardCount;
				
				invitesNotRewardedCount += rewardable;
			}
			// Counts toward the next multiple of 5: 7 unrewarded gives 5 - 2 = 3, while 0 or 5
			// gives 5, so the result is at least 1 for a count of zero or more.
			int invitesRequired = 5 - invitesNotRewardedCount %5;
			rewardMessage = "Send " + invitesRequired + " invites to your friends and get free airtime credit.";

			((MainActivity)mContext).setInvitesToSendToGetReward(invitesRequired);
		} else {
			rewardMessage = message;
		}

		mRewardMessageTV.setText(rewardMessage);

		Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "ClearSans-Bold.ttf");
		Typeface rewardInfoFont = Typeface.createFromAsset(mContext.getAssets(), "Signoria Regular.ttf");
		mRewardMessageTV.setTypeface(rewardInfoFont);

		mYesButton.setTypeface(typeface);
		mNoButton.setTypeface(typeface);

		mYesButton.setOnClickListener(this);
		mNoButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == mNoButton) {

			dismiss();

			/**
			 * Google Analytics
			 */
			GoogleAnalyticsHelper.handleEvent(mContext,
					"reward_dialog", "button_press", "no_button");	

			// Loads the database state so userDM is filled before its counter is read.
			DatabaseManager databaseManager = DatabaseManager.getInstance(true);
			databaseManager.init();

			UserDM userDM = databaseManager.userDM;
			// Counts up one per "No", e.g. 7 becomes 8 and is saved. Once at 8 it stays there and
			// no further update is written.
			if(userDM.rDialogShowProb < 8) {
				++userDM.rDialogShowProb;
				UserDAOImpl userDAOImpl = new UserDAOImpl();
				userDAOImpl.update(userDM);
			}
		} else if(v == mYesButton) {

			dismiss();
			
			/**
			 * Google Analytics
			 */
			GoogleAnalyticsHelper.handleEvent(mContext,
					"reward_dialog", "button_press", "yes_button");	
			
			((MainActivity)mContext).showInviteContactDialog("Get the latest Comic Reader in Town! Download LetiCenter Now! http://bit.ly/leticenter", true);
		}
	}

}
