/*
 * Fills list rows for quotes with the entity, the entity status and the probability as a
 * percentage, in the same list_item layout and view ids as the opportunity rows. A row is inflated
 * only without a recycled view. Its text views are cached in a holder kept as the row's tag.
 */
package com.galrilin.orchid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilin.orchid.beans.Quote;
import com.talbemex.activity.R;

import java.util.List;

public final class QuoteAdapter extends ArrayAdapter<Quote> {
	protected static final class QuoteViewHolder {
		TextView customerNameText;
		TextView statusText;
		TextView addressText;
	}

	private int layoutId = R.layout.list_item;

	public QuoteAdapter(Context context, List<Quote> items) {
		super(context, R.layout.list_item, items);
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout rowView;
		QuoteViewHolder viewHolder;

		if (convertView == null) {
			rowView = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li;
			li = (LayoutInflater) getContext().getSystemService(inflater);
			li.inflate(layoutId, rowView, true);
			viewHolder = new QuoteViewHolder();
			viewHolder.customerNameText = (TextView) rowView
					.findViewById(R.id.customerName);
			viewHolder.statusText = (TextView) rowView.findViewById(R.id.status);
			viewHolder.addressText = (TextView) rowView
					.findViewById(R.id.address);
			rowView.setTag(viewHolder);
		} else {
			// A recycled view must be a row built here, since both the view and its tag are cast.
			rowView = (LinearLayout) convertView;
			viewHolder = (QuoteViewHolder) rowView.getTag();
		}

		Quote quote = getItem(position);
		// The view ids keep the customer and address names but hold the entity and the probability
		// text.
		viewHolder.customerNameText.setText(quote.getEntity());
		viewHolder.statusText.setText(quote.getEntityStatus());
		// A probability of 75 shows as "Probability 75%".
		viewHolder.addressText.setText("Probability " + quote.getProbability()
				+ "%");

		return rowView;
	}
}
