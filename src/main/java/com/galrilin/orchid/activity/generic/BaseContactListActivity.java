/*
 * Shows contacts in the shared list screen with a filter panel that offers only an inactive yes/no
 * pair; recycleViews turns that pair into the query map.
 */
package com.galrilin.orchid.activity.generic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.galrilin.orchid.adapter.ContactAdapter;
import com.galrilin.orchid.beans.Contact;
import com.talbemex.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Common list activity for all Contact pages.
 */
public abstract class BaseContactListActivity extends BaseListActivity<Contact>
{
	
	public BaseContactListActivity()
	{
		super(false);
	}
	
	@Override
	protected final
			ArrayAdapter
			createAdapter(List items)
	{
		return new ContactAdapter(this, items);
	}
	
	protected final String getSingularName()
	{
		return "Contacts";
	}
	
	@Override
	protected final String getPluralName()
	{
		return "Contacts";
	}
	
	@Override
	protected final String getItemKey(Contact item)
	{
		Contact customer = (Contact) item;
		// Contacts are keyed by entity id, and a null item gives a null key.
		return (customer != null ? customer.getEntityId() : null);
	}
	
	@Override
	protected final
			Map<String, List<String>>
			recycleViews(View layout)
	{
		CheckBox yesBtn = (CheckBox) layout.findViewById(R.id.yes);
		CheckBox noBtn = (CheckBox) layout.findViewById(R.id.no);
		
		Map<String, List<String>> tempHM = new HashMap<String, List<String>>();
		List<String> yno = new ArrayList<String>();
		// Yes adds "false" and No adds "true". Ticking neither still puts an empty list under
		// inactive.
		if (yesBtn.isChecked()) {
			yno.add("false");
		}
		if (noBtn.isChecked()) {
			yno.add("true");
		}
		tempHM.put("inactive", yno);
		
		return tempHM;
	}
	
	
	@Override
	protected final
			void
			addFilterLayout(ViewGroup insertionPoint)
	{
		// Create filter layout, and add to container.
		getLayoutInflater().inflate(R.layout.filter_contacts_layout,
		                            insertionPoint);
		
	}
	
}
