/*
 * Base activity for a record detail screen that shows, edits and saves the record's custom fields.
 * On each session resume a background task polls the app state's "custom_fields" flag every 100 ms
 * and shows a loading panel while it is set. When polling ends, the task's success callback builds
 * the field views into the custom field container, wires the Edit/Cancel and Save buttons, and
 * then shows either the fields or a locked panel, depending on the reminder interval. Date and
 * time picker callbacks write formatted values into the matching edit view. Saving needs network,
 * the subclass's validateFields, and the changed values from collectChangedFieldData to pass
 * CustomFieldUtils validation before the subclass's save task starts.
 */
package com.galrilin.orchid.activity.generic;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrilin.orchid.beans.CustomField;
import com.galrilin.orchid.beans.CustomFieldData;
import com.galrilin.orchid.task.BaseTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.ConnectivityChecker;
import com.galrilin.orchid.utilities.CustomFieldUi;
import com.galrilin.orchid.utilities.CustomFieldUtils;
import com.galrilin.orchid.utilities.DateUtils;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.TextHelper;
import com.galrilin.orchid.utilities.tracking.AnalyticsTracker;
import com.talbemex.activity.R;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the record id, stored field data, edit permission, validation, section title
 * and save task. beforeLoad and afterInitialize are optional hooks that do nothing unless
 * overridden.
 */
public abstract class MasterDetailActivity extends MasterActivity implements Resumable {
	
	/**
	 * Lets anonymous listeners pass the activity to dialogs and checks, since inside a listener
	 * "this" is the listener.
	 */
	private MasterActivity self = this;
	/**
	 * Locked panel inflated into the custom field container; tapping it calls
	 * openLicenseActivation.
	 */
	private WeakReference<LinearLayout> lockedLayoutRef = null;
	/**
	 * Loading panel inflated once by showLoadingLayout and hidden again when the load task
	 * succeeds.
	 */
	private WeakReference<RelativeLayout> loadingLayoutRef = null;
	/**
	 * Set when the field views are built and kept across recreation; saveCustomFields refuses to
	 * save until it is true.
	 */
	private boolean customFieldsInitialized = false; // Are custom fields ready?
    /**
     * True only when the last build produced at least one field; the locked/unlocked display pass
     * and collectChangedFieldData both require it.
     */
    private boolean hasCustomFieldsShown = false; // Has custom fields view being created before or not?
    /**
     * Field-to-holder map that stays null until the first build; the edit toggle,
     * setCustomFieldText, populateFieldViews and collectChangedFieldData all read it.
     */
    Map<CustomField, CustomFieldUi.FieldViewHolder> customFieldViews;
    
	public MasterDetailActivity() {
		super(false);
	}

	/**
	 * Runs on every session resume, before the load task is created.
	 */
	public void beforeLoad() {
	}

	/**
	 * Runs from onSessionReady after any saved state has been restored.
	 */
	public void afterInitialize(Bundle savedInstanceState) {
	}

	@Override
	public final void onSessionResumed() {
		// beforeLoad runs before the task starts, so subclass setup is finished before
		// onBeforeExecute may show the loading panel.
		beforeLoad();
		new CustomFieldsLoadTask(this).start();
	}

	/**
	 * Declared static, so it holds no implicit reference to the activity; it reaches the activity
	 * only through getContext, and every callback checks that for null.
	 */
	private static final class CustomFieldsLoadTask extends BaseTask<MasterDetailActivity> {
		/**
		 * Written by onBeforeExecute on the caller's side and by the polling loop in doTask.
		 */
		boolean stillLoading = false;
		public CustomFieldsLoadTask(MasterDetailActivity activity) {
			super(activity, false, false, false);
		}

		@Override
		protected final TaskResult doTask(Map<String, Object> params) {
			final MasterDetailActivity activity = getContext();
			
			if(activity != null) {
				// wait until the custom fields have finished loading
				do {
	                 stillLoading = activity.appState.getFlag("custom_fields");
		             try {
		                  Thread.sleep(100);
		            } catch (InterruptedException ign) {}
				} while(stillLoading);
			}
			
			// An empty result; onSuccess reads nothing from it.
			return new TaskResult();
	      }

