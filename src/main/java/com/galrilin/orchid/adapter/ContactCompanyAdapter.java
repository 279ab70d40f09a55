/*
 * Binds contact companies into the shared list_item row as company name and email. Rows are reused
 * through a LinearLayout wrapper tagged with its view holder.
 */
package com.galrilin.orchid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilin.orchid.beans.ContactCompany;
import com.talbemex.activity.R;

import java.util.List;

public final class ContactCompanyAdapter extends ArrayAdapter<ContactCompany> {
 
	// choose your layout_view according to your need
	private int layoutResId=R.layout.list_item;

	protected static final class ViewHolder2 {
        TextView nameText;
        TextView emailText;
    }
	
	public ContactCompanyAdapter(Context context, List<ContactCompany> objects) {
		super(context, R.layout.list_item,  objects);
		
	}
 	
 	 
     @Override
     public View getView(int position, View convertView, ViewGroup parent) {
    	
     	ViewHolder2 viewHolder;
     	LinearLayout wrapper;

     	if (convertView==null)
     	{
     		
     		 wrapper = new LinearLayout(getContext());
     		((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId, wrapper, true);

         	viewHolder = new ViewHolder2();
         	viewHolder.nameText=(TextView)wrapper.findViewById(R.id.customerName);
			// The email goes into the view with ID address. The row's status view is never set
			// here, so it keeps whatever text the layout gives it.
			viewHolder.emailText=(TextView)wrapper.findViewById(R.id.address);
         	wrapper.setTag(viewHolder);
     	} else {
     		// A recycled row is one this method built, so the cast and tag lookup replace
     		// inflation and findViewById.
     		wrapper=(LinearLayout)convertView;
     		viewHolder=(ViewHolder2)wrapper.getTag();
     	}
     	final ContactCompany item=getItem(position);
     	viewHolder.nameText.setText(item.getCompanyName());
    
		 
     	viewHolder.emailText.setText(item.getEmail());
     	
     	return wrapper;
     }  

}
