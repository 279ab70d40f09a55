/*
 * Runs the app headless to capture its first two screens, printing each step to standard output.
 * Control goes from TestServer to the splash, then through 3000 ms of queued work, and on to
 * whatever activity the splash started, which is built from that same intent.
 */
package com.talbemex.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talbemex.testsupport.Screens;
import com.talbemex.testsupport.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program: the server replacement (stubs/server), then MainActivity under Robolectric.
 * Writes target/screens/1-splash.png and, after the splash hands over, 2-next.png.
 * Run: mvn -B test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void run() throws Exception {
		System.out.println("Server replacement at " + TestServer.start().baseUrl());
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("Splash: " + Screens.png(splash, "1-splash"));
		TestServer.idleFor(3000);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		System.out.println("Splash hands over to: " + next);
		// The next screen's class is loaded by reflection from the intent; asSubclass throws
		// ClassCastException if it is not an Activity.
		Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(type, next).setup().get();
		System.out.println("Next screen: " + Screens.png(screen, "2-next"));
	}
}
