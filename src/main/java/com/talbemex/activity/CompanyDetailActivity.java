/*
 * Shows a read-only detail screen for a contact company and turns its phone, email and address
 * fields into tappable actions. onSessionReady sets the layout and reads the ContactCompany from
 * the launching intent. onSessionResumed depends on that object being set. It looks up every
 * TextView, fills it from the record, and underlines the values that have a click action. It then
 * hides rows depending on whether the record is a person or a company, and attaches listeners that
 * start a call, an email chooser or a map. The options menu adds items 0 and 1, and
 * handleOptionsItem dispatches on those ids.
 */
package com.talbemex.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterActivity;
import com.galrilin.orchid.beans.ContactCompany;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.DateUtils;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.TextHelper;

public class CompanyDetailActivity extends MasterActivity {
  
  /**
   * Kept so the anonymous listeners can pass this activity to DialogHelper.showAlert and use it to
   * start the email chooser.
   */
  private Activity hostActivity;
  /**
   * Set once in onSessionReady from the intent extra; every view and listener in onSessionResumed
   * reads from this object.
   */
  private ContactCompany company;
  private TextView customerIdView;
  private TextView typeView;
  private TextView addressView;
  private TextView webAddressView;
  private TextView phoneView;
  private TextView faxView;
  private TextView emailView;
  private TextView statusView;
  private TextView salesRepView;
  private TextView inactiveView;
  private TextView titleView;
  private TextView alternatePhoneView;
  private TextView homePhoneView;
  private TextView mobilePhoneView;
  private TextView alternateEmailView;
  private TextView commentsView;
  private TextView createdView;
  private TextView lastModifiedView;
  private TextView companyNameView;
  private TextView nameView;
  private final int menuItemId = 0;
  
  public CompanyDetailActivity() {
    super(false);
  }
  
  @Override
  public final void onSessionReady(Bundle savedInstanceState) {
    this.setContentView(R.layout.company_detail);
    
    this.appState.setLastResultCount(1000);
    
    // Initialize Screen Heading
    TextView topBarText = (TextView) findViewById(R.id.topBarText);
    topBarText.setText("Company Detail");
    
    hostActivity = this;
    // The launching intent is expected to carry the record as a Serializable under "customer",
    // which is cast straight to ContactCompany.
    Bundle intentBundle = this.getIntent().getExtras();
    company = (ContactCompany) intentBundle.getSerializable("customer");
  }
  
