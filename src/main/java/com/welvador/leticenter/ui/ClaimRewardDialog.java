/*
 * Shows a dialog in which the user picks their mobile operator from a spinner before claiming an
 * airtime reward. When the dialog is built, the spinner lists every MobileOperator and preselects
 * the one stored on the shared user record, if any. Pressing the button records an analytics
 * event, writes the chosen operator back to that user record and persists it. It then closes the
 * dialog and starts a ClaimRewardHandler thread with the operator id.
 */
package com.welvador.leticenter.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.welvador.leticenter.Application;
import com.welvador.leticenter.intel.R;
import com.welvador.leticenter.persist.DatabaseManager;
import com.welvador.leticenter.persist.dao.impl.UserDAOImpl;
import com.welvador.leticenter.server.persist.models.AirtimeDM.MobileOperator;
import com.welvador.leticenter.util.GoogleAnalyticsHelper;

public class ClaimRewardDialog extends Dialog implements View.OnClickListener {

    /**
     * Set by the constructor and read by onCreate. Onto the Context passed in, onCreate places the
     * fonts, the adapter and the analytics calls, so it must be non-null before the dialog is
     * shown.
     */
    private Context mContext;

    private Button mButton;
    private Spinner mSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window width is 80% of the display width, truncated to an int; a 1080-pixel display
        // gives 864 pixels, while the height follows the content.
        getWindow().setLayout((int) (Application.getInstance().getDisplayWidth() * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.claim_reward_dialog);

        mSpinner = (Spinner) findViewById(R.id.spinner);

        mButton = (Button) findViewById(R.id.button);
        mButton.setOnClickListener(this);
        Typeface buttonFont = Typeface.createFromAsset(mContext.getAssets(), "ClearSans-Bold.ttf");
        mButton.setTypeface(buttonFont);

        ArrayAdapter<MobileOperator> adapter = new ArrayAdapter<MobileOperator>(mContext, android.R.layout.simple_spinner_dropdown_item,
                MobileOperator.values());
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected( AdapterView<?> parent,
                                        View view,
                                        int position,
                                        long id ) {
                GoogleAnalyticsHelper.handleEvent(mContext, "claim_reward_dialog", "combo_box_selection", "confirm_mobile_operator_combo_box");
            }

            @Override
            public void onNothingSelected( AdapterView<?> parent ) { }
        });

        // An id of zero or less means no operator has been stored yet, so the spinner keeps its
        // default first item.
        int userMOId = DatabaseManager.getInstance(true).userDM.mobileOperatorId;
        if (userMOId > 0) {
            // Preselection is a linear search that compares each operator's getId with the stored
            // id; if none matches, the selection is left unchanged.
            for (int position = 0; position < mSpinner.getCount(); position++) {
                MobileOperator mo = (MobileOperator) mSpinner.getItemAtPosition(position);
                if (mo.getId() == userMOId) {
                    mSpinner.setSelection(position);
                    break;
                }
            }
        }
    }

    public ClaimRewardDialog( Context context ) {
        super(context, R.style.transparent_dialog);
        this.mContext = context;
    }

    @Override
    public void onClick( View v ) {
        if (v == mButton) {
            GoogleAnalyticsHelper.handleEvent(mContext, "claim_reward_dialog", "button_press", "receive_reward");
            MobileOperator mo = (MobileOperator) mSpinner.getSelectedItem();
            // The operator is saved to the in-memory user record first, and that same record is
            // then written to storage, so both agree before the reward thread starts.
            DatabaseManager.getInstance(true).userDM.mobileOperatorId = mo.getId();
            new UserDAOImpl().update(DatabaseManager.getInstance(true).userDM);

            this.dismiss();
            // The handler's constructor shows a progress dialog on this thread, so the handler
            // must be created here on the UI thread, after this dialog has been dismissed.
            new ClaimRewardHandler(mContext, mo.getId()).start();
        }
    }
}
