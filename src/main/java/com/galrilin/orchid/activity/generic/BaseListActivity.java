/*
 * A generic list screen that keeps its items in one in-memory list, which the adapter wraps, and
 * fills it page by page through the subclass's fetchPage. initialize builds the letter overlay,
 * restores the page count, reattaches a running sync task and wires the filter drawer. onReady
 * then either shows a sync in progress or calls refreshList, starting a sync when nothing is
 * listed and one is required. While scrolling, onScroll shows the first letter of the top item's
 * key and, on reaching the bottom going down, appends the next page. Sync state lives in appState
 * under getListKey(): a one-time flag marks a running sync and a stored list carries items across
 * it.
 */
package com.galrilin.orchid.activity.generic;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.galrilin.orchid.effects.AnimationFactory;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.ViewHolder;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.task.BaseTask;
import com.galrilin.orchid.task.NetworkTask;
import com.galrilin.orchid.task.PagedTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.ConnectivityChecker;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.FocusHelper;
import com.talbemex.activity.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class BaseListActivity<T extends Comparable<T>> extends MasterListActivity implements AbsListView.OnScrollListener {
	/**
	 * fetchFilterValues loads values remotely and may throw; getFilterValues returns the values
	 * for one filter index.
	 */
	protected interface FilterValueSource {
		List<? extends TextProvider> getFilterValues(int valueType);
		void fetchFilterValues() throws ServiceException, ConnectionException;
	}
	
	/**
	 * Holds the group and arrow views only weakly, so the task does not keep them reachable;
	 * onDelivered does nothing if either has been collected or the activity is gone.
	 */
	static final class LoadFilterOptionsTask<T extends Comparable<T>> extends NetworkTask<BaseListActivity<T>> {
		private WeakReference<ViewGroup> groupRef;
		private WeakReference<ImageView> viewRef;
		private FilterValueSource callback;
		private int index;
		private List<? extends TextProvider> filterOptions;
		
		public LoadFilterOptionsTask(BaseListActivity<T> context, ViewGroup group, ImageView view, int index, FilterValueSource callback) {
			super(context, false, "Loading filter options ...");
			
			this.groupRef = new WeakReference<ViewGroup>(group);
			this.viewRef = new WeakReference<ImageView>(view);
			this.callback = callback;
			this.index = index;
		}

		@Override
		protected void onBeforeExecute() {}

		@Override
		protected TaskResult runInBackground(Map<String, Object> args) {
			BaseListActivity<T> activity = getContext();
			// The result is always a success; fetch errors are logged here and never rethrown.
			TaskResult result = new TaskResult(true);
			
			if (activity != null) {
				try {
					callback.fetchFilterValues();
				} catch (ConnectionException e) {
					AppLog.warningWithError(getClass().toString(), "Error loading filter values from server", e);
				} catch (ServiceException e) {
					AppLog.warningWithError(getClass().toString(), "Error loading filter values from server", e);
					// After a ServiceException, whatever values the callback already holds for
					// this index are kept for delivery.
					filterOptions = callback.getFilterValues(index);
				}
			}
			
			return result;
		}

		@Override
		protected void onDelivered(TaskResult result) {
			BaseListActivity<T> activity = getContext();
			
			if (activity != null && groupRef.get() != null && viewRef.get() != null) {
				if (filterOptions != null) {
					activity.loadFilterGroup(groupRef.get(), viewRef.get(), index, filterOptions);
				} else {
					activity.loadFilterGroup(groupRef.get(), viewRef.get(), index);
				}
			}
		}
	}
	
	private WindowManager windowManager;
	private TextView positionIndicator;
	/**
	 * Tracks whether the overlay is visible, so visibility is only changed when it flips.
	 */
	private boolean positionShown;
	/**
	 * Gates the letter overlay in onScroll: set by the posted overlay setup and by onReady,
	 * cleared in onPaused and onDestroy.
	 */
	private boolean scrollReady;

	/**
	 * The adapter is built over this same list object, so it must only be changed in place (clear,
	 * addAll, sort) for the adapter to see the changes after a notify.
	 */
	private List<T> items = new ArrayList<T>();
	private ArrayAdapter<T> adapter;
	private LinearLayout footerLayout;
	private HidePositionRunnable hidePositionRunnable = new HidePositionRunnable();
	private Handler handler = new Handler();
	/**
	 * Zero means no letter has been shown yet, so the first letter always updates the text.
	 */
	private char lastLetter = 0;

	public BaseListActivity(boolean z) {
		super(z);
	}

	private ProgressBar getTopProgressBar() {
		return (ProgressBar) findViewById(R.id.topBarProgress);
	}
	private void showProgress() {
		ProgressBar bar = getTopProgressBar();
		
		if (bar != null) {
			bar.setVisibility(View.VISIBLE);
		}
	}
	private void hideProgress() {
		ProgressBar bar = getTopProgressBar();
		
		if (bar != null) {
			bar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Number of pages loaded so far, counting from 1; it is saved with the instance state, and
	 * loadPages reloads pages 1 to this value.
	 */
	protected int currentPage = 1;
	protected Map<String, List<String>> filterParams;
	
	protected Login login;
	/**
	 * Minus one means no earlier scroll event, so the first onScroll counts as neither up nor
	 * down.
	 */
	protected int lastFirstVisible = -1;
	private void removeFooter() {
		// Removes the footer only when the list has one attached.
		if (getListView().getFooterViewsCount() > 0) {
			getListView().removeFooterView(footerLayout);
		}
	}
	
	/**
	 * The group's tag holds the ViewHolder for its checkbox panel. A visible panel slides out and
	 * the arrow turns down when the animation ends; a hidden panel slides in, and the arrow turns
	 * up and the panel takes focus when the animation starts.
	 */
	private void toggleGroup(ViewGroup group, final View arrow) {
		final ViewHolder tag = (ViewHolder) group.getTag();
		
		if (tag != null) {
			if (tag.getV().isShown()) {
				Animation out = AnimationFactory.slideOutToTop();
				AnimationFactory.animateAndHide(tag.getV(), out, new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {}
					
					public void onAnimationRepeat(Animation animation) {}
					
					public void onAnimationEnd(Animation animation) {
						arrow.setBackgroundResource(R.drawable.f_down_arrow);
					}
				});
			} else {
				Animation in = AnimationFactory.slideInFromTop();
				AnimationFactory.animateAndShow(tag.getV(), in, new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
						arrow.setBackgroundResource(R.drawable.f_up_arrow);
						FocusHelper.requestFocusView(tag.getV());
					}
					
					public void onAnimationRepeat(Animation animation) {}
					
					public void onAnimationEnd(Animation animation) {
					}
				});
			}
		}
	}
	
	private void loadFilterGroup(ViewGroup group, ImageView view, int index, FilterValueSource resetCallback, List<? extends TextProvider> options) {
		ViewHolder holder = (ViewHolder) group.getTag();
		
		// The condition holds whenever the group already has a holder, so a group built once is
		// only shown or hidden on later calls.
		if ((holder != null && holder.getV().isShown()) || (holder != null)) {
			toggleGroup(group, view);
		} else {
			if (options == null) {
				options = getFilterOptions(index);
			}
			
			// With a callback and no options, the values are fetched in the background, and the
			// task calls back into an overload without a callback.
			if (resetCallback != null && (options == null || options.size() == 0)) {
				LoadFilterOptionsTask<T> task = new LoadFilterOptionsTask<T>(this, group, view, index, resetCallback);
				task.start();
			} else {
				if (options != null) {
					// The holder is stored as the group's tag, which is what makes the next call
					// only toggle.
					holder = createViewHolder(this.activity, options);
					
					if (holder != null) {
						group.addView(holder.getV());
						group.setTag(holder);
					}
				}
				
				holder = (ViewHolder) group.getTag();
				
				if (holder != null) {
					// Hiding the panel first lets toggleGroup see it as not shown, so it slides
					// in.
					holder.getV().setVisibility(View.GONE);
				}
				
				toggleGroup(group, view);
			}
		}
	}

	// Builds a list of checkboxes, one for each filter option.
	private static ViewHolder createViewHolder(Context context, List<? extends TextProvider> options) {
		// Returns null on null input or a failed inflate; the caller then adds nothing to the
		// group.
		if (context == null || options == null) {
			return null;
		}
		
		ViewHolder holder = new ViewHolder();
		List<CheckBox> checkBoxes = new ArrayList<CheckBox>();
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.multiselect_spinner, null);
		
		if (view == null) {
			return null;
		}
		
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.statusChecks);
		for (TextProvider option : options) {
			LayoutInflater inflater = LayoutInflater.from(context);
			if (inflater != null) {
				CheckBox box = (CheckBox) inflater.inflate(R.layout.checkbox_layout, null);
				box.setText(option.getText());
				// The option itself is kept as the checkbox tag, so a checked box can be mapped
				// back to its option.
				box.setTag(option);
				layout.addView(box);
				checkBoxes.add(box);
			}
		}
		holder.setV(view);
		holder.setList(checkBoxes);
		
		return holder;
	}
	
	protected final void finishLoad() {
		endLoading(true);
	}
	
	protected boolean isSyncRequired() {
		return ApplicationStateData.getInstance().getDbAdapter().isAutoStartSyncEnabled(login);
	}
	
	protected boolean hasMorePages() {
		// True when getRecordCount exceeds getTotalCount for the login; for example, 120 against
		// 100 gives true.
		return getRecordCount(login) > getTotalCount(login);
	}
	
	protected boolean hasCachedData() {
		return ApplicationStateData.getInstance().getDbAdapter().hasSynced(login, getListKey());
	}
	
	protected boolean shouldClearCache() {
		return false;
	}
	
	protected abstract boolean isSyncEnabled();
	protected abstract String getListKey();
	protected abstract int getTotalCount(Login login);
	protected abstract ArrayAdapter<T> createAdapter(List<T> items);
	protected abstract String getItemKey(T t);
	protected List<? extends TextProvider> getFilterOptions(int index) { return new ArrayList<TextProvider>();  }
	
	protected abstract List<T> fetchPage(int page, boolean cached, Map<String, List<String>> filterParams);
	
	protected abstract Map<String, List<String>> recycleViews(View parent);
	
	@Override
	public final void initialize(Bundle savedState) {
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		
		positionIndicator = (TextView) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_position, null);
		positionIndicator.setVisibility(View.INVISIBLE);
		
		// The posted runnable runs after initialize returns, on the thread whose handler was
		// created with the activity; only then is the overlay added as a non-focusable,
		// non-touchable window.
		handler.post(new Runnable() {
			@Override
			public void run() {
				scrollReady = true;
								
				// Overlay showing the first letter of the visible item while scrolling
				WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, 
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
				
				windowManager.addView(positionIndicator, params);
			}
		});
		
		if (savedState != null) {
			// Restoring the page count makes the next loadPages reload as many pages as were
			// loaded before.
			currentPage = savedState.getInt("listViewPage");
		}
		
		// A sync task kept in appState under the list key is pointed at this new activity
		// instance, so its callbacks reach the live screen.
		if (isSyncEnabled()) {
			BaseTask<?> provider = appState.getDialogProvider(getListKey());
			
			if (provider != null) {
				provider.setContext(this);
			}
		}

		onInitialize(savedState);
		
		final SlidingDrawer drawer = (SlidingDrawer) findViewById(R.id.filterSlidingDrawer);
		if(drawer != null) {
			LinearLayout linearLayoutFilter = (LinearLayout) drawer.findViewById(R.id.filterLayout);
			addFilterLayout(linearLayoutFilter);
			Button applyButton = (Button) drawer.findViewById(R.id.applySortBtn);
			if(applyButton != null) {
				applyButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Filtering runs only when getReminderInterval() returns 1; any other
						// value opens license activation instead.
						if(appState.getReminderInterval() == 1) {
							// The new filter values are read from the drawer before
							// refreshList(true) forces a reload of all loaded pages with them.
							filterParams = recycleViews(findViewById(R.id.filterSlidingDrawer));
							refreshList(true);
							adapter.notifyDataSetChanged();
							drawer.animateToggle();
						} else {
							launchLicenseActivation();
						}
					}
				});
			}
		}

		ensureAdapter();
		getListView().setOnScrollListener(this);
		getListView().setFastScrollEnabled(true);
	}
	
	protected abstract void addFilterLayout(ViewGroup parent);

	private void hidePositionIndicator() {
		if (positionShown) {
			positionShown = false;
			
			positionIndicator.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * One shared instance is reused, so removeCallbacks in onScroll can cancel a pending hide
	 * before posting a new one.
	 */
	private final class HidePositionRunnable implements Runnable {
		public void run() {
			hidePositionIndicator();
		}
	}
	
	@Override
	protected final void onPaused() {
		hidePositionIndicator();
		
		scrollReady = false;
		hideProgress();
	}
	
	protected boolean shouldShowFooter() {
		return false;
	}
	
	protected boolean hasCompletedSync() {
		return false;
	}
	
	protected boolean requiresSync() {
		return false;
	}
	
	protected boolean isLoadable() {
		return true;
	}
	
	protected boolean showsRefreshHint() {
		return false;
	}
	
	public void onInitialize(Bundle savedState) {}
	
	protected final void loadFilterGroup(ViewGroup group, ImageView view, int index) {
		loadFilterGroup(group, view, index, null, null);
	}
	
	protected final void loadFilterGroup(ViewGroup group, ImageView view, int index, FilterValueSource resetCallback) {
		loadFilterGroup(group, view, index, resetCallback, null);
	}
	
	protected final void loadFilterGroup(ViewGroup group, ImageView view, int index, List<? extends TextProvider> options) {
		loadFilterGroup(group, view, index, null, options);
	}
	
	protected final void addItems(List<T> list) {
		if (list != null) {
			this.items.addAll(list);
		}
	}
	
	protected final void replaceItems(List<T> list) {
		// Skipped when the argument is the list itself, since clearing first would also empty the
		// source.
		if (list != this.items) {
			clearItems();
			addItems(list);
		}
	}
	
	/**
	 * replaceItems calls clearItems, which resets currentPage to 1, so the page count is saved and
	 * restored around it. With currentPage 3, page 1 replaces the items and pages 2 and 3 are
	 * appended.
	 */
	protected final void loadPages(boolean cached) {
		AppLog.info(getClass().toString(), "Loading page 1");
		
		int lastPage = currentPage;
		replaceItems(fetchPage(1, cached, filterParams));
		currentPage = lastPage;
		
		if (currentPage > 1) {
			AppLog.info(getClass().toString(), "Loading all pages from 2 to " + currentPage);
			
			for (int page = 2; page <= currentPage; page++) {
				addItems(fetchPage(page, cached, filterParams));
			}
		}
	}
	
	protected final int getItemCount() {
		return this.items.size();
	}
	
	public final List<T> getItems() {
		return items;
	}
	
	protected abstract int getRecordCount(Login login);
	
	protected abstract String getPluralName();
	
	/**
	 * Uses the natural order of T, then sets the adapter on the list again and redraws.
	 */
	protected void sortItems() {
		Collections.sort(items);
		
		applyAdapter();
		notifyAdapter();
	}
	@Override
	public void onBackPressed() {
		SlidingDrawer drawer = (SlidingDrawer) findViewById(R.id.filterSlidingDrawer);
		if(drawer != null && drawer.isOpened()){
			drawer.animateClose();
		}else{
			super.onBackPressed();
		}
	}
	protected final void applyAdapter() {
		setListAdapter(adapter);
	}
	protected final void clearItems() {
		if (this.items == null) {
			this.items = new ArrayList<T>();
		}
		
		this.items.clear();
		// A cleared list starts paging again from page 1.
		this.currentPage = 1;
	}
	
	/**
	 * The list is marked as synced and the current items are stored under the list key, so the
	 * sync task and onReady can read them while syncing.
	 */
	protected final void saveItemsToCache() {
		ApplicationStateData.getInstance().getDbAdapter().setHasSynced(this.login, getListKey());
		showProgress();
		
		appState.putList(getListKey(), getItems());
	}
	
	protected final void clearCache() {
		appState.setFlagFalse(getListKey());
	}

	/**
	 * Drops the snapshot that saveItemsToCache stored under the list key; the info text is
	 * refreshed only when cached is true.
	 */
	protected final void endLoading(boolean cached) {
		sortItems();

		hideProgress();
		appState.removeList(getListKey());
		
		if(cached) {
			updateInfoText();
		}
	}
	
	protected final void startSync(boolean cancelled) {
		// Checks the app's limit on parallel syncs first, then network access; either failure
		// shows a message, passing cancelled as its finish flag, and no task is created.
		if (this.appState.canStartProcess()) {
			if(ConnectivityChecker.getInstance().isNetworkAvailable(this)){
				hideInfoText();
				saveItemsToCache();
				createSyncTask(cancelled).start();
			} else {
				DialogHelper.showMessageWithFinish(this, "Error", "No Network Available. Please Try Later.",cancelled);
			}
		} else {
			DialogHelper.showMessageWithFinish(this, "Error", "The limit for maximum allowed syncs at a time, is reached. Please try again later.",cancelled);
		}
	}
	
	protected boolean supportsPaging() {
		return true;
	}
	
	/**
	 * Creates the adapter only once, over the shared item list; each call still asks it to redraw.
	 */
	protected final ArrayAdapter<T> ensureAdapter() {
		if (this.adapter == null) {
			this.adapter = createAdapter(items);
			
			setListAdapter(adapter);
		}
		
		adapter.notifyDataSetChanged();
		
		return this.adapter;
	}
	
	@Override
	public final void onReady() {
		scrollReady = true;
		
		// A sync is still running, for example after the activity was recreated. The running task
		// is reattached, and the list is filled either by reloading pages (when getEditMade() is
		// true) or from the snapshot saved by saveItemsToCache.
		if (this.isSyncEnabled() && isSyncInProgress()) {
			showProgress();
			
            BaseTask<?> provider = appState.getDialogProvider(getListKey());
            
            if (provider != null) {
            	provider.setContext(this);
            }
			
			boolean syncInProgress = getEditMade();
            if(syncInProgress){
                loadPages(false);

            }else{
                replaceItems(appState.getList(getListKey()));
			}
            notifyAdapter();
		} else {
			// refreshList returns false when no items were found; only then, with sync enabled and
			// required, does a sync start.
			if (!refreshList(false) && this.isSyncEnabled() && this.isSyncRequired()) {
				hideInfoText();
				
				startSync(true);
			}
		}
		notifyAdapter();

		onRefreshComplete();
	}

	public void onRefreshComplete() { }
	
	protected final boolean refreshList(boolean cached) {
		boolean result = true;
		ensureAdapter();
		
		if (isLoadable()) {
			// Pages load only when the list is empty, an edit was made, or the caller forces it;
			// the load always passes cached as true to fetchPage.
			if (this.getItemCount() == 0 || this.getEditMade() || cached) {
				this.loadPages(true);
			}

			this.updateInfoText();
			notifyAdapter(); 	
		}
		if(getItemCount() <= 0)
			result = false;
		 

		return result;
	}

	protected void notifyAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	protected final boolean isSyncInProgress() {
		// The one-time flag under the list key marks a running sync; clearCache sets it to false.
		return this.appState.isOneTimeFlagSet(getListKey());
	}
	
	protected final void updateInfoText() {
		boolean syncInProgress = isSyncInProgress();
		boolean isIncomplete = this.hasMorePages() || !this.hasCachedData();
		// The refresh hint applies only to a loadable, empty list that does not need a sync.
		boolean showsRefreshHint = showsRefreshHint() && getItemCount() == 0 && isLoadable() && !isSyncRequired();
		
		
		String message = "";
		if (getItemCount() > 0) {
			if (this.requiresSync() && !this.hasCompletedSync()) {
				if (syncInProgress) {
					message = "Sync is in Progress. The result may be incomplete";
				} else if(isIncomplete) {
					message = "A complete sync has not been performed. The result may be incomplete";
				}
			}
		} else {
			if (syncInProgress) {
				message = "No result found. Sync is in progress. The result may be incomplete.";
			} else if (showsRefreshHint) {
				message = getEmptyMessage() + "If you want to sync your list please press refresh from menu";
			} else if (isLoadable() && !requiresSync()) {
				message = getEmptyMessage();
			} else if (!requiresSync()) {
                message = getEmptyMessage();
            } else if (requiresSync() && isIncomplete && !this.hasCompletedSync()) {
				message = "A complete sync has not been performed. The result may be incomplete";
            } else {
				message = "No result found.";
            }
		}

		TextView textView = (TextView) this.findViewById(R.id.infoTextView);
		textView.setVisibility(message.length() > 0 ? View.VISIBLE : View.GONE);
		textView.setText(message);
		ensureAdapter();
		// The footer shows while a required sync is incomplete and there is a message or a sync is
		// running, with the refresh hint, or when data is incomplete and the subclass asks for it.
		if ((this.requiresSync() && !this.hasCompletedSync() && (message.length() > 0 || syncInProgress)) || showsRefreshHint || (isIncomplete && this.shouldShowFooter())) {
			// The footer layout is inflated once and reused; it is attached only when the list has
			// no footer yet.
			if (footerLayout == null) {
				footerLayout = new LinearLayout(this);

				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

				inflater.inflate(R.layout.list_footer, footerLayout, true);
			}

			if (getListView().getFooterViewsCount() <= 0) {
				getListView().addFooterView(footerLayout);
			}
			ensureAdapter();
			applyAdapter();
		} else {
			removeFooter();
		}
	}

	protected String getEmptyMessage() {
		// Builds the empty text from the subclass's plural name, for example "No Inventory Items
		// found.".
		StringBuilder sb = new StringBuilder();
		
		sb.append("No ");
		sb.append(getPluralName());
		sb.append(" found.");
		
		return sb.toString();
	}

	protected final void hideInfoText() {
		TextView textView = (TextView) findViewById(R.id.infoTextView);
		textView.setVisibility(View.GONE);
		textView.setText("");
		removeFooter();
	}
	
	protected PagedTask<?> createSyncTask(boolean cancelled) {
		return null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Removes the overlay window that initialize added to the window manager.
		if (windowManager != null && positionIndicator != null) {
			windowManager.removeView(positionIndicator);
		}

		scrollReady = false;
		
		if (shouldClearCache()) {
			clearCache();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt("listViewPage", currentPage);
	}
	
	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalitems) {
		// Direction compares the first visible row with the previous event's; for example, row 4
		// before and row 6 now counts as down.
		boolean shown = (visibleItemCount > 0);
		boolean last = firstVisibleItem + visibleItemCount >= totalitems;
		boolean down = lastFirstVisible >= 0 && lastFirstVisible < firstVisibleItem;
		boolean up = lastFirstVisible >= 0 && lastFirstVisible > firstVisibleItem;

		// Save the current first visible item index before updating, so that
		// up/down works correctly.
		lastFirstVisible = firstVisibleItem;
		
		// The letter overlay updates only on real movement, when scrolling is ready, no sync is
		// running and the list has items.
		if ((down || up) && this.scrollReady && !this.isSyncInProgress() && this.getItemCount() > 0) {
			if (this.items.size() > firstVisibleItem) {
				String key = getItemKey(this.items.get(firstVisibleItem));
				
				if (key != null && key.length() > 0) {
					// Only a non-empty key is read, since charAt(0) needs at least one
					// character.
					char letter = Character.toUpperCase(key.charAt(0));
					
					if (!positionShown) {
						positionShown = true;

						positionIndicator.setVisibility(View.VISIBLE);
					}
					
					if (letter != this.lastLetter) {
						this.positionIndicator.setText(Character.valueOf(letter).toString());
					}
					
					handler.removeCallbacks(hidePositionRunnable);
					// Hiding is pushed back on every update, so the overlay disappears one second
					// after the last scroll event that changed it.
					handler.postDelayed(hidePositionRunnable, 1000);

					lastLetter = letter;
				}
			}
		}
		
		if (supportsPaging()) {
			if (down || last) {
				// The next page is fetched only when scrolling down with rows visible and the
				// bottom reached, and only while the total count exceeds the rows shown.
				if (shown && down && last) {
					if (getTotalCount(login) > totalitems) {
						List<T> page = fetchPage(currentPage + 1, !this.isSyncInProgress(), filterParams);
						
						// fetchPage must return a list here, never null; currentPage advances only
						// when the page brought items, so an empty page is asked for again on the
						// next scroll to the bottom.
						if (page.size() > 0) {
							currentPage++;
							this.addItems(page);
							notifyAdapter();
						}
					}
				}
			}
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {}
}
