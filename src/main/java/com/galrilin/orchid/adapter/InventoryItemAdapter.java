/*
 * Binds inventory items into a four-cell row. Item ID goes top left, purchase description bottom
 * left and base price bottom right, and the top-right cell is left empty. Rows are recycled
 * through a LinearLayout wrapper whose tag holds the four text views.
 */
package com.galrilin.orchid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilin.orchid.beans.InventoryItem;
import com.talbemex.activity.R;

import java.util.List;

public final class InventoryItemAdapter extends ArrayAdapter<InventoryItem> {
	
	// choose your layout_view according to your need
	private int layoutResId=R.layout.four_cell_view;

	protected static final class ViewHolder2 {
        TextView topLeftText;
        TextView topRightText;
        TextView bottomLeftText;
        TextView bottomRightText;
    }
	
	public InventoryItemAdapter(Context context, List<InventoryItem> objects) {
		super(context, R.layout.four_cell_view,  objects);
		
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
         	viewHolder.topLeftText=(TextView)wrapper.findViewById(R.id.topLeft);
			viewHolder.topRightText=(TextView)wrapper.findViewById(R.id.topRight);
			viewHolder.bottomLeftText=(TextView)wrapper.findViewById(R.id.bottomLeft);
			viewHolder.bottomRightText=(TextView)wrapper.findViewById(R.id.bottomRight);
     		
         	wrapper.setTag(viewHolder);
     	} else {
     		wrapper=(LinearLayout)convertView;
     		viewHolder=(ViewHolder2)wrapper.getTag();
     	}
     	final InventoryItem item=getItem(position);
     	viewHolder.topLeftText.setText(item.getItemId());
		
     	// The top-right cell is cleared on every bind, so it always shows nothing, whatever the
     	// layout's default text.
     	viewHolder.topRightText.setText("");
     	viewHolder.bottomLeftText.setText(item.getPurchaseDescription());
		
     	// Text views are overwritten on each bind, so a recycled row shows only this item's
     	// values.
     	viewHolder.bottomRightText.setText(item.getBasePrice());
     	
     	return wrapper;
     }  

}
