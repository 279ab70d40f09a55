/*
 * Fills four-cell rows for time entries. The transaction date is shown as weekday, month, day and
 * year top left, and the approval state top right. The hours with their unit go bottom left, and
 * the bottom right is left empty. Rows are inflated only without a recycled view, and their text
 * views, including the approvecheckbox view, are cached in a holder set as the row's tag.
 */
package com.galrilin.orchid.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilin.orchid.beans.MyTimeTrackBean;
import com.galrilin.orchid.utilities.DateUtils;
import com.galrilin.orchid.utilities.TextHelper;
import com.talbemex.activity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public final class TimeTrackAdapter extends ArrayAdapter<MyTimeTrackBean> {
	private Context context;
	private int layoutId = R.layout.four_cell_view;
	private Hashtable<Integer, Object> cache;

	public TimeTrackAdapter(Activity context, List<MyTimeTrackBean> items) {
		super(context, R.layout.four_cell_view, items);
		this.context = context;
		cache = new Hashtable<Integer, Object>();
	}

	protected static final class TimeTrackViewHolder {
		TextView topLeftText;
		TextView topRightText;
		TextView bottomLeftText;
		TextView bottomRightText;
		TextView approveCheckbox;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout rowView;
		TimeTrackViewHolder viewHolder;

		if (convertView == null) {
			rowView = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li;
			li = (LayoutInflater) getContext().getSystemService(inflater);
			li.inflate(layoutId, rowView, true);
			viewHolder = new TimeTrackViewHolder();
			viewHolder.topLeftText = (TextView) rowView
					.findViewById(R.id.topLeft);
			viewHolder.topRightText = (TextView) rowView
					.findViewById(R.id.topRight);
			viewHolder.bottomLeftText = (TextView) rowView
					.findViewById(R.id.bottomLeft);
			viewHolder.bottomRightText = (TextView) rowView
					.findViewById(R.id.bottomRight);
			viewHolder.approveCheckbox = (TextView) rowView
					.findViewById(R.id.approvecheckbox);
			rowView.setTag(viewHolder);
		} else {
			rowView = (LinearLayout) convertView;
			viewHolder = (TimeTrackViewHolder) rowView.getTag();
		}

		MyTimeTrackBean tb = getItem(position);
		// The transaction date string must begin in year-month-day form for this pattern; a parse
		// failure is printed and leaves date null.
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		try {
			date = formater.parse(tb.getTranDate());
		} catch (ParseException e) {
			date = null;
			e.printStackTrace();
		}
		// When parsing fails the top-left view is left untouched and keeps whatever text it
		// already had.
		if(date != null){
			viewHolder.topLeftText.setText(DateUtils.formatWeekdayMonthDayYear(date));

		}
		// Span and unit are joined with a space, so 2.5 and "hours" give "2.5 hours"; a null unit
		// shows as the word null.
		viewHolder.bottomLeftText.setText(TextHelper
				.nullToEmpty(tb.getHours().getTimeSpan() + " "
						+ tb.getHours().getUnit()));
		// The flag picks one of two fixed words; the approvecheckbox view is never written here.
		viewHolder.topRightText.setText(tb.isSupervisorApproval() ? "Approved"
				: "Unapproved");
		// Cleared on every call so a recycled row shows nothing there.
		viewHolder.bottomRightText.setText("");
		return rowView;
	}
}
