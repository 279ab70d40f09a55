/*
 * Keeps one server per Robolectric application object in static fields. Robolectric builds a new
 * application for each test, so the first start() of a test sees a different app, stops the old
 * server and starts another. store() goes through start(), so any helper can reach the records
 * without ordering concerns. idle() and idleFor() drain the paused main looper, where AsyncTask
 * results and dialogs wait.
 */
package com.talbemex.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galrilin.orchid.database.BillingDbAdapter;
import com.galrilin.orchid.database.DBAdapter;
import com.galrilin.orchid.serialization.parsers.CustomerXmlParser;
import com.galrilin.orchid.utilities.tracking.AnalyticsTracker;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import crmserver.CrmServer;
import crmserver.Store;

/**
 * Starts the server replacement (stubs/server) in-process on a free port, fresh for each test
 * (records made by one test don't reach the next), and points the app at it (system property
 * orchid.server). Call start() at the beginning of every test: the first call in a test also makes
 * the app's AsyncTasks run inline and clears the app's database, tracker and parser singletons, which
 * would otherwise keep the previous test's context and server.
 */
public final class TestServer {

	private static CrmServer server;
	/** The test application the server was started for: each test gets a fresh server. */
	private static Application app;

	private TestServer() {
	}

	public static synchronized CrmServer start() {
		Application current = RuntimeEnvironment.getApplication();
		// A different application means a new test, so the previous server is stopped before a new
		// one is made.
		if (server == null || app != current) {
			if (server != null) {
				server.stop();
			}
			try {
				// Port 0 lets the system choose a free port. baseUrl() then reports the real
				// address.
				server = CrmServer.start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			app = current;
			System.setProperty("orchid.server", server.baseUrl());
			// Background work of AsyncTasks now runs on the calling thread at once. Results posted
			// to the main looper still wait for idle().
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			// Must run before the app touches these classes again. Otherwise they keep the
			// previous test's context and server address.
			clear(DBAdapter.class);
			clear(BillingDbAdapter.class);
			clear(AnalyticsTracker.class);
			clear(GoogleAnalyticsTracker.class);
			clear(CustomerXmlParser.class);
		}
		return server;
	}

	/** The server's live records. */
	public static Store store() {
		return start().store();
	}

	/** Runs what is due on the main looper (task results, dialogs, started activities). */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper's clock run on by ms, running what falls due (e.g. the splash delay). */
	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void clear(Class<?> type) {
		try {
			// Each class must have a field named exactly "instance", and it must be static,
			// because the field is set with a null target. Anything else fails as an
			// IllegalStateException.
			Field f = type.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