		@Override
		protected final void onBeforeExecute() {
			 final MasterDetailActivity activity = getContext();

			if (activity != null) {
	              // When the flag is already clear, no loading panel is shown and the fields
	              // appear only after onSuccess.
	              stillLoading = activity.appState.getFlag("custom_fields");
	              if(stillLoading) {
	                  activity.showLoadingLayout();
	              }
	         }
          }
		
		@Override
		protected final void onSuccess(TaskResult result) {
			final MasterDetailActivity activity = getContext();
			if (activity != null) {
		         
				// Hides the loading panel if showLoadingLayout ever created one.
				if (activity.loadingLayoutRef != null && activity.loadingLayoutRef.get() != null) {
					((RelativeLayout)activity.loadingLayoutRef.get()).setVisibility(View.GONE);
				}
				// Only view building depends on this check; the locked/unlocked display pass
				// further down runs either way.
				if(activity.hasCustomFields()) {
		        	  
		        	  boolean doIt = false;
		        	  // Views are rebuilt on the first success, when this instance has no field
		        	  // views yet, or when CustomFieldUi reports the record needs a refresh;
		        	  // otherwise the existing views and listeners are kept.
		        	  if(!activity.customFieldsInitialized || activity.customFieldViews == null) {
		        		  doIt = true;
		        	  } else {
		        		  if(CustomFieldUi.getInstance().needsRefresh(activity.getRecordId())) {
		        			  doIt = true;
		        		  }
		        	  }
		        	  
		        	  if(doIt) {
			        	  // Set before the container lookup, so if the container is missing the
			        	  // flag is true but customFieldViews stays null, and saveCustomFields
			        	  // still treats the fields as loading because it checks both.
			        	  activity.customFieldsInitialized = true;

			        	  // The click listeners are replaced on each rebuild, so only one save
			        	  // handler and one edit handler are ever attached.
			        	  TextView saveButton = (TextView) activity.findViewById(R.id.saveCustomFieldInfoBox);
					       saveButton.setOnClickListener(new View.OnClickListener() {
					    	   
		                          @Override
		                          public final void onClick(View view) {
		                                     activity.saveCustomFields();
		                          }
					       });
					       
				            final TextView editView = (TextView) activity.findViewById(R.id.editCustomFieldInfoBox);
			
				            editView.setOnClickListener(new View.OnClickListener() {
			
				                       @Override
				                       public final void onClick(View view) {
			
					                           // beginEdit must succeed (network available) for
					                           // both directions, so even Cancel does nothing while
					                           // offline.
					                           if (activity.beginEdit()) {
							                        // The current mode is read from the button label:
							                        // any label other than "edit" (ignoring case), in
							                        // practice "Cancel", means editing is in progress,
							                        // so this branch leaves edit mode.
							                        if (!(editView.getText().toString()).equalsIgnoreCase("edit")) {
								                          // restore all read mode
							                               for(CustomField field : activity.customFieldViews.keySet()) {
								
								                              // Only fields that are both editable and viewable
								                              // switch modes; other fields keep their read view
								                              // throughout.
								                              if (field.isEditable() && field.isViewable()) {
									
									                             CustomFieldUi.FieldViewHolder holder = activity.customFieldViews.get(field);
								
									                             holder.getEditView().setVisibility(View.GONE);
                                                                 holder.getEditLayout().setVisibility(View.GONE);
                                                                 holder.getMandatoryView().setVisibility(View.GONE);
                                                                 holder.getValueView().setVisibility(View.VISIBLE);
								                             }
							                               }
							
							                               // Besides hiding Save, hideSaveButton reloads every
							                               // edit view from the stored data, which discards
							                               // unsaved input, and then calls onEditModeExited.
							                               activity.hideSaveButton();
							                               editView.setText("Edit");
						                           } else{
							                               // set all editviews to edit mode visible
							                               for(CustomField field: activity.customFieldViews.keySet()) {
							
								                               if (field.isEditable() && field.isViewable()) {
									
									                               CustomFieldUi.FieldViewHolder holder = activity.customFieldViews.get(field);
									
									                               holder.getEditView().setVisibility(View.VISIBLE);
									                               holder.getEditLayout().setVisibility(View.VISIBLE);
									                               // The mandatory marker is shown only for mandatory
									                               // fields, although leaving edit mode hides it for
									                               // all of them.
									                               if (field.isMandatory()) {
									                                    holder.getMandatoryView().setVisibility(View.VISIBLE);
									                               }
									                               // read value field hidden while editing
									                               holder.getValueView().setVisibility(View.GONE);
								                               }
							                               }
							                                // show save button
							                               activity.showSaveButton();
							                               editView.setText("Cancel");
							                               // The section title is set only on entering edit
							                               // mode; leaving edit mode does not change it.
							                               activity.setSectionTitle("Custom Fields");
						                               }
					                           }
				                         }
				                   });
			        	  
				              // Edit button visibility is reevaluated from canEdit on every
				              // rebuild.
				              editView.setVisibility(activity.canEdit() ? View.VISIBLE: View.GONE);
				              if (activity.hasCustomFields()) {
				                   LinearLayout customFieldContainer = (LinearLayout) activity.findViewById(R.id.customFieldContainer);
				
				                        if (customFieldContainer != null) {
				                           
				                             // The filtered field count decides the visibility of
				                             // the container, its heading and its field layout;
				                             // with zero fields all three are hidden.
				                             final List<CustomField> fields = CustomFieldUtils.filterCustomFields(activity, activity.getRecordId(), true);
				                        // update UI
				                             customFieldContainer.setVisibility(fields.size() > 0 ? View.VISIBLE
				                                   : View.GONE);
				                             customFieldContainer.findViewById(R.id.customFieldHeading).setVisibility(
				                                   fields.size() > 0 ? View.VISIBLE : View.GONE);
				                             customFieldContainer.findViewById(R.id.customFieldLayout).setVisibility(
				                                        fields.size() > 0 ? View.VISIBLE : View.GONE);

				                             ViewGroup target = (ViewGroup) customFieldContainer
				                                       .findViewById(R.id.customFieldLayout);

				                             // Builds new views and a new holder map from the
				                             // current stored data and replaces the previous map.
				                             activity.customFieldViews = CustomFieldUi.getInstance()
				                                       .generateFieldViews(activity, target, fields,
				                                               activity.getCustomFieldData(),
				                                               true, activity.getRecordId());
				                             // For example, an empty filter result sets this
				                             // false, so the display pass below leaves the
				                             // container as it is.
				                             activity.hasCustomFieldsShown = fields.size() > 0 ? true : false;
				                        }
				
								} 
				
								// make sure check boxes can be accessed
								ViewGroup vgroup = (ViewGroup) activity.getWindow().getDecorView();
								vgroup.getChildAt(0).clearFocus();
							  	vgroup.getChildAt(0).requestFocus();
			
			                 
			             }
		            }
					
					// An interval of 1 shows the field layout and heading and hides any locked
					// panel. Any other value hides them and shows the locked panel, inflating it
					// the first time. Both paths apply only when the container exists and the last
					// build showed fields.
					if(activity.appState.getReminderInterval() == 1) {
				           boolean doLock = false;
				
				           LinearLayout customFieldContainer = (LinearLayout) activity.findViewById(R.id.customFieldContainer);
				
				           if (customFieldContainer != null && activity.hasCustomFieldsShown) {
				
				               customFieldContainer.setVisibility(View.VISIBLE);
				               customFieldContainer.findViewById(R.id.customFieldLayout).setVisibility(
				                                doLock ? View.GONE : View.VISIBLE);
				               customFieldContainer.findViewById(R.id.customFieldHeading).setVisibility(
				                                doLock ? View.GONE : View.VISIBLE);
				
				               if (doLock && activity.lockedLayoutRef == null) {
				                          activity.lockedLayoutRef = new WeakReference<LinearLayout>(
				                                    (LinearLayout) activity
						                             .getLayoutInflater().inflate(R.layout.custom_field_locked_layout, customFieldContainer, false));
					
				                                    activity.lockedLayoutRef.get().setOnClickListener(new View.OnClickListener() {
					
				                                 @Override
				                                 public final void onClick(View view) {
														activity.openLicenseActivation();
				                          			 }
					
				                                });
					
				                                customFieldContainer.addView(activity.lockedLayoutRef.get());
					                       }
							
				                           // Only an existing locked panel is updated; when this
				                           // branch runs, doLock is false, so the panel is hidden.
				                           if (activity.lockedLayoutRef != null && activity.lockedLayoutRef.get() != null) {
				                                    activity.lockedLayoutRef.get().setVisibility(doLock ? View.VISIBLE : View.GONE);
				                           }
				           }
				
				           // Dropping the reference means the next locked pass inflates and adds a
				           // fresh panel instead of reusing the old one.
				           activity.lockedLayoutRef = null;
				
				      } else if (activity.appState.getReminderInterval() != 1) {
				           boolean doLock = true;
				
				           LinearLayout customFieldContainer = (LinearLayout) activity.findViewById(R.id.customFieldContainer);
				
				           if (customFieldContainer != null && activity.hasCustomFieldsShown) {
				
				               customFieldContainer.setVisibility(View.VISIBLE);
				               customFieldContainer.findViewById(R.id.customFieldLayout).setVisibility(
				                               doLock ? View.GONE : View.VISIBLE);
				               customFieldContainer.findViewById(R.id.customFieldHeading).setVisibility(
				                               doLock ? View.GONE : View.VISIBLE);
								
				               // The panel is inflated without being attached to the container and
				               // added explicitly, only while no reference is held.
				               if (doLock && activity.lockedLayoutRef == null) {
				                          activity.lockedLayoutRef = new WeakReference<LinearLayout>(
				                                    (LinearLayout) activity
				                                                   .getLayoutInflater().inflate(R.layout.custom_field_locked_layout, customFieldContainer, false));
					
				                                   activity.lockedLayoutRef.get().setOnClickListener(new View.OnClickListener() {
									
				                                         @Override
				                                         public final void onClick(View view) {
				                                                  activity.openLicenseActivation();
				                                         }
									
				                                   });
				                                   
									
				                                   customFieldContainer.addView(activity.lockedLayoutRef.get());
					                      }
							
				                           // Makes the panel visible whether it was just added or
				                           // kept from an earlier locked pass.
				                           if (activity.lockedLayoutRef != null && activity.lockedLayoutRef.get() != null) {
				                                    activity.lockedLayoutRef.get().setVisibility(doLock ? View.VISIBLE : View.GONE);
				                           }
				           }
				
				       }
	        	  
				}
		}

		
	}
    
