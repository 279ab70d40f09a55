package com.talbemex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.galrilin.orchid.beans.MyTimeTrackBean;
import com.talbemex.testsupport.Screens;
import com.talbemex.testsupport.Sessions;
import com.talbemex.testsupport.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimeTrackTest {

	@Test
	public void myTimeTracksSyncAndOpen() {
		Sessions.loginBob();
		MyTimeTrackListActivity list = Robolectric.buildActivity(MyTimeTrackListActivity.class).setup().get();
		menu(list, 0);
		TestServer.idle();
		ListView view = list.getListView();
		assertEquals(2, list.getItems().size());
		System.out.println("PNG " + Screens.png(list, "mytimetrack-list").getAbsolutePath());
		shadowOf(view).performItemClick(0);
		Intent next = shadowOf(list).getNextStartedActivity();
		MyTimeTrackBean bean = (MyTimeTrackBean) next.getSerializableExtra("data");
		assertNotNull(bean);
		MyTimeTrackDetailActivity detail = Robolectric.buildActivity(MyTimeTrackDetailActivity.class, next).setup().get();
		System.out.println("PNG " + Screens.png(detail, "mytimetrack-detail").getAbsolutePath());
	}

	/** Picks the options-menu item id as the app builds its menu. */
	private static void menu(android.app.Activity activity, int id) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(id));
		TestServer.idle();
	}
}
