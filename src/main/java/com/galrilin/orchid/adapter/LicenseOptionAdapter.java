/*
 * Shows license options grouped by validity period, with a disabled header row placed before each
 * run of options that share a period. The constructor walks the options once and records each
 * header's adapter position and each period's position range. getCount adds the headers,
 * getItemViewType tells them apart, and deoffsetPosition maps an option row back to its list
 * index. Rows are inflated fresh from the weakly held activity.
 */
package com.galrilin.orchid.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilin.orchid.beans.LicenseOption;
import com.galrilin.orchid.utilities.AppLog;
import com.talbemex.activity.LicenseRegistrationActivity;
import com.talbemex.activity.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public final class LicenseOptionAdapter extends ArrayAdapter {

    private WeakReference<LicenseRegistrationActivity> activityRef;

    /**
     * Maps the adapter position of each header row to its period text.
     */
    private HashMap<Integer, String> sectionHeaders = new HashMap<Integer, String>();
    /**
     * Maps a period to its first and last adapter positions. A period split into two separate runs
     * keeps only the later run, because put replaces the entry.
     */
    private HashMap<String, Integer[]> periodRanges = new HashMap<String, Integer[]>();

    List<LicenseOption> options;

    /**
     * Needs the activity still alive: once the weak reference is cleared, get() returns null and
     * the inflate call throws.
     */
    private LinearLayout inflateLayout(ViewGroup parent,boolean header) {
        LinearLayout layout;

        LicenseRegistrationActivity activity = activityRef.get();
        if(header) {
            layout = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.license_section_header,
                    parent, false);
            return layout;
        }
        layout = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.license_type_list_item,
                parent, false);

        return layout;
    }

    public LicenseOptionAdapter(LicenseRegistrationActivity activity, List<LicenseOption> options) {
        super(activity,R.layout.license_type_list_item,options);
        this.options = options;
        this.activityRef = new WeakReference<LicenseRegistrationActivity>(activity);
        // temp counts the headers placed so far. For periods 3 Months, 3 Months, 6 Months: a
        // header goes at 0, 3 Months covers 1..2, a header goes at 3, 6 Months covers 4..4, and
        // getCount returns 5.
        int temp =0;
        String prev = null;
        for(int i=0;i<super.getCount();i++) {
            String period = options.get(i).getValidityPeriod();
            if(prev!=null && prev.equals(period)) {
                Integer[] range = periodRanges.get(period);
                range[1] = i+temp;
            } else {
                sectionHeaders.put(i+temp,period);
                temp++;
                periodRanges.put(period, new Integer[] {i+temp,i+temp});
            }
            prev = period;
        }
        AppLog.info(getClass().toString(),sectionHeaders.toString());
        AppLog.info(getClass().toString(),periodRanges.toString());
    }

    private int deoffsetPosition(int position) {
        AppLog.info(getClass().toString(),"Deoffsetting " +position);
        for(String header : periodRanges.keySet()) {
            Integer[] range = periodRanges.get(header);
            if((range[0]<=position)&&position<=range[1]) {
                // The offset comes from the header text, not from counting headers. It equals that
                // count when runs appear as 3 Months, 6 Months, Yearly with none skipped; for
                // example, position 4 in 6 Months gives index 2. Any other period text subtracts
                // nothing.
                int offset = (header.equals("3 Months")?1:(header.equals("6 Months")?2:
                        (header.equals("Yearly")?3:0)));
                AppLog.info(getClass().toString(),"New Postiion : " + (position-offset));

                return position-offset;
            }
        }
        // Header positions fall in no range and come back unchanged.
        AppLog.info(getClass().toString(),"New Postiion : " + position);
        return position;
    }

    public int toDataPosition(int position) {
        return deoffsetPosition(position);
    }
    
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        if(super.getCount() == 0)
            return 0;
        return super.getCount() + sectionHeaders.size();
    }

    @Override
    public Object getItem(int position) {
        int viewType = getItemViewType(position);
        // Header rows yield null.
        if(viewType==0)
            return  (LicenseOption)super.getItem(deoffsetPosition(position));
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHeaders.containsKey(position)?1:0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout layout;
        int viewType = getItemViewType(position);
        // convertView is ignored and a new row is inflated each time, so a header layout is never
        // rebound as an option or the reverse.
        if(viewType==1) {
            layout = inflateLayout(parent,true);
            TextView sectionName = (TextView)layout.findViewById(R.id.sectionName);
            sectionName.setText(sectionHeaders.get(position));
        } else {
            layout = inflateLayout(parent,false);

            LicenseOption opt = options.get(deoffsetPosition(position));
            TextView licenseItem = (TextView)layout.findViewById(R.id.licenseTypeListItemName);
            TextView price = (TextView)layout.findViewById(R.id.licenseTypeListItemPrice);

            // An option with description Basic, 10 cards and price 49 shows "Basic - 10
            // complimentary cards" and "$ 49".
            licenseItem.setText(opt.getDescription() + " - " + opt.getComplimentaryCards() + " " +
                    "complimentary cards");
            price.setText("$ " + opt.getPrice());
        }

        return layout;
    }

    @Override
    public boolean isEnabled(int position) {
        // Together with areAllItemsEnabled returning false, this makes header rows unclickable and
        // unselectable.
        int viewType = getItemViewType(position);
        if(viewType==1)
            return false;
        return true;
    }


}
