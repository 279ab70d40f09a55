/*
 * Binds contacts into the shared list_item row as entity ID, an Active or Inactive label and a
 * formatted address. Rows are reused through a LinearLayout wrapper tagged with its holder.
 */
package com.galrilin.orchid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilin.orchid.beans.Contact;
import com.talbemex.activity.R;

import java.util.List;

public final class ContactAdapter extends ArrayAdapter<Contact> {
	
	// choose your layout_view according to your need
	private int layoutResId=R.layout.list_item;

	protected static final class ViewHolder2 {
        TextView nameText;
        TextView statusText;
        TextView addressText;
    }
	
	public ContactAdapter(Context context, List<Contact> objects) {
		super(context, R.layout.list_item,  objects);
		
	}
 	
 	
     @Override
     public View getView(int position, View convertView, ViewGroup parent) {
    	
     	ViewHolder2 viewHolder;
     	LinearLayout wrapper;

     	if (convertView==null)
     	{
     		
     		 wrapper = new LinearLayout(getContext());
     		((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId, wrapper, true);;

         	viewHolder = new ViewHolder2();
         	// Views are looked up once per new row and kept in the holder. A recycled row reads
         	// them back from its tag.
         	viewHolder.nameText=(TextView)wrapper.findViewById(R.id.customerName);
			viewHolder.statusText=(TextView)wrapper.findViewById(R.id.status);
			viewHolder.addressText=(TextView)wrapper.findViewById(R.id.address);
         	wrapper.setTag(viewHolder);
     	} else {
     		wrapper=(LinearLayout)convertView;
     		viewHolder=(ViewHolder2)wrapper.getTag();
     	}
     	final Contact item=getItem(position);
     	// The entity ID goes into the customerName slot of the shared layout.
     	viewHolder.nameText.setText(item.getEntityId());
		
     	// Only the exact string "true" gives Inactive. Null, "false" or "TRUE" all show Active.
     	viewHolder.statusText.setText("true".equals(item.getIsInactive())?"Inactive":"Active");
		
     	viewHolder.addressText.setText(item.getFormattedAddress());
     	
     	return wrapper;
     }  

}
