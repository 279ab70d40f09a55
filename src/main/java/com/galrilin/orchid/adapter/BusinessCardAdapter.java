/*
 * Binds business cards into rows whose texts and thumbnail depend on the card's status string,
 * using a layout resource chosen by the caller. Rows are recycled through a LinearLayout wrapper
 * tagged with its holder, so the caller's layout must contain customerName, status, address and
 * thumbnail views.
 */
package com.galrilin.orchid.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilin.orchid.beans.BusinessCard;
import com.galrilin.orchid.utilities.DateUtils;
import com.galrilin.orchid.utilities.ImageUtils;
import com.galrilin.orchid.utilities.TextHelper;
import com.talbemex.activity.R;

import java.util.Date;
import java.util.List;

public final class BusinessCardAdapter extends ArrayAdapter<BusinessCard>  { 
 
	// choose your layout_view according to your need
	private int layoutResId;

	protected static final class ViewHolder2 {
        TextView nameText;
        TextView statusText;
        TextView addressText;
        ImageView thumbnail;
    }
	
	public BusinessCardAdapter(Context context, int resource,
			List<BusinessCard> objects) {
		super(context, resource,  objects);
		this.layoutResId = resource;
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
        	viewHolder.nameText=(TextView)wrapper.findViewById(R.id.customerName);
			viewHolder.statusText=(TextView)wrapper.findViewById(R.id.status);
			viewHolder.addressText=(TextView)wrapper.findViewById(R.id.address);
        	viewHolder.thumbnail=(ImageView)wrapper.findViewById(R.id.thumbnail);
        	wrapper.setTag(viewHolder);
    	} else {
    		wrapper=(LinearLayout)convertView;
    		viewHolder=(ViewHolder2)wrapper.getTag();
    	}
    	final BusinessCard item=getItem(position);
    	
    	// "_inProgress" and "_savedLocally" show the creation time and date read from
    	// getCredatedDate, and "_failed" shows a fixed message over the error text. Any other
    	// status shows name and company. Calling equals on the literals means a null status falls
    	// through to the last branch without throwing.
    	if ("_inProgress".equals(item.getStatus()) || "_savedLocally".equals(item.getStatus())) {
    		Date createdDate = DateUtils.parseEpochSeconds(item.getCreatedDate());
                
              viewHolder.nameText.setText(DateUtils.formatTimeAmPmLowercase(createdDate));
            
               viewHolder.addressText.setText(DateUtils.formatWeekdayDayMonthYear(createdDate));
    	} else if ("_failed".equals(item.getStatus())){
    		viewHolder.nameText.setText("Request failed");
    		viewHolder.addressText.setText(item.getErrorMessage());
    	} else {
    		viewHolder.nameText.setText(item.getFullName());
    		viewHolder.addressText.setText(item.getCompany());
    	}
    	
           // The same raw status that chose the branch above is shown after
           // TextHelper.splitCamelCaseWords.
           viewHolder.statusText.setText(TextHelper.splitCamelCaseWords(item.getStatus()));
           
           if(item.getPicture()!=null) {
               Drawable d = ImageUtils.decodeDrawable(item.getPicture());
           	// A picture that decodes to null leaves the thumbnail's background as it was, so a
           	// recycled row keeps its earlier image.
           	if(d!=null) {
           		viewHolder.thumbnail.setBackgroundDrawable(d);
           	}
           	
           } else {
        	
           	// A card with no picture shows the deleted icon instead.
           	viewHolder.thumbnail.setBackgroundResource((R.drawable.deleted_icon));
           	
           }
    	
    	return wrapper;
    }  

}
