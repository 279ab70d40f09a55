package com.talbemex.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.SlidingDrawer;

import com.galrilin.orchid.activity.generic.MasterActivity;
import com.galrilin.orchid.effects.AnimationFactory;

/**
 * The Activity showing the help overlay; a click on it closes it.<br/>
 */

public class HelpActivity extends MasterActivity {
	
	public HelpActivity() {
		super(false);
	}
	
	@Override
	public void onSessionReady(final Bundle savedInstanceState) {
		setContentView(R.layout.help_screen_layout);
		// Shown on the first use of a tile only: later taps no longer open the overlay.
		getDbAdapter().setFirstNavigationLaunch(appState.getLogin(), false);

		SlidingDrawer filterSlidingDrawer = (SlidingDrawer) findViewById(R.id.filterSlidingDrawer);
		// The drawer is locked so the overlay can only be dismissed by tapping it.
		filterSlidingDrawer.lock();
		
		final ViewGroup fadderLayout = (ViewGroup) findViewById(R.id.fadderLayout);
		// The view is hidden before the fade-in starts and then shown, so it appears by fading in.
		fadderLayout.setVisibility(View.GONE);
		fadderLayout.startAnimation(AnimationFactory.fadeIn(this));
		fadderLayout.setVisibility(View.VISIBLE);
		
		fadderLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}

}
