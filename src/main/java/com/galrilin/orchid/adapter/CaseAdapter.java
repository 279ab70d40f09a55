/*
 * Binds support cases into the shared list_item row, showing title, status and priority. Rows are
 * reused through a LinearLayout wrapper whose tag holds the found views.
 */
package com.galrilin.orchid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilin.orchid.beans.Case;
import com.talbemex.activity.R;

import java.util.List;

public final class CaseAdapter extends ArrayAdapter<Case> {
	
	// choose your layout_view according to your need
	private int layoutResId=R.layout.list_item;

	protected static final class ViewHolder2 {
        TextView titleText;
        TextView statusText;
        TextView priorityText;
    }
	
	public CaseAdapter(Context context, List<Case> objects) {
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
         	// The generic row's view IDs are reused: title goes into customerName and priority
         	// into address. Renaming those IDs in list_item affects every adapter here that
         	// inflates it.
         	viewHolder.titleText=(TextView)wrapper.findViewById(R.id.customerName);
			viewHolder.statusText=(TextView)wrapper.findViewById(R.id.status);
			viewHolder.priorityText=(TextView)wrapper.findViewById(R.id.address);
         	wrapper.setTag(viewHolder);
     	} else {
     		// Recycled views are rows this method returned earlier, so both casts hold and no
     		// inflation or lookup is repeated.
     		wrapper=(LinearLayout)convertView;
     		viewHolder=(ViewHolder2)wrapper.getTag();
     	}
     	final Case item=getItem(position);
     	viewHolder.titleText.setText(item.getTitle());
		
     	viewHolder.statusText.setText(item.getStatus());
		
     	viewHolder.priorityText.setText(item.getPriority());
     	
     	return wrapper;
     }  
}
