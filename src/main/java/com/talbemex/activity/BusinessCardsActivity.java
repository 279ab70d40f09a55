/*
 * Shows the current login's stored business cards as a list and offers, per tapped row, a dialog
 * to preview, upload, delete or pass a card to the contact or lead form. Cards are read from the
 * database adapter in fetchPage and onRefreshComplete into the shared businessCards list. The row
 * dialog indexes that list by position, and deletes remove from it. Uploads run through
 * BusinessCardUploadTask, and onItemPicked marks the uploaded card in progress, saves it and
 * refreshes the bundle balance header. The purchase button starts a purchase screen under request
 * code 1007, whose result onActivityResult turns into a dialog or notification.
 */
package com.talbemex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilin.orchid.activity.generic.BaseListActivity;
import com.galrilin.orchid.activity.generic.ItemPickListener;
import com.galrilin.orchid.adapter.BusinessCardAdapter;
import com.galrilin.orchid.beans.BusinessCard;
import com.galrilin.orchid.beans.BusinessCardBundle;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.effects.AnimationFactory;
import com.galrilin.orchid.entity.EntityType;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.googlecalendar.BusinessCardUploadTask;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.ApplicationStateUtility;
import com.galrilin.orchid.utilities.BusinessCardBundleUtil;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.ImageUtils;
import com.galrilin.orchid.utilities.tracking.AnalyticsTracker;
import com.google.android.gcm.GCMRegistrar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessCardsActivity extends BaseListActivity implements
		ItemPickListener {

	ImageView thumbnailView;
	ImageView recycleView;
	/**
	 * Read once when the instance is created; card reads and deletes use it, while the save in
	 * onItemPicked and the header fetch the login again at that moment.
	 */
	Login login2 = ApplicationStateData.getInstance().getLogin();

	/**
	 * Backing list for the rows; the row-click handler indexes it directly by position, so it has
	 * to match the adapter's row order.
	 */
	List<BusinessCard> businessCards;
	BusinessCardAdapter cardAdapter;

	private TextView balanceText;

	private TextView expiryText;

	private Button purchaseButton;

	public BusinessCardsActivity() {
		super(false);
	}

	@Override
	protected final boolean hasCachedData() {
		return false;
	}

	@Override
	protected final boolean isSyncEnabled() {
		return false;
	}

	@Override
	protected final String getListKey() {
		return null;
	}

	@Override
	protected final int getTotalCount(final Login login) {
		return 0;
	}

	@Override
	protected final ArrayAdapter createAdapter(final List list) {
		cardAdapter = new BusinessCardAdapter(this,
				R.layout.list_item, list);
		return cardAdapter;
	}

	@Override
	protected final String getTopBarText() {
		return "Business Cards";
	}

	@Override
	protected final String getItemKey(final Comparable comparable) {
		// A null card yields a null key, and two cards with the same full name share one key.
		final BusinessCard card = (BusinessCard) comparable;
		return card != null ? card.getFullName() : null;
	}

	@Override
	protected final List fetchPage(final int page, final boolean refresh,
			final Map params) {

		// Page, refresh and params are ignored: every card for login2 comes back in one call and
		// replaces the shared list.
		businessCards = ApplicationStateData.getInstance()
				.getDbAdapter().getBusinessCards(login2);
		return businessCards;

	}

	@Override
	protected final Map<String, List<String>> recycleViews(final View view) {
		return null;
	}

	@Override
	protected final void addFilterLayout(final ViewGroup group) {
	}

	@Override
	public final void onItemPicked(final TaskResult result) {

		// On success the card from the "businessCard" value gets both statuses set to
		// "_inProgress"; since that is neither "_savedLocally" nor a finished status, its row
		// dialog then offers only Preview and Delete.
		if (result.isSuccess()) {
			Toast.makeText(getApplicationContext(), "uploaded to server",
					Toast.LENGTH_LONG).show();
			final BusinessCard card = (BusinessCard) result
					.getValue("businessCard");
			// Save/update bean;
			card.setStatus("_inProgress");
			card.setNotificationStatus("_inProgress");
			AppLog.info(tag, "Storing business card in DB");
			ApplicationStateData
					.getInstance()
					.getDbAdapter()
					.saveBusinessCard(ApplicationStateData.getInstance().getLogin(),
							card);
			cardAdapter.notifyDataSetChanged();
			// Re-reads the bundle so the balance and expiry header reflect the upload.
			getTopProgressBar();
		} else {

			Toast.makeText(getApplicationContext(), "upload failed",
					Toast.LENGTH_LONG).show();

			AppLog.debug(tag, "Uploading Picture to server failed");

		}
	}

	@Override
	public final void onTextPicked(final String text) {
	}

	@Override
	protected final int getRecordCount(final Login login) {
		return 0;
	}

	@Override
	protected final String getPluralName() {
		return "Business Cards";
	}

	@Override
	public final void onInitialize(final Bundle savedInstanceState) {
		// Must run before the findViewById calls below, which look up views in this layout.
		setContentView(R.layout.business_card_layout);
		AnalyticsTracker.getInstance().trackEvent(this, licenseRequired,
				"Business Card Acitivity Started", 1);
		thumbnailView = (ImageView) findViewById(R.id.thumbnailImage);
		recycleView = (ImageView) findViewById(R.id.recycleImage);

		balanceText = (TextView) findViewById(R.id.txtBalance);
		expiryText = (TextView) findViewById(R.id.txtExpiryDate);
		purchaseButton = (Button) findViewById(R.id.btnPurchaseBundle);
		// The purchase screen is opened through hidePositionIndicator, and its result comes back
		// to onActivityResult under code 1007.
		purchaseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hidePositionIndicator();

			}
		});

		Button takePic = (Button) findViewById(R.id.takePic);
		takePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticsTracker.getInstance().trackEvent(
						BusinessCardsActivity.this, licenseRequired,
						"Take Picture", 1);

				ApplicationStateUtility.bringToFront(activity,
						TakePicActivity.class);
			}
		});
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Row taps are ignored while a card preview is showing; Back hides the preview
				// first.
				if (!thumbnailView.isShown()) {
					final BusinessCard card = businessCards.get(position);
					// Actions depend on status: "_savedLocally" gives Preview, Send to server,
					// Delete; "_successful" or the other saved status gives Preview, Add to
					// Contacts, Add to Leads, Delete; any other status gives only Preview and
					// Delete.
					final ArrayList<CardAction> list = new ArrayList<CardAction>();
					final CardAction pvCardAction = new CardAction("Preview Card", card, null, position, R.drawable.preview_card_32);
					list.add(pvCardAction);

					if ("_savedLocally".equals(card.getStatus())) {
						list.add(new CardAction("Send to server", card, null, position, R.drawable.send_image_32));
					} else if ("_successful".equals(card.getStatus()) || "_savedToNetsuite".equals(card.getStatus())) {
						list.add(new CardAction("Add to Contacts", card, ContactAddActivity.class, position, R.drawable.small_icon_contacts));
						list.add(new CardAction("Add to Leads", card, LeadAddActivity.class, position, R.drawable.leads_small_icon_plain));
					}
					final CardAction deleteCardAction = new CardAction("Delete Card", card, null, position, R.drawable.delete_icon_32);
					list.add(deleteCardAction);

					AlertDialog.Builder builder = new AlertDialog.Builder(BusinessCardsActivity.this);
					builder.setTitle("Please select");
					builder.setAdapter(new ArrayAdapter<CardAction>(BusinessCardsActivity.this, android.R.layout.select_dialog_item,
									android.R.id.text1, list) {
								@Override
								public View getView(int pos, View convertView,
										ViewGroup parent) {

									View v = super.getView(pos, convertView,
											parent);
									TextView tv = (TextView) v.findViewById(android.R.id.text1);
									CardAction e = list.get(pos);
									tv.setText(e.title);
									tv.setCompoundDrawablesWithIntrinsicBounds(e.iconRes, 0, 0, 0);
									// Turns 5 dp into pixels with rounding, e.g. density 2.0 gives
									// 5*2+0.5 = 10.5, cast to 10 px; density 1.5 gives 8.0, so 8
									// px.
									tv.setCompoundDrawablePadding((int) (5 * getResources().getDisplayMetrics().density + 0.5f));
									return v;
								}
							},
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int item) {
									dialog.cancel();
									final CardAction action = list.get(item);
									// Actions are dispatched by title, so these strings must match
									// the titles used when the list was built; the final else
									// covers the entries carrying a target class.
									if ("Preview Card".equals(action.title)) {
										final Drawable bm = ImageUtils
												.decodeDrawable(action.card
														.getPicture());
										thumbnailView
												.setBackgroundDrawable(bm);
										thumbnailView
												.setVisibility(View.VISIBLE);
										AppLog.info(tag,
												"-->"
														+ action.card
																.getOrientation());

										// Only the EXIF normal orientation requests portrait;
										// every other value, including rotated ones, requests
										// landscape.
										if (ExifInterface.ORIENTATION_NORMAL == action.card
												.getOrientation()) {
											setRequestedOrientation(ActivityInfo
													.SCREEN_ORIENTATION_PORTRAIT);
										} else {
											setRequestedOrientation(ActivityInfo
													.SCREEN_ORIENTATION_LANDSCAPE);
										}
									} else if ("Delete Card"
											.equals(action.title)) {
										final BusinessCard deleteCard = action.card;
										final int deletePosition = action.position;
										// The row view is looked up before the delete so the
										// slide-down animation can be applied to it.
										final View childAt = getListView()
												.getChildAt(deletePosition);
										// The database row is deleted at once in both branches
										// below; only the removal from the on-screen list is
										// delayed.
										ApplicationStateData
												.getInstance()
												.getDbAdapter()
												.deleteBusinessCard(
														deleteCard
																.getInternalId(),
														login2.getUserId(),
														login2.getUserRoleInternalId());
										// When its row is on screen, the card is removed from the
										// backing list and the adapter told together 1000 ms
										// later, so the slide-down animation can play first.
										// With no row view, the list refreshes immediately.
										if (childAt != null) {
											childAt.setAnimation(AnimationFactory
													.bounceSlideDown());
											recycleView
													.setBackgroundResource(R.drawable.recycle_empty_icon);
											recycleView
													.setAnimation(AnimationFactory
															.bounceSlideInFromLeft());
											recycleView
													.setVisibility(View.VISIBLE);
											// Recycle-bin timeline: it slides in empty at 0 ms,
											// shows the full icon at 600 ms and slides out and
											// hides at 3000 ms.
											new Handler()
													.postDelayed(
															new Runnable() {

																@Override
																public void run() {
																	recycleView
																			.setBackgroundResource(R.drawable.recycle_full_icon);

																}
															}, 600);
											new Handler()
													.postDelayed(
															new Runnable() {

																@Override
																public void run() {
																	// Removing by object still finds the card even if
																	// row positions shifted during the wait.
																	businessCards
																			.remove(deleteCard);
																	cardAdapter
																			.notifyDataSetChanged();

																}
															}, 1000);
											new Handler()
													.postDelayed(
															new Runnable() {

																@Override
																public void run() {
																	recycleView
																			.setAnimation(AnimationFactory
																					.slideOutLeft());
																	recycleView
																			.setVisibility(View.GONE);

																}
															}, 3000);
										} else {
											// Removes by the row index captured when the row was
											// tapped.
											businessCards.remove(deletePosition);
											cardAdapter.notifyDataSetChanged();
										}

									} else if ("Send to server"
											.equals(action.title)) {
										// Nothing is uploaded here when the bundle check returns
										// false.
										if (BusinessCardBundleUtil
												.ensureBundleValid(BusinessCardsActivity.this)) {
											final String gcmRegId = GCMRegistrar.getRegistrationId(ApplicationStateData
													.getInstance()
													.getApplicationContext());
											// A null or empty registration id means the device is
											// not yet registered for push messages, so no upload
											// task is started and the user is told to retry.
											if (gcmRegId == null
													|| gcmRegId.length() == 0) {
												DialogHelper.showAlert(
														BusinessCardsActivity.this,
														"Google Device Registration process is underaway. Please try again later");
											} else {
												// The activity is passed twice; onItemPicked reads
												// the "businessCard" value from the task result.
												new BusinessCardUploadTask(
														BusinessCardsActivity.this,
														BusinessCardsActivity.this,
														action.card).start();
											}
										}
									} else {
										// The card goes to the contact or lead form under the key
										// "businessCard".
										Map<String, Serializable> map = new HashMap<String, Serializable>();
										map.put("businessCard", action.card);
										ApplicationStateUtility
												.launchActivityWithExtras(BusinessCardsActivity.this, action.targetClass, map);
									}
								}
							});
					builder.show();
				}
			}
		});

	}

	@Override
	public final boolean requiresLicense(final MenuItem item) {
		return false;
	}

	/**
	 * Starts the purchase screen for a result; 1007 is the request code matched in
	 * onActivityResult.
	 */
	public final void hidePositionIndicator() {
		final Intent intent = new Intent(this,
				BusinessCardBundlePurchaseActivity.class);

		this.startActivityForResult(intent, 1007);
	}

	@Override
	protected final boolean requiresSync() {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1007:
			// Defaults for when no data Intent returns: with showMsg false, nothing is shown.
			String msg = "Purchase Failed";
			String registrationStatus = "Failed";
			Boolean focused = true;
			Boolean showMsg = false;
			if (data != null) {
				msg = data.getStringExtra("message");
				registrationStatus = data.getStringExtra("registrationStatus");
				focused = data.getBooleanExtra("focused", true);
				showMsg = data.getBooleanExtra("showMessage", false);
			}

			// Only RESULT_OK and RESULT_CANCELED produce output; other result codes show nothing.
			if (showMsg) {
				switch (resultCode) {
				case Activity.RESULT_OK:

					if (registrationStatus
							.equalsIgnoreCase("Successful")) {
						// Example: a successful purchase while the activity is in the background
						// and not focused posts a "Success" notification and finishes the
						// activity; in any other case an in-app dialog shows the message.
						if (!isInForeground() && !focused) {

							DialogHelper
									.notifyMessage(this, "Success", msg);
							this.finish();
						} else
							DialogHelper.showErrorDialog(this,
									msg);
					}

					else {
						// A non-successful status with RESULT_OK follows the same split: a
						// notification in the background when not focused, otherwise an alert.
						if (!isInForeground() && !focused) {
							DialogHelper.notifyMessage(this, "Error",
									msg);
						} else
							DialogHelper.showAlert(this, msg);
					}

					break;

				case Activity.RESULT_CANCELED:
					if (!isInForeground() && !focused) {
						DialogHelper.notifyMessage(this, "Error", msg);
					} else
						DialogHelper.showAlert(this, msg);
					break;
				}
			} else {
				if (registrationStatus
						.equalsIgnoreCase("Successful")) {

				}
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the preview and keeps the user on this screen, leaving only when no
		// preview is shown.
		if (thumbnailView.isShown()) {
			setRequestedOrientation(getResources().getConfiguration().orientation);
			thumbnailView.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * One entry in the row dialog: targetClass is null for actions handled in place and set for
	 * those that open another screen, and position is the tapped row index.
	 */
	static final class CardAction {
		String title;
		BusinessCard card;
		Class<?> targetClass;
		int position;
		int iconRes;

		public CardAction(final String title, final BusinessCard card,
				final Class<?> targetClass, final int position,
				final int iconRes) {
			this.title = title;
			this.card = card;
			this.targetClass = targetClass;
			this.position = position;
			this.iconRes = iconRes;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes the header whenever the activity becomes visible, for example after returning
		// from the purchase screen.
		getTopProgressBar();
	}

	// Shows the balance and expiry date of the current login's card bundle
	private void getTopProgressBar() {

		// With no bundle both header texts stay unchanged; with no expiry date only the balance is
		// updated.
		BusinessCardBundle bundle = BusinessCardBundleUtil
				.findBundleForLogin(ApplicationStateData.getInstance()
						.getLogin());

		if (bundle != null) {
			balanceText.setText("Balance: " + bundle.getBalance());

			if (bundle.getExpiryDate() != null) {
				expiryText.setText("Expiry: " + bundle.getExpiryDate());

			}

		}

	}

	@Override
	public final void onRefreshComplete() {
		appState.setPageIndex(EntityType.BUSINESS_CARD.getId());
		appState.setLastResultCount(EntityType.BUSINESS_CARD.getId());

		// Reloads every card for login2 and installs a new adapter, so later notifyDataSetChanged
		// calls go to this adapter and this list.
		businessCards = ApplicationStateData.getInstance()
				.getDbAdapter().getBusinessCards(login2);
		cardAdapter = new BusinessCardAdapter(this,
				R.layout.business_card_list_item, businessCards);
		getListView().setAdapter(cardAdapter);
	}
}
