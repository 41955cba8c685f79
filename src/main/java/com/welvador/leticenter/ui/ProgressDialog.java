/*
 * A modal spinner dialog with a title. Unlike the other dialogs here, its view is built in
 * onCreate instead of the constructor, from the title kept at construction. The window is sized to
 * 80% of the display width, and the back key is swallowed, so only the code that showed it can
 * dismiss it.
 */
package com.welvador.leticenter.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvador.leticenter.Application;
import com.welvador.leticenter.intel.R;

public class ProgressDialog extends Dialog {
	private Context mContext;
	/**
	 * Kept from the constructor until onCreate, where it becomes the visible title.
	 */
	private String mTitle;

	public ProgressDialog(Context context, int theme, String title) {
		super(context, theme);
		mContext = context;
		mTitle = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) mContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.progress_dialog, null, false);
		setContentView(view);

		TextView titleTV = (TextView)view.findViewById(R.id.title);
		titleTV.setText(mTitle);
		titleTV.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Signoria Bold.ttf"));

		ProgressBar spinner = (ProgressBar)view.findViewById(R.id.progressBar);
		// The spinner's drawable is tinted with a fixed colour using MULTIPLY.
		spinner.getIndeterminateDrawable().setColorFilter(Color.parseColor("#c4c4c4"), android.graphics.PorterDuff.Mode.MULTIPLY);

		getWindow().setLayout((int)(Application.getInstance().getDisplayWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * The empty body replaces Dialog's default handling, which would cancel the dialog, so back
	 * does nothing while the dialog is up.
	 */
	@Override
	public void onBackPressed() {
		
	}
}
