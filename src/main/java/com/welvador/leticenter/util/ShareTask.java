/*
 * Sends a fixed share text by SMS on a background thread and records whether it went through. The
 * message comes from a string resource. doInBackground polls the sender's status every two
 * seconds, then maps status 1 to code 2 and any other nonzero status to code 3. onPostExecute sets
 * the delivered flag only for code 2, and wasDelivered reads that flag.
 */
package com.welvador.leticenter.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welvador.leticenter.intel.R;
import com.welvador.leticenter.network.SMSSend;

public class ShareTask extends AsyncTask<Void, Void, Integer> {

	private Context mContext;
	private String mShareMessage;
	private String mPhoneNumber;
	private boolean delivered = false;

	public ShareTask(Context context, String msg, String phoneNumber) {
		mContext = context;
		mShareMessage = mContext.getString(R.string.share_text_intel_kenya);
		mPhoneNumber = phoneNumber;
	}

	public String getPhoneNumber(){
		return mPhoneNumber;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground( Void... params) {
		// Code 0 is returned only when the polling sleep is interrupted.
		Integer retCode = 0;

		SMSSend sendSMS = new SMSSend(mContext, mPhoneNumber, mShareMessage);

		// poll until the sender reports a result
		while (sendSMS.doneStatus == 0) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				Log.e(ShareTask.class.getName(), "", e);
				// Cancelled: no result is waited for.
				return retCode;
			}
		}

		if(sendSMS.doneStatus == 1) {
			retCode = 2;
		} else {
			retCode = 3;
		}

		return retCode;
	}
	
	@Override
	protected void onPostExecute(Integer result) {

		int retCode = result.intValue();
		
		// Code 2 is the only case that changes state; codes 0, 1 and 3 to 5 do nothing.
		switch (retCode) {
		case 0: {

		}
		break;
		case 1: {

		}
		break;
		case 2: {
			delivered = true;
		}
		break;
		case 3: {

		}
		break;
		case 4: {

		}
		break;
		case 5: {

		}
		break;
		default: {

		}
		}
		
	}
	
	public boolean wasDelivered(){
		return delivered;
	}
}
