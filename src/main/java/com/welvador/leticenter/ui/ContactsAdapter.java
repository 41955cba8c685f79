/*
 * An ArrayAdapter that shows contacts as rows with a name, a phone number and a remove button.
 * Pressing the button takes the contact out of the adapter's backing list and refreshes the list
 * view. hasContact does a linear scan that lets callers skip adding a phone number that is already
 * present.
 */
package com.welvador.leticenter.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.welvador.leticenter.Application;
import com.welvador.leticenter.intel.R;
import com.welvador.leticenter.ui.model.ContactItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsAdapter extends ArrayAdapter<ContactItem> {

    public ContactsAdapter( Context context, int layoutResourceId, ContactItem[] data ) {
        // A copy, since the remove button needs a list that can shrink.
        super(context, layoutResourceId, new ArrayList<ContactItem>(Arrays.asList(data)));
    }

    public ContactsAdapter( Context context, int layoutResourceId, List<ContactItem> data ) {
        // ArrayAdapter keeps this list itself rather than a copy. Removals therefore change the
        // caller's list, which must support remove.
        super(context, layoutResourceId, data);
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        final ContactItem contactItem = super.getItem(position);

        View cellView = convertView;
        // Recycled row views are reused. A row view is inflated only when the list has none to
        // hand back.
        if (cellView == null) {
            LayoutInflater localInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cellView = localInflater.inflate(R.layout.contact_item_view, null, false);
        }

        // Loaded from the assets on every getView call and applied to both text fields.
        Typeface font = Typeface.createFromAsset(Application.getInstance().getAppContext().getAssets(), "ClearSans-Regular.ttf");

        TextView cellElement = (TextView) cellView.findViewById(R.id.contactName);
        cellElement.setText(contactItem.getName(), BufferType.SPANNABLE);
        cellElement.setTypeface(font);

        cellElement = (TextView) cellView.findViewById(R.id.contactNo);
        cellElement.setText(contactItem.getPhoneNo(), BufferType.SPANNABLE);
        cellElement.setTypeface(font);

        ImageView cellImageView = (ImageView) cellView.findViewById(R.id.removeBt);
        cellImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick( View v ) {
                // Captures the row's item as it was when this view was bound, so a recycled row
                // removes the contact it now shows.
                remove(contactItem);
                notifyDataSetChanged();
            }
        });

        return cellView;
    }

    /**
     * A linear scan comparing phone numbers with equals; each stored contact needs a non-null
     * number.
     */
    public boolean hasContact( String phoneNo ) {
        boolean hasContact = false;

        for (int i = 0; i < getCount(); ++i) {
            if (getItem(i).getPhoneNo().equals(phoneNo)) {
                hasContact = true;
                break;
            }
        }

        return hasContact;
    }
}
