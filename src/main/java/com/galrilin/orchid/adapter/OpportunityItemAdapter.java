/*
 * Fills four-cell list rows for opportunity items: item name top left, rate top right, description
 * bottom left and amount bottom right. A row is inflated only when no recycled view is given. Its
 * four text views are cached in a holder stored as the row's tag and reused afterward.
 */
package com.galrilin.orchid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilin.orchid.beans.OpportunityItem;
import com.talbemex.activity.R;

import java.util.List;

public final class OpportunityItemAdapter extends ArrayAdapter<OpportunityItem> {
	/**
	 * Matches the resource given to the superclass; getView inflates from this field.
	 */
	private int layoutId = R.layout.four_cell_view;

	public OpportunityItemAdapter(Context context, List<OpportunityItem> items) {
		super(context, R.layout.four_cell_view, items);
	}

	protected static final class OpportunityItemViewHolder {
		TextView topLeftText;
		TextView topRightText;
		TextView bottomLeftText;
		TextView bottomRightText;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout rowView;
		OpportunityItemViewHolder viewHolder;

		if (convertView == null) {
			rowView = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li;
			li = (LayoutInflater) getContext().getSystemService(inflater);
			li.inflate(layoutId, rowView, true);
			viewHolder = new OpportunityItemViewHolder();
			viewHolder.topLeftText = (TextView) rowView
					.findViewById(R.id.topLeft);
			viewHolder.topRightText = (TextView) rowView
					.findViewById(R.id.topRight);
			viewHolder.bottomLeftText = (TextView) rowView
					.findViewById(R.id.bottomLeft);
			viewHolder.bottomRightText = (TextView) rowView
					.findViewById(R.id.bottomRight);
			rowView.setTag(viewHolder);
		} else {
			// Recycled views are taken to be rows built by this method, as both the view and its
			// tag are cast.
			rowView = (LinearLayout) convertView;
			viewHolder = (OpportunityItemViewHolder) rowView.getTag();
		}

		OpportunityItem ei = getItem(position);
		// All four views are written on every call, so a recycled row never keeps an earlier
		// item's text.
		viewHolder.topLeftText.setText(ei.getItemName());
		viewHolder.topRightText.setText(ei.getRate());
		viewHolder.bottomLeftText.setText(ei.getDescription());
		viewHolder.bottomRightText.setText(ei.getAmount());

		return rowView;
	}
}