  @Override
  public final void onSessionResumed() {
    // Initialize TextViews that need to be populated with customer data
    customerIdView = (TextView) findViewById(R.id.customerId);
    phoneView = (TextView) findViewById(R.id.phone);
    faxView = (TextView) findViewById(R.id.fax);
    emailView = (TextView) findViewById(R.id.email);
    statusView = (TextView) findViewById(R.id.status);
    typeView = (TextView) findViewById(R.id.type);
    salesRepView = (TextView) findViewById(R.id.salesRep);
    inactiveView = (TextView) findViewById(R.id.inactive);
    titleView = (TextView) findViewById(R.id.title);
    alternateEmailView = (TextView) findViewById(R.id.alternateEmail);
    alternatePhoneView = (TextView) findViewById(R.id.alternatePhone);
    homePhoneView = (TextView) findViewById(R.id.homePhone);
    mobilePhoneView = (TextView) findViewById(R.id.mobilePhone);
    addressView = (TextView) findViewById(R.id.address);
    webAddressView = (TextView) findViewById(R.id.webAddress);
    commentsView = (TextView) findViewById(R.id.comments);
    createdView = (TextView) findViewById(R.id.created);
    lastModifiedView = (TextView) findViewById(R.id.lastModified);
    companyNameView = (TextView) findViewById(R.id.companyName);
    nameView = (TextView) findViewById(R.id.name);
    
    // The view with id customerId displays the record's name, not an identifier.
    customerIdView.setText(company.getName());
    
    // The underline is added only for a non-null phone, so a null value leaves whatever text the
    // layout gave the view. For example "555-0100" gets an UnderlineSpan from 0 to 8 that covers
    // the whole string.
    if (company.getPhone() != null) {
      SpannableString content = new SpannableString(company.getPhone());
      content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
      phoneView.setText(content);
    }
    faxView.setText(company.getFax());
    
    if (company.getEmail() != null) {
      SpannableString content = new SpannableString(company.getEmail());
      content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
      emailView.setText(content);
    }
    
    statusView.setText(company.getFormattedEntityStatus());
    // The plain value is set first, so a null alternate phone clears the view. A non-null one is
    // then replaced by the underlined copy; the home, mobile and alternate email fields below
    // follow the same pattern.
    alternatePhoneView.setText(company.getAlternatePhone());
    if (company.getAlternatePhone() != null) {
      SpannableString content = new SpannableString(company.getAlternatePhone());
      content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
      
      alternatePhoneView.setText(content);
    }
    
    homePhoneView.setText(company.getHomePhone());
    
    if (company.getHomePhone() != null) {
      SpannableString content = new SpannableString(company.getHomePhone());
      content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
      homePhoneView.setText(content);
    }
    
    mobilePhoneView.setText(company.getMobilePhone());
    
    if (company.getMobilePhone() != null) {
      SpannableString content = new SpannableString(company.getMobilePhone());
      content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
      mobilePhoneView.setText(content);
    }
    
    alternateEmailView.setText(company.getAlternateEmail());
    
    if (company.getAlternateEmail() != null) {
      SpannableString content = new SpannableString(company.getAlternateEmail());
      content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
      alternateEmailView.setText(content);
    }
    // isPerson is a String flag. "true" in any letter case selects the individual layout, and
    // every other value selects the company layout.
    if (company.getIsPerson().equalsIgnoreCase("true")) {
      
      // Individuals show the name row and its separator and hide the web address row and the
      // home-phone separator.
      typeView.setText("Individual");
      nameView.setText(company.getName());
      TableRow nameRow = (TableRow) findViewById(R.id.customerNameLayout);
      nameRow.setVisibility(View.VISIBLE);
      TableRow nameSep = (TableRow) findViewById(R.id.customerNameSeparator);
      nameSep.setVisibility(View.VISIBLE);
      TableRow webAddressRow = (TableRow) findViewById(R.id.webAddressRow);
      webAddressRow.setVisibility(View.GONE);
      TableRow homePhoneRowSeparator = (TableRow) findViewById(R.id.homePhoneRowSeparator);
      homePhoneRowSeparator.setVisibility(View.GONE);
    }
    else {
      // Companies hide the mobile, alternate email, home phone, title and alternate phone rows,
      // each together with its separator row.
      typeView.setText("Company");
      TableRow mobileRow = (TableRow) findViewById(R.id.mobilePhoneRow);
      mobileRow.setVisibility(View.GONE);
      TableRow mobileSep = (TableRow) findViewById(R.id.mobilePhoneRowSeparator);
      mobileSep.setVisibility(View.GONE);
      TableRow altEmailRow = (TableRow) findViewById(R.id.alternateEmailRow);
      altEmailRow.setVisibility(View.GONE);
      TableRow altEmailSep = (TableRow) findViewById(R.id.alternateEmailSeparator);
      altEmailSep.setVisibility(View.GONE);
      TableRow homeRow = (TableRow) findViewById(R.id.homePhoneRow);
      homeRow.setVisibility(View.GONE);
      TableRow homeSep = (TableRow) findViewById(R.id.homePhoneRowSeparator);
      homeSep.setVisibility(View.GONE);
      TableRow titleRow = (TableRow) findViewById(R.id.customerTitleRow);
      titleRow.setVisibility(View.GONE);
      TableRow titleSep = (TableRow) findViewById(R.id.customerTitleRowSeparator);
      titleSep.setVisibility(View.GONE);
      TableRow altPhoneRow = (TableRow) findViewById(R.id.customerAltPhoneRow);
      altPhoneRow.setVisibility(View.GONE);
      TableRow altPhoneSep = (TableRow) findViewById(R.id.customerAltPhoneSeparator);
      altPhoneSep.setVisibility(View.GONE);
    }
    salesRepView.setText(company.getSalesRep());
    inactiveView.setText(TextHelper.toYesNo(company.getIsInactive()));
    titleView.setText(company.getTitle());
    
    webAddressView.setText(company.getUrl());
    addressView.setText(company.getAddress());
    companyNameView.setText(company.getCompanyName());
    
    // Only a non-null address becomes clickable. The tap builds its query from getMapAddress
    // rather than the displayed address, and an empty map address makes the tap do nothing.
    if (company.getAddress() != null) {
      SpannableString content = new SpannableString(company.getAddress());
      content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
      addressView.setText(content);
      
      addressView.setOnClickListener(new View.OnClickListener() {
        
        public void onClick(View v) {
          if (!company.getMapAddress().equals("")) {
            // The geo:0,0?q= form asks a map app to search for the query text instead of opening
            // fixed coordinates.
            Uri uri = Uri.parse("geo:0,0?q=" + company.getMapAddress());
            Intent showAddressOnMapIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(showAddressOnMapIntent);
          }
        }
        
      });
    }
    
    commentsView.setText(company.getComments());
    // Only the last-modified date is guarded against null; the created date is always formatted
    // and set.
    createdView.setText(DateUtils.formatDateAndTime(company.getDateCreated()));
    if (company.getLastModifiedDate() != null) {
      lastModifiedView.setText(DateUtils.formatDateAndTime(company.getLastModifiedDate()));
    }
    
    // ACTION_CALL places the call directly rather than opening the dialer, which on Android needs
    // the CALL_PHONE permission. A null or empty number shows an alert instead of starting the
    // call.
    phoneView.setOnClickListener(new View.OnClickListener() {
      
      public void onClick(View arg0) {
        String phoneNo = company.getPhone();
        
        if (phoneNo != null && !phoneNo.equals("")) {
          try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phoneNo));
            startActivity(callIntent);
          }
          catch (Exception e) {
            // A failure to start the call is logged under this listener's class name, and the
            // screen stays open.
            AppLog.warningWithError(getClass().getSimpleName(), "Error opening phone dialer activity", e);
          }
        }
        else {
          DialogHelper.showAlert(hostActivity, "customer phone number not available to call.");
        }
      }
    });
    
    // Same check as the main phone listener, but an exception while starting the call is dropped
    // without logging.
    alternatePhoneView.setOnClickListener(new View.OnClickListener() {
      
      public void onClick(View v) {
        String phoneNo = company.getAlternatePhone();
        
        if (phoneNo != null && !phoneNo.equals("")) {
          try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phoneNo));
            startActivity(callIntent);
          }
          catch (Exception e) {}
        }
        else {
          DialogHelper.showAlert(hostActivity, "customer phone number not available to call.");
        }
      }
    });
    // Reads the home number from the record at tap time, not from the view text.
    homePhoneView.setOnClickListener(new View.OnClickListener() {
      
      public void onClick(View arg0) {
        String phoneNo = company.getHomePhone();
        
        if (phoneNo != null && !phoneNo.equals("")) {
          try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phoneNo));
            startActivity(callIntent);
          }
          catch (Exception e) {
            AppLog.warningWithError(getClass().getSimpleName(), "Error opening phone dialer activity", e);
          }
        }
        else {
          DialogHelper.showAlert(hostActivity, "customer phone number not available to call.");
        }
      }
    });
    
    // The only phone listener whose alert text starts with a capital letter; otherwise it matches
    // the home phone listener.
    mobilePhoneView.setOnClickListener(new View.OnClickListener() {
      
      public void onClick(View arg0) {
        String phoneNo = company.getMobilePhone();
        
        if (phoneNo != null && !phoneNo.equals("")) {
          try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phoneNo));
            startActivity(callIntent);
          }
          catch (Exception e) {
            AppLog.warningWithError(getClass().getSimpleName(), "Error opening phone dialer activity", e);
          }
        }
        else {
          DialogHelper.showAlert(hostActivity, "Customer phone number not available to call.");
        }
      }
    });
    
    // No empty check is made here. The address is passed as a one-element array because
    // EXTRA_EMAIL takes a String array, and the chooser lets the user pick the mail app.
    emailView.setOnClickListener(new View.OnClickListener() {
      
      public void onClick(View v) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("plain/text");
        i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { company.getEmail() });
        hostActivity.startActivity(Intent.createChooser(i, "Send mail..."));
      }
    });
    
    // Same as the primary email listener but addressed to the alternate email.
    alternateEmailView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("plain/text");
        i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { company.getAlternateEmail() });
        hostActivity.startActivity(Intent.createChooser(i, "Send mail..."));
      }
    });
    
  }
  
  /**
   * Menu ids 0 and 1 are the items added in onCreateOptionsMenu; other ids go to the base options handling.
   */
  @Override
  public final boolean handleOptionsItem(MenuItem item) {
    // rc stays true for ids 0 and 1 to report the item as handled; only the default branch takes
    // the base class result.
    boolean rc = true;
    switch (item.getItemId()) {
      /*
       * Show address on map
       */
      case 0:
        // The menu path reads the displayed address text, unlike the address tap, which uses
        // getMapAddress.
        if (addressView.getText().equals("")) {
          DialogHelper.showAlert(hostActivity, "Cannot show map with empty address.");
        }
        else {
          Uri uri = Uri.parse("geo:0,0?q=" + addressView.getText());
          Intent showAddressOnMapIntent = new Intent(Intent.ACTION_VIEW, uri);
          startActivity(showAddressOnMapIntent);
        }
        
        break;
      
      case 1:
        startActivity(new Intent(this, TrackLocationActivity.class));
        break;
      
      default:
        rc = super.onOptionsItemSelected(item);
        break;
    }
    
    return rc;
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The base menu is built first, so the two items added here follow its entries. Both use order
    // 0 and share the location icon.
    super.onCreateOptionsMenu(menu);
    
    MenuItem displayOnMap = menu.add(0, 0, 0, "Show Address on Map");
    displayOnMap.setIcon(R.drawable.menu_location);
    menu.add(0, 1, 0, "Track Location").setIcon(R.drawable.menu_location);
    
    // Returning true makes Android display the menu.
    return true;
  }

}
