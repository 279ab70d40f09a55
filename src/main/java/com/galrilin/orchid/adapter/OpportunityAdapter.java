/*
 * Fills list rows for opportunities with the company name, the entity status and the probability
 * as a percentage. A row is inflated into a new LinearLayout only when the list passes no recycled
 * view. Its three text views are kept in a holder set as the row's tag, so recycled rows skip the
 * lookups.
 */
package com.galrilin.orchid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilin.orchid.beans.Opportunity;
import com.talbemex.activity.R;

import java.util.List;

public final class OpportunityAdapter extends ArrayAdapter<Opportunity> {

	protected static final class OpportunityViewHolder {
		TextView customerNameText;
		TextView statusText;
		TextView addressText;
	}

	private int layoutId = R.layout.list_item;

	public OpportunityAdapter(Context context, List<Opportunity> items) {
		super(context, R.layout.list_item, items);
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout rowView;
		OpportunityViewHolder viewHolder;

		if (convertView == null) {
			rowView = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li;
			li = (LayoutInflater) getContext().getSystemService(inflater);
			li.inflate(layoutId, rowView, true);
			viewHolder = new OpportunityViewHolder();
			viewHolder.customerNameText = (TextView) rowView
					.findViewById(R.id.customerName);
			viewHolder.statusText = (TextView) rowView.findViewById(R.id.status);
			viewHolder.addressText = (TextView) rowView
					.findViewById(R.id.address);
			rowView.setTag(viewHolder);
		} else {
			// A recycled view must be a row built here, since both the view and its tag are cast.
			rowView = (LinearLayout) convertView;
			viewHolder = (OpportunityViewHolder) rowView.getTag();
		}

		Opportunity opportunity = getItem(position);
		viewHolder.customerNameText.setText(opportunity.getCompanyName());
		viewHolder.statusText.setText(opportunity.getEntityStatus());
		// The view named address shows the probability, for example "Probability 40%" for a value
		// of 40.
		viewHolder.addressText.setText("Probability "
				+ opportunity.getProbability() + "%");

		return rowView;
	}

}
