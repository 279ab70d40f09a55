/*
 * Binds approval time entries into rows showing employee, department, date and hours beside a
 * check box, and keeps the checked entries in a table that callers read through getSelectedItems.
 * getView recycles rows through a tagged holder and adds entries flagged for supervisor approval
 * to the table. It then attaches a per-row listener that adds or removes its entry, and sets the
 * box from the table. Tapping a row opens the detail screen with that entry attached.
 */
package com.galrilin.orchid.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilin.orchid.beans.ApproveTimeBean;
import com.galrilin.orchid.utilities.DateUtils;
import com.galrilin.orchid.utilities.TextHelper;
import com.talbemex.activity.R;
import com.talbemex.activity.TimeTrackApproveDetailActivity;

import java.util.Hashtable;
import java.util.List;

public final class ApproveTimeAdapter extends ArrayAdapter<ApproveTimeBean>
		                          implements View.OnClickListener,
		                          CompoundButton.OnCheckedChangeListener
{
    private Context context;
	private ApproveTimeBean approveTime;
	/**
	 * Keyed by getInternalID(), so two entries with the same ID share one slot. Hashtable throws
	 * NullPointerException on a null key or value, so every bound entry needs a non-null ID.
	 * getSelectedItems hands out this same live table.
	 */
	private Hashtable<String, Object> selectedItems;
	
    protected static final class ViewHolder2 {
        TextView topLeftText;
        TextView topRightText;
        TextView bottomLeftText;
        TextView bottomRightText;
        CheckBox approveCheckBox;
    }
    

 	// choose your layout_view according to your need
 	private int layoutResId=R.layout.approvelist_cell_view;
 	
 	 public ApproveTimeAdapter(Context context,  List<ApproveTimeBean> objects) {
 		super(context, R.layout.approvelist_cell_view,  objects);
 		this.context=context;
 		
 		selectedItems=new Hashtable<String, Object>();
 	}
 	
 	public Hashtable<String, Object> getSelectedItems() {
		return selectedItems;
	}
     
     @Override
     public View getView(int position, View convertView, ViewGroup parent) {
    	
     	ViewHolder2 viewHolder;
     	LinearLayout wrapper;

     	// A new row is a plain LinearLayout with the cell layout inflated and attached inside it,
     	// and the holder is stored as its tag. That is why a recycled convertView can be cast back
     	// to LinearLayout and its tag to ViewHolder2.
     	if (convertView==null)
     	{
     		
     		 wrapper = new LinearLayout(getContext());
     		
     		((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId, wrapper, true);

     		
     		
         	viewHolder = new ViewHolder2();
         	viewHolder.topLeftText=(TextView)wrapper.findViewById(R.id.topLeft);
			viewHolder.topRightText=(TextView)wrapper.findViewById(R.id.topRight);
			viewHolder.bottomLeftText=(TextView)wrapper.findViewById(R.id.bottomLeft);
			viewHolder.bottomRightText=(TextView)wrapper.findViewById(R.id.bottomRight);
			viewHolder.approveCheckBox=(CheckBox)wrapper.findViewById(R.id.approvecheckbox);
     		
     		wrapper.setTag(viewHolder);
     	} else {
     		wrapper=(LinearLayout)convertView;
     		viewHolder=(ViewHolder2)wrapper.getTag();
     	}
     	final ApproveTimeBean item=getItem(position);
     	// Every bind puts supervisor-approved entries back into the table, so such an entry shows
     	// checked whenever its row is bound.
     	if( item.isSupervisorApproval() ) {
     		selectedItems.put(item.getInternalID(),item);
     	}
     	// The listener is replaced before setChecked below. Otherwise a recycled row's old
     	// listener, tied to another entry, would fire for this row's new state.
     	viewHolder.approveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if (isChecked) {
					
					selectedItems.put(item.getInternalID(), item);
				} else {
					selectedItems.remove(item.getInternalID());
				}
			} 
		
     	});
     
     	viewHolder.topLeftText.setText(TextHelper.nullToEmpty(item.getEmployeeName()));
     	viewHolder.topRightText.setText(TextHelper.nullToEmpty(item.getDepartmentName()));
     	viewHolder.bottomLeftText.setText(DateUtils.formatIsoDateAsMonthDayYear(item.getTranDate()));
		
		// Null hours leave the cell blank. Otherwise span and unit are joined with one space, so a
		// span of 7.5 with unit h shows "7.5 h".
		if(item.getHours()==null) {
			viewHolder.bottomRightText.setText("");
		} else {
			viewHolder.bottomRightText.setText(item.getHours().getTimeSpan() +" "+item.getHours().getUnit());
		
		}
			
     	if (viewHolder.approveCheckBox != null) {
     		
				// The box mirrors membership in the table. Any listener call this triggers only
				// repeats the current put or remove for the same key.
				if( null == selectedItems.get(item.getInternalID() ) ) {
					viewHolder.approveCheckBox.setChecked(false);
				} else {
					viewHolder.approveCheckBox.setChecked(true);
				}
     	
     	}
     	
     	wrapper.setOnClickListener(new View.OnClickListener() 	{

			@Override
			public void onClick(View v) {
				
				// Marks the row selected, then starts the detail activity with the bound entry
				// under the "data" extra.
				v.setSelected(true);
				
				Intent intent=new Intent(context, TimeTrackApproveDetailActivity.class);
				if( null  != item )	intent.putExtra("data", item);
				context.startActivity(intent);
			}
 	
 		});
     	
     	return wrapper;
     }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			
			selectedItems.put(approveTime.getInternalID(), approveTime);
		} else {
			selectedItems.remove(approveTime.getInternalID());
		}
		
	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent(this.context, TimeTrackApproveDetailActivity.class);
		this.context.startActivity(intent);
	}
	
	
}
