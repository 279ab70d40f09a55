/*
 * Searches the contact companies that the list screen last published to the application state,
 * matching the query anywhere in the name regardless of case. onReady takes the query from the
 * launching intent, either typed text or a voice recognition result, and rebuilds the result list.
 * It shows the matches, or opens a dialog that closes the screen when nothing matched. Results
 * come from that in-memory list alone, without any database or network call.
 */
package com.talbemex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterListActivity;
import com.galrilin.orchid.adapter.ContactCompanyAdapter;
import com.galrilin.orchid.beans.ContactCompany;
import com.galrilin.orchid.utilities.NavigationBar;

import java.util.ArrayList;
import java.util.List;

public class ContactCompanyListActivitySearch extends MasterListActivity {

  /**
   * Created in the constructor and cleared before each filtering, so it is never null when the
   * adapter is built over it.
   */
  private List<ContactCompany> results;
  private ContactCompanyAdapter adapter;

  public ContactCompanyListActivitySearch() {
    super(false);

    this.results = new ArrayList<ContactCompany>();
  }

  /**
   * Case-insensitive substring match: with query "ac", a company named "Acme Corp" matches because
   * "ACME CORP" contains "AC". An empty query matches every company, since indexOf of an empty
   * string is 0. When no list has been published, results stay empty.
   */
  private void filterResults(String query) {
    this.results.clear();
    if (this.appState.getContactCompanies() != null) {
      for (ContactCompany company : this.appState.getContactCompanies()) {
        if (company.getName().toUpperCase().indexOf(query.toUpperCase()) >= 0) {
          this.results.add(company);
        }
      }
    }
  }

  @Override
  public final void initialize(Bundle state) {
    setContentView(R.layout.company_search);

    this.appState.setLastResultCount(1000);

    NavigationBar.buildNavigation(this);
    ((TextView) this.findViewById(R.id.topBarText)).setText("Company Searched List");
  }

  @Override
  public final boolean handleMenuItem(MenuItem item) {

    // Only Search (id 3) is handled here; any other item goes to the default handler.
    switch (item.getItemId()) {
    case 3:
      onSearchRequested();
      return true;
    default:
      return super.onOptionsItemSelected(item);
    }

  }

  /**
   * Opens the same detail screen with the same extras as the company list, using the row from the
   * filtered results.
   */
  @Override
  public final void onItemClicked(int index) {

    ContactCompany companySelected = (ContactCompany) this.getListView().getItemAtPosition(index);
    Intent contactCompanyDetailIntent = new Intent(ContactCompanyListActivitySearch.this, CompanyDetailActivity.class);
    contactCompanyDetailIntent.putExtra("name", companySelected.getName());
    contactCompanyDetailIntent.putExtra("address", companySelected.getAddress());
    contactCompanyDetailIntent.putExtra("url", companySelected.getUrl());
    contactCompanyDetailIntent.putExtra("customer", companySelected);
    startActivity(contactCompanyDetailIntent);

  }

  @Override
  public final boolean requiresLicense(MenuItem item) {
    return false;
  }

  /**
   * Dialog 1111 is the no-result notice opened by onReady. It is not cancelable, so only its OK
   * button closes it, and that button also finishes the screen. The dialog is shown here directly
   * and the superclass result is returned.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    if (id == 1111) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage("No result found.");
      builder.setCancelable(false);
      builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        @Override
        public final void onClick(DialogInterface dialog, int id) {
          ContactCompanyListActivitySearch.this.finish();
        }
      });
      AlertDialog alert = builder.create();
      alert.show();
    }
    return super.onCreateDialog(id);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    menu.add(Menu.NONE, 3, Menu.NONE, "Search").setIcon(R.drawable.menu_search);
    return (true);
  }

  @Override
  public final void onReady() {

    // Requires the launching intent to carry an action, since getAction() is compared with equals.
    Intent queryIntent = this.getIntent();
    String query = "";

    this.results.clear();
    // Typed searches carry the text in QUERY. Any other action is treated as voice input, whose
    // first recognised phrase is the query.
    if (queryIntent.getAction().equals(Intent.ACTION_SEARCH)) {
      query = queryIntent.getStringExtra(SearchManager.QUERY);
    } else {
      ArrayList<String> res = queryIntent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
      if (res != null && !res.isEmpty()) {
        // Only the first, likeliest recognition result is used.
        query += res.get(0);
      }
      // Fallback order when voice gives nothing: USER_QUERY, then QUERY, then an empty string,
      // which matches every company.
      if (query.equals("")) {
        query = queryIntent.getStringExtra(SearchManager.USER_QUERY);
      }
      if (query == null || query.equals("")) {
        query = queryIntent.getStringExtra(SearchManager.QUERY);
      }
      if (query == null) {
        query = "";
      }
    }

    this.filterResults(query);

    // An empty result opens dialog 1111 rather than an empty list.
    if (this.results.size() == 0) {
      this.showDialog(1111);
    } else {
      this.adapter = new ContactCompanyAdapter(this, this.results);
      this.setListAdapter(this.adapter);
      this.adapter.notifyDataSetChanged();
      ((TextView) this.findViewById(R.id.searchListNoResult)).setText("");
    }
    ((TextView) this.findViewById(R.id.list_title)).setText("Search Results");
  }

}
