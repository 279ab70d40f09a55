/*
 * Builds a row of module buttons inside a screen's navigationBar container and routes taps to
 * module screens. buildNavigation creates one Button per EntityType the first time it sees an
 * empty container and tags each button with its type. It then selects the button whose type id
 * equals the page index held in ApplicationStateData. A tap goes through openModule, which either
 * sends the user to licence activation or records the new page index and result count in shared
 * state before bringing the module's screen forward.
 */
package com.galrilin.orchid.utilities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.entity.EntityType;
import com.talbemex.activity.BusinessCardsActivity;
import com.talbemex.activity.CalendarMonthViewActivity;
import com.talbemex.activity.CustomerListActivity;
import com.talbemex.activity.LeadListActivity;
import com.talbemex.activity.LicenseActivationActivity;
import com.talbemex.activity.LocalCaseListActivity;
import com.talbemex.activity.LocalContactListActivity;
import com.talbemex.activity.LocalInventoryItemListActivity;
import com.talbemex.activity.LocalOpportunityListActivity;
import com.talbemex.activity.LocalQuoteListActivity;
import com.talbemex.activity.MyTimeTrackListActivity;
import com.talbemex.activity.PreferenceActivity;
import com.talbemex.activity.ProspectListActivity;
import com.talbemex.activity.R;

/**
 * Module navigation bar. A screen shows it when its layout holds the navigationBar container:
 * one button per module in EntityType order, the current page index highlighted, each button
 * opening the screen the dashboard opens for that module (inventory: its local item list).
 */
public final class NavigationBar {

	/**
	 * Switch read by PurchaseResponseProcessor for "android.test" purchases.
	 */
	public static boolean navigationEnabled = false;

	private NavigationBar() {
	}

	/**
	 * Fills the navigation container of the activity, if its layout has one, and highlights the
	 * module of the current page index. Safe to call more than once: the buttons are made once and
	 * later calls only update the highlight.
	 */
	public static void buildNavigation(final Activity activity) {
		final ViewGroup bar = (ViewGroup) activity.findViewById(R.id.navigationBar);
		if (bar == null) {
			return;
		}

		// An empty container is the only signal that buttons are missing, so a layout that already
		// puts other children in the container gets no module buttons.
		if (bar.getChildCount() == 0) {
			for (final EntityType type : EntityType.values()) {
				final Button button = new Button(activity);
				button.setText(type.getLabel());
				// The highlight loop below matches on this tag, and it leaves children without an
				// EntityType tag untouched.
				button.setTag(type);
				button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						openModule(activity, type);
					}
				});
				bar.addView(button);
			}
		}

		final int pageIndex = ApplicationStateData.getInstance().getPageIndex();
		for (int i = 0; i < bar.getChildCount(); i++) {
			final View child = bar.getChildAt(i);
			if (child.getTag() instanceof EntityType) {
				// Every tagged button is set explicitly, selected or not, so a highlight left over
				// from an earlier call is cleared. Exactly the buttons whose id equals the page
				// index end up selected.
				child.setSelected(((EntityType) child.getTag()).getId() == pageIndex);
			}
		}
	}

	/**
	 * Opens the list screen of a module, with the same licence gate and state as the dashboard
	 * tiles.
	 */
	private static void openModule(final Activity activity, final EntityType type) {
		final ApplicationStateData appState = ApplicationStateData.getInstance();

		// Calendar and time tracking open only with a licence, as on the dashboard.
		if ((type == EntityType.CALENDAR || type == EntityType.TIME_TRACK) && appState.getReminderInterval() != 1) {
			ApplicationStateUtility.launchActivity(activity, LicenseActivationActivity.class);
			return;
		}

		final Class<?> target = getModuleActivity(type);
		AppLog.debug("NavigationBar", "Opening module " + type.getLabel());
		// The page index set here is what buildNavigation reads on the target screen to choose
		// which button to highlight.
		appState.setPageIndex(type.getId());
		// The preferences screen keeps the fixed value the dashboard menu sets for it.
		appState.setLastResultCount(type == EntityType.MORE ? 1000 : type.getId());
		// The state writes above come first, so the screen brought forward already sees the new
		// page index and result count.
		ApplicationStateUtility.bringToFront(activity, target);
	}

	/**
	 * Maps each module to its list screen. Contacts, cases, opportunities, quotes and inventory go
	 * to their local list screens.
	 */
	private static Class<?> getModuleActivity(final EntityType type) {
		switch (type) {
		case CUSTOMERS:
			return CustomerListActivity.class;
		case PROSPECTS:
			return ProspectListActivity.class;
		case LEADS:
			return LeadListActivity.class;
		case CONTACTS:
			return LocalContactListActivity.class;
		case CASES:
			return LocalCaseListActivity.class;
		case OPPORTUNITIES:
			return LocalOpportunityListActivity.class;
		case QUOTES:
			return LocalQuoteListActivity.class;
		case CALENDAR:
			return CalendarMonthViewActivity.class;
		case BUSINESS_CARD:
			return BusinessCardsActivity.class;
		case TIME_TRACK:
			return MyTimeTrackListActivity.class;
		case MORE:
			return PreferenceActivity.class;
		case INVENTORY:
			return LocalInventoryItemListActivity.class;
		// Reached only by an EntityType value that has no case above.
		default:
			return null;
		}
	}
}
