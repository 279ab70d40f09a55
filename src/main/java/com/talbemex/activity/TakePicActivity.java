/*
 * Captures a business card photo with the device camera and stores it as a BusinessCard record,
 * either only saved locally or saved and then handed to an upload task. onSessionReady builds the
 * layout, adds a CameraPreview surface whose callbacks open, configure and release the camera kept
 * in the activity's camera field, and wires the button animations. onClick drives the flow:
 * tapping the preview autofocuses, grab takes a picture whose JPEG bytes arrive in
 * pictureCallback, retake restarts the preview, and save or send build a card through
 * createBusinessCard and storeCard. onItemPicked closes the screen when a TaskResult reports
 * success.
 */
package com.talbemex.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilin.orchid.activity.generic.ItemPickListener;
import com.galrilin.orchid.activity.generic.MasterActivity;
import com.galrilin.orchid.beans.BusinessCard;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.effects.AnimationFactory;
import com.galrilin.orchid.googlecalendar.BusinessCardUploadTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.BusinessCardBundleUtil;
import com.galrilin.orchid.utilities.DateUtils;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.ImageUtils;
import com.galrilin.orchid.utilities.TextHelper;
import com.galrilin.orchid.utilities.tracking.AnalyticsTracker;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class TakePicActivity extends MasterActivity implements View.OnClickListener,ItemPickListener
{
	/**
	 * Shared with CameraPreview: set in surfaceCreated, configured in surfaceChanged, and nulled
	 * in surfaceDestroyed, so it is only usable while the preview surface exists.
	 */
	private Camera camera;
	private CameraPreview preview;
	private FrameLayout previewFrame;
	private Button grabCardButton, sendCardButton, saveButton,retakeButton;
	private ViewGroup takePicViewGroup;
	private TextView helpBoxText,helpFocusText;
	
	/**
	 * Picture bytes delivered by pictureCallback; nulled on each grab so save and send can tell
	 * whether the new shot has arrived.
	 */
	private byte[] pictureData;
	/**
	 * True from picture delivery until retake; while true, tapping the preview does not autofocus.
	 */
	private boolean pictureTaken = false;
	private Animation buttonsAnimation,grabAnimation,retakeAnimation;
	private int orientation;

	public TakePicActivity()
	{
		super(false);
	}

	/**
	 * Builds a card for the logged-in user from the raw picture bytes: JPEG-compressed picture,
	 * created date in epoch seconds, and an internal id made from the current millisecond time.
	 */
	private BusinessCard createBusinessCard(byte[] picData)
	{
		final Login login = ApplicationStateData.getInstance().getLogin();
		final BusinessCard businessCard = new BusinessCard();
		businessCard.setCreatedDate(DateUtils.toEpochSeconds(new Date()));
		businessCard.setUser_id(login.getUserId());
		businessCard.setUserRoleInternalId(login.getUserRoleInternalId());
		businessCard.setInternalId(TextHelper.toStringOrNull(System
				.currentTimeMillis()));
		businessCard.setPicture(ImageUtils.compressToJpeg(picData));	
		// Orientation is taken from the activity field: ORIENTATION_NORMAL for a portrait preview,
		// else 0. The card list shows NORMAL cards in portrait and the others in landscape.
		businessCard.setOrientation(orientation);
		return businessCard;
	}

	/**
	 * Sets both status fields and saves the card for the current login; it returns true on every
	 * path, and both callers ignore the result.
	 */
	private static boolean storeCard(BusinessCard businessCard, String status,
			String notificationStatus)
	{
		businessCard.setStatus(status);

		businessCard.setNotificationStatus(notificationStatus);

		AppLog.info("TakePicActivity","-->"+businessCard.getOrientation());
		AppLog.info("TakePicActivity","Storing business card in DB");

		ApplicationStateData.getInstance().getDbAdapter().saveBusinessCard(ApplicationStateData.getInstance().getLogin(), businessCard);

		return true;
	}
	
	public final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
	{

		SurfaceHolder holder;
		public CameraPreview(Context context) {
		    super(context);

		    holder = getHolder();
		    holder.addCallback(this);
		    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		  }
		
		public Camera getCamera()
		{
			return camera;
		}
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) 
		{			
			Camera.Parameters parameters = camera.getParameters();
			List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
			for(Camera.Size s : sizes)
			{
				AppLog.info("TakePicActivity","supported picture size: w = "+s.width+"; h = "+s.height);
				// Only an exact 1600x1200 match changes the picture size. For supported sizes
				// 2048x1536 and 1600x1200 it is set; for 2048x1536 and 1280x960 the camera default
				// stays.
				if( s.width == 1600 && s.height == 1200)
					parameters.setPictureSize(s.width, s.height);			
			}
						
			// Takes the first supported preview size whatever its aspect ratio; a null or empty
			// list keeps the camera's default preview size.
			sizes = parameters.getSupportedPreviewSizes();
			if (sizes != null && sizes.size() > 0) { // check for null, and size > 0
			    // Get the #1 entry in the list.
			    Camera.Size size = sizes.get(0);
			    parameters.setPreviewSize(size.width, size.height);
			}
			// Parameters must be applied before the preview starts; surfaceChanged runs after
			// surfaceCreated, so the camera is already open here.
			camera.setParameters(parameters);
			camera.startPreview();
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) 
		{
			// Opens the camera when the surface exists and binds the preview to it. Portrait needs
			// a 90 degree display rotation because the sensor output is landscape; the card then
			// shows in portrait too.
			try {
		        camera = Camera.open();
		        camera.setPreviewDisplay(holder);
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					camera.setDisplayOrientation(0);
				else {
					camera.setDisplayOrientation(90);
					orientation = ExifInterface.ORIENTATION_NORMAL;
				}
		    } catch (IOException e) {
		        Log.e("CameraPreview.CameraSurfaceView", "Exception in surfaceChanged: " + e.getMessage());
		    }
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder arg0) 
		{
			// Releasing the camera frees it for other users; surfaceCreated opens it again if the
			// surface is recreated.
			camera.stopPreview();
			camera.release();
			camera = null;
		}		
	}
	
	@Override
	public void onSessionReady(final Bundle extras)
	{
		super.onSessionReady(extras);
		
		setContentView(R.layout.businesscardcameralayout);

		preview = new CameraPreview(this);
		
		previewFrame = (FrameLayout)findViewById(R.id.previewFrame);
		
		grabCardButton = (Button)findViewById(R.id.grabCardBtn);
		sendCardButton = (Button)findViewById(R.id.sendCardToServerBtn);
		saveButton = (Button)findViewById(R.id.saveBtn);
		retakeButton = (Button)findViewById(R.id.retakeBtn);		
		takePicViewGroup = (ViewGroup)findViewById(R.id.takePicViewGroup);
		helpBoxText = (TextView)findViewById(R.id.helpBoxText);
		helpFocusText = (TextView)findViewById(R.id.helpFocusText);
		
		buttonsAnimation = AnimationFactory.slideInFromRight();
		grabAnimation = AnimationFactory.slideOutRight();		
		// Grab transition: the three action buttons slide in as the grab button slides out, and at
		// the end only the action buttons stay visible.
		grabAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				// One animation instance is started on all three buttons, so they move together.
				sendCardButton.startAnimation(buttonsAnimation);
				saveButton.startAnimation(buttonsAnimation);
				retakeButton.startAnimation(buttonsAnimation);			
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				grabCardButton.setVisibility(View.GONE);
				sendCardButton.setVisibility(View.VISIBLE);
				saveButton.setVisibility(View.VISIBLE);
				retakeButton.setVisibility(View.VISIBLE);				
			}
		});
		
		retakeAnimation = AnimationFactory.slideInFromRight();
		// Reverse transition for retake: the grab button slides in, the action buttons slide out,
		// and at the end only the grab button stays visible.
		retakeAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation arg0)
			{
				sendCardButton.startAnimation(AnimationFactory.slideOutRight());
				saveButton.startAnimation(AnimationFactory.slideOutRight());
				retakeButton.startAnimation(AnimationFactory.slideOutRight());		
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				grabCardButton.setVisibility(View.VISIBLE);
				sendCardButton.setVisibility(View.GONE);
				saveButton.setVisibility(View.GONE);
				retakeButton.setVisibility(View.GONE);
			}
		});
		
		// Attaching the preview to the frame creates its surface, which opens the camera; clicks
		// on the frame reach onClick as previewFrame.
		previewFrame.addView(preview);
		previewFrame.setOnClickListener(this);
	}
	
	@Override
	public void onItemPicked(TaskResult result)
	{
		// On success the screen closes; on failure it stays open with a toast and a debug log
		// entry.
		if (result.isSuccess())
		{
			Toast.makeText(getApplicationContext(), "uploaded to server",Toast.LENGTH_LONG).show();
			finish();
		}
		else
		{
			Toast.makeText(getApplicationContext(), "upload failed",Toast.LENGTH_LONG).show();
			AppLog.debug("TakePicActivity", "Uploading Picture to server failed");
		}
	}
	
	/**
	 * Empty: text picks are ignored on this screen.
	 */
	@Override
	public void onTextPicked(String text)
	{
		
	}
	
	/**
	 * Receives the JPEG bytes once the capture finishes, and marks the picture as taken so
	 * tap-to-focus stops until retake.
	 */
	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() 
	{
		@Override
		public void onPictureTaken(byte[] data, Camera camera) 
		{
			pictureData 	= data;
			pictureTaken 	= true;
		}
	};
	
	/**
	 * Card from the latest save or send, kept after storeCard writes it to the database.
	 */
	private BusinessCard businessCard;
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.previewFrame:
				
				Camera.Parameters params = camera.getParameters();
				List<String> focusModes = params.getSupportedFocusModes();
				// Autofocus runs only if the camera supports auto mode and no picture is held; the
				// focus result is ignored, since the picture is taken only by the grab button.
				if(focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO) && !pictureTaken)
				{						
					camera.autoFocus(new Camera.AutoFocusCallback()
					{					
						@Override
						public void onAutoFocus(boolean success, Camera camera) 
						{}
					});
				}
				break;
				
			case R.id.grabCardBtn:				
				// While a picture is under review the background changes and both help texts are
				// hidden; retake restores them.
				takePicViewGroup.setBackgroundResource(R.drawable.bg_take_pic_2);
				helpBoxText.setVisibility(View.GONE);
				helpFocusText.setVisibility(View.GONE);	
				// Only the JPEG callback is given, so pictureData is filled asynchronously;
				// pressing send or save before it arrives does nothing.
				pictureData = null;
				camera.takePicture(null, null, pictureCallback);
				grabCardButton.startAnimation(grabAnimation);
				break;
			
			case R.id.sendCardToServerBtn:
				if(pictureData == null)
					break;
				if(BusinessCardBundleUtil.ensureBundleValid(this))
				{
					final Context context = ApplicationStateData.getInstance().getApplicationContext();
					final String devRegId = GCMRegistrar.getRegistrationId(context);

					// With no registration id yet, only an alert is shown: no card is created or
					// stored.
					if(devRegId == null || devRegId.length() == 0)
					{
						DialogHelper.showAlert(this, "Google Device Registration process is underaway. Please try again later");
					}
					else
					{
						// The card is written with "_inProgress" status before the upload task
						// starts, so a database record exists whatever the upload outcome.
						businessCard = createBusinessCard(pictureData);
						storeCard(businessCard, "_inProgress",
								"_inProgress");
						new BusinessCardUploadTask(this, this, businessCard)
							.start();
					}
				}
				// Tracked whenever picture bytes exist, even if the bundle check failed or the
				// registration alert was shown; a missing picture skips it through the break
				// above.
				AnalyticsTracker.getInstance().trackEvent(this, showsNavigation, "Send Picture", 1);
				break;
				
			case R.id.retakeBtn:
				takePicViewGroup.setBackgroundResource(R.drawable.bg_take_pic_1);
				helpBoxText.setVisibility(View.VISIBLE);
				helpFocusText.setVisibility(View.VISIBLE);				
				try 
				{
					// Taking a picture stops the preview, so retake must start it again; an
					// IOException is only printed, and the buttons and flag are reset regardless.
					preview.getCamera().reconnect();
					preview.getCamera().startPreview();
				}
				catch (IOException e) 
				{
					e.printStackTrace();
				}
				grabCardButton.startAnimation(retakeAnimation);
				// Re-enables tap-to-focus; pictureData keeps the previous bytes until the next
				// grab clears it.
				pictureTaken = false;	
				AnalyticsTracker.getInstance().trackEvent(this, showsNavigation, "Retake Picture", 1);
				break;
				
			case R.id.saveBtn:	
				if(pictureData == null)
					break;
				businessCard = createBusinessCard(pictureData);
				// Save writes the card with "_savedLocally" status and starts no upload.
				storeCard(businessCard, "_savedLocally",
						"_savedLocally");
				Toast.makeText(this, "Picture stored", Toast.LENGTH_SHORT).show();	
				// finish() only schedules the close, so the tracking call below still runs.
				finish();
				AnalyticsTracker.getInstance().trackEvent(this, showsNavigation, "Save Picture", 1);
				break;
				
			default:
				break;
		}
	}	
}
