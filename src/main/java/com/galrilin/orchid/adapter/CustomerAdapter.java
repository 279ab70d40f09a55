/*
 * Binds customers into the shared list_item row as name, formatted entity status and formatted
 * address. A new row inflates the layout into a LinearLayout wrapper and tags it with its views,
 * and a recycled row reads them back.
 */
package com.galrilin.orchid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilin.orchid.beans.Customer;
import com.talbemex.activity.R;

import java.util.List;

public final class CustomerAdapter extends ArrayAdapter<Customer> {
	
	// choose your layout_view according to your need
	private int layoutResId=R.layout.list_item;

	protected static final class ViewHolder2 {
        TextView nameText;
        TextView statusText;
        TextView addressText;
    }
	
	public CustomerAdapter(Context context, List<Customer> objects) {
		super(context, R.layout.list_item,  objects);
		
	}
 	
	 
     @Override
     public View getView(int position, View convertView, ViewGroup parent) {
    	
     	ViewHolder2 viewHolder;
     	LinearLayout wrapper;

     	if (convertView==null)
     	{
     		 // Inflating with attachToRoot true nests the layout inside the wrapper. The wrapper
     		 // is what getView returns and later receives back as convertView.
     		 wrapper = new LinearLayout(getContext());
				((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(layoutResId, wrapper, true);

        	viewHolder = new ViewHolder2();
        	viewHolder.nameText=(TextView)wrapper.findViewById(R.id.customerName);
			viewHolder.statusText=(TextView)wrapper.findViewById(R.id.status);
			viewHolder.addressText=(TextView)wrapper.findViewById(R.id.address);
        	wrapper.setTag(viewHolder);
     	} else {
     		wrapper=(LinearLayout)convertView;
     		viewHolder=(ViewHolder2)wrapper.getTag();
     	}
     	final Customer item=getItem(position);
     	viewHolder.nameText.setText(item.getName());
		
     	// Status and address appear exactly as the customer object formats them, and this adapter
     	// adds no text of its own.
     	viewHolder.statusText.setText(item.getFormattedEntityStatus());
		
     	viewHolder.addressText.setText(item.getFormattedAddress());
     	
     	return wrapper;
     }  

}