    /**
     * Scans every holder and matches the field's internal id against the picker's fieldId. Text is
     * set only when the edit view is a TextView, and picker buttons qualify because Button extends
     * TextView. The mandatory marker is then hidden. customFieldViews must already be built.
     */
    private void setCustomFieldText(String fieldName, String value) {

	for (CustomField field : customFieldViews.keySet()) {
	
	        CustomFieldUi.FieldViewHolder holder = customFieldViews.get(field);
	
	        if (holder.getField().getFieldInternalId().equals(fieldName)) {
	                 
	                 if (holder.getEditView() != null && holder.getEditView() instanceof TextView) {
	                            ((TextView) holder.getEditView()).setText(value);
	                 }
	                 
	                 holder.getMandatoryView().setVisibility(View.GONE);
	        }
       }
}

    /**
     * Underlines and colours the whole current text and makes the view clickable. A click opens a
     * geo: view intent whose query is the view's text at click time; empty text does nothing.
     */
    protected final void makeMapLink(TextView textView) {
    	
      final SpannableString text = new SpannableString(textView.getText());
      text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
      text.setSpan(new ForegroundColorSpan((int) 0x990000FF), 0, text.length(), 0);
      textView.setText(text);
      textView.setClickable(true);
      textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				if (((TextView)v).getText().length() != 0) {
					try{
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + ((TextView)v).getText()));
						startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						AppLog.verboseWithError(getClass().getSimpleName(), "Error occured", ex);
						DialogHelper.showAlert(self,
			  					"No activity found for the specified action");
					}
				}
			}
		});
    }

	/**
	 * The picker month is zero-based, so 1 is added, and month and day are zero-padded. For
	 * example, month 0 and day 5 give "-01-05" after the year. The time goes to convert24hTo12h as
	 * "hour:minute" without padding, such as "14:7".
	 */
	@Override
	protected final void onDateTimeChosen(int year, int month, int day, int hour, int minute, Bundle tag_bundle) {
		
		// The fieldId placed in the picker's tag bundle identifies the custom field to update.
		String fieldName = tag_bundle.getString("fieldId");

		 String value = (year) + "-"
		            + ((month + 1) < 10 ? "0" : "") + (month+1) + "-"
		           + (day < 10 ? "0" : "") + day + " "
		           + DateUtils.convert24hTo12h(hour + ":" + minute);

		setCustomFieldText(fieldName, value);
		
	}
  
	@Override
	public final void onDateChosen(int year, int month, int day, Bundle tag_bundle) {
		
		  String fieldName = tag_bundle.getString("fieldId");

		  // Same date format as onDateTimeChosen, without a time part.
		  String value = (year) + "-"
		            + ((month + 1) < 10 ? "0" : "") + (month+1) + "-"
		            + (day < 10 ? "0" : "") + day;

		  setCustomFieldText(fieldName, value);
	}

	@Override
	public final void onTimeChosen(int hour, int minute, Bundle tag_bundle) {
		
		  String fieldName = tag_bundle.getString("fieldId");

          // For example, hour 9 and minute 5 are passed as "9:5".
          String value = DateUtils.convert24hTo12h(hour + ":" + minute);

          setCustomFieldText(fieldName, value);
    }

	@Override
	public final void onSessionReady(Bundle savedInstanceState) {
		
		// Restores state explicitly, so customFieldsInitialized is in place before the subclass
		// hook runs.
		if(savedInstanceState != null) {
			onRestoreInstanceState(savedInstanceState);
		}
		afterInitialize(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// If the key is absent, the current value is kept.
		customFieldsInitialized = savedInstanceState.getBoolean("customFieldsInitialized", customFieldsInitialized);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only this flag survives recreation; the field views are rebuilt by the new instance.
		outState.putBoolean("customFieldsInitialized", customFieldsInitialized);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Called with "Custom Fields" when edit mode is entered.
	 */
	protected abstract void setSectionTitle(String title);
	
	/**
	 * Called by showSaveButton after the Save control is shown and enabled.
	 */
	protected abstract void onEditModeEntered();
	
	/**
	 * Called by hideSaveButton after the edit views are reloaded from stored data.
	 */
	protected abstract void onEditModeExited();
	
	/**
	 * Gates view building in the load task and change validation in saveCustomFields.
	 */
	protected abstract boolean hasCustomFields();
	
	/**
	 * Stored values used to build the views, to reload them on cancel, and to pass to
	 * generateFieldViews.
	 */
	protected abstract List<CustomFieldData> getCustomFieldData();
	
	/**
	 * Keys field filtering, view generation and CustomFieldUi's refresh check.
	 */
	protected abstract String getRecordId();
	
	/**
	 * Decides whether the Edit button is shown each time the views are built.
	 */
	public abstract boolean canEdit();
	

	/**
	 * Returns true only when a network is available, and records an "Edit" analytics event in that
	 * case. Otherwise it shows an alert and returns false.
	 */
	public final boolean beginEdit() {
		
		boolean canEdit = false;

		if (!ConnectivityChecker.getInstance().isNetworkAvailable(self)) {
			DialogHelper.showAlert(self,
					"No Network Available. Please Try Later.");
		} else {
			// track
			AnalyticsTracker.getInstance().trackEvent(this, "Edit");
			canEdit = true;
		}

		return canEdit;
	}
	
	/**
	 * Shows the separator and Save box and enables Save before notifying the subclass.
	 */
	public final void showSaveButton() {
		TextView saveBox = (TextView) findViewById(R.id.saveCustomFieldInfoBox);
		((TextView) findViewById(R.id.saveCustomFieldInfoSeparator)).setVisibility(View.VISIBLE);
		saveBox.setVisibility(View.VISIBLE);
        saveBox.setEnabled(true);
        saveBox.setTextColor(Color.parseColor("#2e3e59"));        

        onEditModeEntered();
    }

	/**
	 * Hides and disables Save, reloads the edit views from stored data, then notifies the
	 * subclass, in that order.
	 */
	public final void hideSaveButton() {
		TextView saveBox = (TextView) findViewById(R.id.saveCustomFieldInfoBox);
		((TextView) findViewById(R.id.saveCustomFieldInfoSeparator)).setVisibility(View.GONE);
		saveBox.setVisibility(View.GONE);
        saveBox.setEnabled(false);
        saveBox.setTextColor(Color.parseColor("#2e3e59"));
 

        populateFieldViews();
        onEditModeExited();
    }
	
	/**
	 * Filters the fields again and, for each editable one, reapplies its stored value to the
	 * holder's edit view. Every filtered editable field must have a holder in customFieldViews,
	 * and fields without an edit view are skipped.
	 */
	public final void populateFieldViews() {
        List<CustomField> customFields = CustomFieldUtils.filterCustomFields(this, getRecordId(),
                true);

        for (CustomField field : customFields) {

            if (field.isEditable()) {
            	CustomFieldData data = CustomFieldUtils.findFieldData(field, getCustomFieldData());

            	CustomFieldUi.FieldViewHolder holder = customFieldViews.get(field);
                    
                View edit = holder.getEditView();
                if (edit != null) {
                   CustomFieldUi.getInstance().applyFieldValue(holder.getEditView(), field, data, true, true);
                }
                
            }
        }
    }
	
	/**
	 * Hides the field layout and heading and shows a loading panel in their place. The panel is
	 * inflated and added only once; later calls just make it visible again. Nothing happens if the
	 * container is absent.
	 */
	protected final void showLoadingLayout() {

		   LinearLayout customFieldContainer = (LinearLayout) findViewById(R.id.customFieldContainer);

		   if (customFieldContainer != null) {
		        customFieldContainer.setVisibility(View.VISIBLE);
		
		        customFieldContainer.findViewById(R.id.customFieldLayout).setVisibility(View.GONE);
		        customFieldContainer.findViewById(R.id.customFieldHeading).setVisibility(View.GONE);
		        
		        if (loadingLayoutRef == null) {
		              loadingLayoutRef = new WeakReference<RelativeLayout>(
		                              (RelativeLayout) getLayoutInflater().inflate(R.layout.custom_field_loading_layout, customFieldContainer, false));
	
		              customFieldContainer.addView(loadingLayoutRef.get());
		         }
		
		         if (loadingLayoutRef != null && loadingLayoutRef.get() != null) {
		              loadingLayoutRef.get().setVisibility(View.VISIBLE);
		        }
		   }
      }
	
	
	/**
	 * Returns only the fields whose values differ from what is stored. If views are not built or
	 * no fields were shown, the list is empty. Each editable, viewable field's new and original
	 * values are normalized by type and then compared: a new value with no original, or a value
	 * that differs ignoring case, is added; a cleared value whose original was set is added with
	 * "" and marked for deletion.
	 */
	public final List<CustomFieldData> collectChangedFieldData() {
        List<CustomFieldData> changes = new ArrayList<CustomFieldData>();
        
        if (customFieldsInitialized && hasCustomFieldsShown && customFieldViews != null) {
              for (CustomField field : customFieldViews.keySet()) {

        // Skip the fields that are either non-editable/non-viewable
                 if ((!field.isEditable() || !field.isViewable())) {
                       continue;
                 }

                 CustomFieldUi.FieldViewHolder holder = customFieldViews.get(field);
                 
                 CustomFieldData data = holder.getData();
                 String newValue = null;
                 View view = holder.getEditView();

                 String type = field.getFieldType();
                 String originalValue = "";

              if (data != null && data.getFieldValue() != null) {
                       originalValue = data.getFieldValue();
              }
              
              if (view != null) {

              // Dates
              if (type.equalsIgnoreCase("_date")) {
                    String tempNewValue = ((Button) view).getText().toString();
                    if(!tempNewValue.equalsIgnoreCase("Select Date")){
                               tempNewValue = DateUtils.normalizeIsoDate(tempNewValue);
                               newValue = tempNewValue;
                     }
                   
                   if(originalValue != null && originalValue.length() > 0){
                            String tempOriginalValue = DateUtils.formatIsoDateDefault(originalValue);
                            tempOriginalValue = DateUtils.normalizeIsoDate(tempOriginalValue);
                            originalValue = tempOriginalValue;
                     }
                 }
              // Time of Day
                 else if (type.equalsIgnoreCase("_timeOfDay")) {
                       String tempNewValue = ((Button) view).getText().toString();
                       if(!tempNewValue.equalsIgnoreCase("Select Time")){
                               tempNewValue = DateUtils.convertTimeAmPmToIso(tempNewValue);
                               newValue = tempNewValue;
                       }
                   
                       if(originalValue != null && originalValue.length() > 0){
                            //Formatting original value and then converting to iso
                            String tempOriginalValue = DateUtils.formatTimeOfDayDefault(originalValue);
                            tempOriginalValue = DateUtils.convertTimeAmPmToIso(tempOriginalValue);
                            originalValue = tempOriginalValue;
                       }
                 }
                   
                   // Date Time
                   else if (type.equalsIgnoreCase("_datetime")) {
                       String tempNewValue = ((Button) view).getText().toString();
                       if (!tempNewValue.equalsIgnoreCase("Select Date/Time")) {
                               tempNewValue = DateUtils.toIsoDateTimeString(tempNewValue);
                               newValue = tempNewValue;
                       }
                   
                       if(originalValue != null && originalValue.length() > 0){
                            String tempOriginalValue = DateUtils.formatServerDateTimeDefault(originalValue);
                            tempOriginalValue = DateUtils.toIsoDateTimeString(tempOriginalValue);
                            originalValue = tempOriginalValue;
                        }
                   }
                   
                   // Currency
                   else if ( (type.equalsIgnoreCase("_currency"))) {
                               String tempNewValue = ((EditText) view).getText().toString();
                               if(tempNewValue != null && tempNewValue.length() > 0)
                                       newValue = TextHelper.normalizeLocaleNumber(tempNewValue);

                               originalValue = TextHelper.normalizeLocaleNumber(originalValue);
                    }
              // Numbers
                    else if ((type.equals("_decimalNumber") || type
                   .equals("_percent") || type
                           .equals("_integerNumber"))) {
                       String tempNewValue = ((EditText) view).getText().toString();
                       if(tempNewValue != null && tempNewValue.length() > 0){
                               try{
                                      String dString = tempNewValue.toString();
                                      dString = dString.replace("%", "");
                                      dString = TextHelper.normalizeLocaleNumber(dString);
                                      BigDecimal nvln = new BigDecimal(dString);

                                      DecimalFormat formatter = null;

                                      if (type.equals("_currency")) {
                                            formatter = new DecimalFormat("#,##0.##; -#,##0.##");
                                      } else {
                                            formatter = new DecimalFormat("#0.##; -#0.##");
                                      }

                                          newValue = formatter.format(nvln.doubleValue());
                            } catch (Exception ex) {
                                      newValue = tempNewValue;
                            }
                    }
              } 
                   else if (view instanceof CheckBox) {
                            boolean checked = ((CheckBox) view).isChecked();
                            if(checked) {
                                      newValue = "true";
                            } else {
                                      newValue = "false";
                            }
            
                            if(originalValue == null || originalValue.length() == 0)
                                      originalValue = "false";
                 }
                   
                 else if (view instanceof Button) {
                              newValue = ((Button) view).getText().toString();
                 } else if (view instanceof TextView) {
                              newValue = ((TextView) view).getText().toString();
                 }
              }

              // A record is built for every field but added to the list only in the change cases
              // below.
              CustomFieldData customField = new CustomFieldData();
              customField.setFieldInternalId(field.getFieldInternalId());
              customField.setParentField(field);
           
              if (newValue != null && newValue.length() > 0) {
                   
                       if (originalValue != null && originalValue.length() > 0) {
                                if (!newValue.equalsIgnoreCase(originalValue)) {
                                      customField.setFieldValue(newValue);
                                      changes.add(customField);
                                }
                         } else {
                                customField.setFieldValue(newValue);
                                changes.add(customField);
                          }
                   
                    } else if (originalValue != null && originalValue.length() > 0) {
                           
                              // A cleared field is sent with an empty value and the deletion mark,
                              // so the stored value is removed rather than left in place.
                              customField.setFieldValue("");
                              customField.setMarkedForDeletion(true);
                              changes.add(customField);
                   }
              }
        }
        return changes;
    }
	
	/**
	 * Subclass checks that run before custom field validation; returning false stops the save with
	 * no further message from this class.
	 */
	public abstract boolean validateFields();
	
	/**
	 * Checks run in this order: network, built views, subclass validation, then custom field
	 * validation. When hasCustomFields is false, the save task starts without collecting any
	 * changes.
	 */
	public void saveCustomFields() {
        if (!ConnectivityChecker.getInstance().isNetworkAvailable(self)) {
               DialogHelper.showAlert(this, "No Network Available. Please Try Later.");
               return;
         }
		if (customFieldsInitialized && customFieldViews != null) {
			if(validateFields()) {
				boolean hasError = false;
	             if (hasCustomFields()) {
	                 List<CustomFieldData> list = collectChangedFieldData();
	                 String error = CustomFieldUtils.validateCustomFields(list);
		
			         if (error != null && error.length() > 0) {
			                 DialogHelper.showAlert(this, error);
			                 hasError = true;
			        }
	             }

	             if (!hasError) {
	                  BaseTask<MasterDetailActivity> task = buildSaveTask();
		
			          task.start();
	             }
			}
		} else {
			DialogHelper
	            .showAlert(this, "Custom Fields are still loading. Pleast try later.");
		}
    }

	/**
	 * Wraps the subclass's task with a listener that, on success, sets RESULT_OK with the
	 * "editMade" extra; a failed result leaves the activity result unchanged.
	 */
	public final BaseTask<MasterDetailActivity> buildSaveTask() {

		BaseTask<? extends MasterDetailActivity> task = createSaveTask();
		task.setListener(new BaseTask.TaskListener<MasterDetailActivity>() {
			@Override
			public final void onTaskFinished(TaskResult result) {
				if (result.isSuccess()) {
					Intent intent = new Intent();
					intent.putExtra("editMade", true);
					setResult(RESULT_OK, intent);
				}
			}
		});
		return (BaseTask<MasterDetailActivity>) task;
    }
	
	/**
	 * Supplies the task that saveCustomFields starts; buildSaveTask attaches its result listener
	 * to it.
	 */
	public abstract BaseTask<? extends MasterDetailActivity> createSaveTask();

}
