/*
 * Lists phone contacts with name, email and a check box. The box's state is written back into each
 * PhoneContact's selected flag, so the caller reads the choices from the list it passed in.
 * Tapping anywhere on the row toggles the box.
 */
package com.galrilin.orchid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galrilin.orchid.beans.PhoneContact;
import com.talbemex.activity.R;

import java.util.List;

public final class PhoneContactAdapter extends ArrayAdapter<PhoneContact> {
     
   private List<PhoneContact> contacts;
   private Context context; 
    
    
    public PhoneContactAdapter(Context context, int textViewResourceId,   List<PhoneContact> objects) {
        super(context, textViewResourceId, objects);
         
        this.context   = context;
         this.contacts  = objects;
     
    }
    
    @Override
    public View getView(int position,   final View convertView,   ViewGroup parent) {
		
		View layout    = convertView;
		
		// A recycled row is forced visible before it is rebound.
		if (null != layout)  layout.setVisibility(View.VISIBLE);
		
		if( null == layout ) {
		// Inflating with a null root drops the layout's root layout parameters.
		layout    = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.contact_email_addresses_row, null);
		}

	     // With a null list or a null entry, the row is returned without being rebound.
	     if( null != this.contacts ) {

		final PhoneContact contact = this.contacts.get(position);
	    if( null != contact ) {
			
			TextView nameView      = (TextView)layout.findViewById(R.id.name);
			TextView  emailView    = (TextView)layout.findViewById(R.id.email);
		    final CheckBox  checkBox    = (CheckBox)layout.findViewById(R.id.isSelected);
		    nameView.setText(contact.getName());
			
		    emailView.setText(contact.getEmail());
			
			checkBox.setChecked(contact.isSelected());
			checkBox.setTag(contact); //stash the object for the click handler.
			
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag and the captured contact are the same object. Its flag still holds
					// the state from before the tap, so storing the inverse makes the model follow
					// the box.
					PhoneContact myContact = (PhoneContact)v.getTag();
					/*  Note: The button state is already inverted.  Invert => revert  */
					contact.setSelected(!myContact.isSelected());
				}
			});

			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// performClick toggles the box and runs its listener, so a row tap updates the
					// flag the same way a box tap does.
					checkBox.performClick();
				}
			});
	    }
	     }
    
		return layout;

    	}
    
}
