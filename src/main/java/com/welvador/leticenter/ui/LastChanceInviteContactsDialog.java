/*
 * A fixed-width dialog telling the user they already sent two invites to the given contacts and
 * this is their last chance. The constructor builds the whole view, sets the message and font, and
 * wires the OK button, which only dismisses it. onCreate, which runs when the dialog is first
 * shown, sizes the window to 90% of the display width with wrap-content height.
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

public class LastChanceInviteContactsDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private Button mOkButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setLayout((int)(Application.getInstance().getDisplayWidth() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * contacts is inserted into the message text as given.
	 */
	public LastChanceInviteContactsDialog(Context context, String contacts) {
		super(context, R.style.transparent_dialog);

		String rewardMessage = null;

		mContext = context;

		LayoutInflater inflater = (LayoutInflater) mContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.last_chance_invite_dialog, null, false);
		setContentView(view);

		mOkButton = (Button)view.findViewById(R.id.okButton);

		rewardMessage = "I have discovered you already sent 2 invites to " + contacts + ". This is your last chance!";

		TextView tv = (TextView)view.findViewById(R.id.rewardMessageTV);
		tv.setText(rewardMessage);

		// One bold font is used for both the button and the message.
		Typeface buttonFont = Typeface.createFromAsset(mContext.getAssets(), "ClearSans-Bold.ttf");
		mOkButton.setTypeface(buttonFont);
		tv.setTypeface(buttonFont);
		
		mOkButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == mOkButton) {
			dismiss();	
		}
	}
}
