/*
 * Lets the user pick email recipients from two tabs, device contacts and a list fetched by
 * FetchEmployeesTask, and returns them to the caller as one comma-separated string. Device
 * contacts are read once in onCreate. The second list is fetched the first time its tab is opened,
 * and the task reports back through onItemPicked, which fills nsContacts and calls switchTab
 * again. Emails passed in the selectedContacts extra are marked in both lists, and the add button
 * gathers every selected entry from both.
 */
package com.talbemex.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilin.orchid.adapter.PhoneContactAdapter;
import com.galrilin.orchid.activity.generic.ItemPickListener;
import com.galrilin.orchid.beans.PhoneContact;
import com.galrilin.orchid.googlecalendar.FetchEmployeesTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.serialization.parsedBean.ShareFriendsParsedBean;

import java.util.ArrayList;
import java.util.List;

public class AddRecepientsActivity extends Activity implements View.OnClickListener, ItemPickListener
{
	private PhoneContactAdapter adapter;
	private ListView phoneListView, nsListView;
	/**
	 * Starts empty in onCreate and is filled only when the add button is pressed.
	 */
	private ArrayList<String> selectedEmails;
	
	private ArrayList<PhoneContact> phoneContacts, nsContacts;
	private Button phoneContactsBtn, nsContactsBtn;
	private TextView emptyListMsg;
	/**
	 * Kept so that markPreselected can run again once the fetched list arrives.
	 */
	String preselectedContacts = "";
	/**
	 * Set only after a successful fetch. It stops switchTab from fetching again when the result
	 * was empty, and it stops markPreselected from re-marking device contacts.
	 */
	private boolean nsFetched = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.email_addresses_pick_layout);
		preselectedContacts = getIntent().getStringExtra("selectedContacts");
		
		List<PhoneContact> contacts = new ArrayList<PhoneContact>();
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, null, null,null);
		
		// The email query returns one row per address, so a contact with two addresses becomes two
		// entries. Rows with a null or empty name or email are dropped.
		while(cursor.moveToNext())
		{
			String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
			String email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

			if(name != null && email != null && name.length() > 0 && email.length() > 0)
			{
				PhoneContact contact = new PhoneContact();
				contact.setName(name);
				contact.setEmail(email);
				
				contacts.add(contact);
			}
		}
		cursor.close();
		phoneContacts = (ArrayList<PhoneContact>) contacts;
		nsContacts = new ArrayList<PhoneContact>();
		
		phoneContactsBtn = (Button) findViewById(R.id.phoneContactsBtn);
		nsContactsBtn = (Button) findViewById(R.id.nsContactsBtn);
		emptyListMsg = (TextView) findViewById(R.id.emptyListMsg);
		
		// nsContacts is still empty here, so only device contacts are marked at this point.
		markPreselected(preselectedContacts);
		
		selectedEmails = new ArrayList<String>();
		adapter = new PhoneContactAdapter(this, R.layout.contact_email_addresses_row, phoneContacts);
		
		if(phoneContacts != null && phoneContacts.size() == 0)
		{
			emptyListMsg.setText(getResources().getString(R.string.emptyContactsListText));
			emptyListMsg.setVisibility(View.VISIBLE);
		}
		
		phoneListView = (ListView) findViewById(R.id.phoneEmailAddressesList);
		nsListView = (ListView) findViewById(R.id.NSemailAddressesList);
		
		phoneListView.setAdapter(adapter);
	}
	
	private void switchTab(boolean fetchFromNS)
	{
		if(fetchFromNS)
		{
			// An empty list that was not fetched yet triggers the fetch. onItemPicked then calls
			// switchTab(true) again to show the result.
			if(nsContacts.size() == 0 && !nsFetched)
			{
				FetchEmployeesTask task = new FetchEmployeesTask(this, this);
				task.start();
			}
			else
			{
				nsListView.setVisibility(View.VISIBLE);
				phoneListView.setVisibility(View.GONE);
				
				phoneContactsBtn.setBackgroundResource(R.drawable.contacts_popup_tab_normal);
				nsContactsBtn.setBackgroundResource(R.drawable.nsemployees_popup_tab_selected);
				
				adapter = new PhoneContactAdapter(this, R.layout.contact_email_addresses_row, nsContacts);
				nsListView.setAdapter(adapter);
			}
		}
		else
		{
			nsListView.setVisibility(View.GONE);
			phoneListView.setVisibility(View.VISIBLE);
			
			phoneContactsBtn.setBackgroundResource(R.drawable.contacts_popup_tab_selected);
			nsContactsBtn.setBackgroundResource(R.drawable.nsemployees_popup_tab_normal);
			
			adapter = new PhoneContactAdapter(this, R.layout.contact_email_addresses_row, phoneContacts);
			phoneListView.setAdapter(adapter);
		}
	}

	private void markPreselected(String preselectedEmails)
	{
		if(preselectedEmails != null && preselectedEmails.length() > 0)
		{
			String[] array = preselectedEmails.split(",");
			for(int i = 0; !nsFetched && i < phoneContacts.size(); i++)
			{
				for(int j = 0; j < array.length; j++)
				{
					if(phoneContacts.get(i).getEmail().equals(array[j].trim()))
						phoneContacts.get(i).setSelected(true);
				}
			}
			
			for(int i = 0; i < nsContacts.size(); i++)
			{
				for(int j = 0; j < array.length; j++)
				{
					if(nsContacts.get(i).getEmail().equals(array[j].trim()))
						nsContacts.get(i).setSelected(true);
				}
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.addBtn:
				for(PhoneContact contact : phoneContacts)
				{
					if(contact.isSelected())
						selectedEmails.add(contact.getEmail());
				}
				
				for(PhoneContact contact : nsContacts)
				{
					if(contact.isSelected())
						selectedEmails.add(contact.getEmail());
				}
				
				Intent intent = getIntent();
				String selectedEmailsStr = selectedEmails.toString();
				selectedEmailsStr = selectedEmailsStr.replace("[", "");
				selectedEmailsStr = selectedEmailsStr.replace("]", "");
				
				intent.putExtra("selectedContactsList", selectedEmailsStr);
				
				setResult(RESULT_OK, intent);
				finish();
			break;
			
			case R.id.phoneContactsBtn:
				// After a failed fetch the second tab button is hidden, so this click does
				// nothing; the device list is still the one showing.
				if(nsContactsBtn.isShown())
					switchTab(false);
			break;
			
			case R.id.nsContactsBtn:
				switchTab(true);
			break;
		}
	}

	@Override
	public void onItemPicked(TaskResult result)
	{
		// On failure nsFetched stays false and the tab button is hidden, so the fetch cannot be
		// started again.
		if(result.isSuccess())
		{
			nsFetched = true;
			ArrayList<ShareFriendsParsedBean.ShareFriendsItem> shareFriendsItems = (ArrayList<ShareFriendsParsedBean.ShareFriendsItem>) result.getValue("items");
			for(int i = 0; i < shareFriendsItems.size(); i++)
			{
				PhoneContact contact = new PhoneContact();
				contact.setName(shareFriendsItems.get(i).getName());
				contact.setEmail(shareFriendsItems.get(i).getEmail());
				
				nsContacts.add(contact);
			}
			
			adapter = new PhoneContactAdapter(this, android.R.layout.simple_list_item_1, nsContacts);
			
			// Runs again now that nsContacts holds the fetched entries, so preselected emails are
			// marked there too.
			markPreselected(preselectedContacts);
			if(nsContacts != null && nsContacts.size() == 0)
			{
				emptyListMsg.setText(getResources().getString(R.string.emptyNSEmployeesListText));
				emptyListMsg.setVisibility(View.VISIBLE);
			}
			else
				emptyListMsg.setVisibility(View.GONE);
			
			// nsFetched is now true, so this call takes the display branch even when the fetched
			// list is empty.
			switchTab(true);
		}
		else
		{
			Toast.makeText(this, result.getMessage(), Toast.LENGTH_LONG).show();
			nsContactsBtn.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onTextPicked(String value) { }
}
