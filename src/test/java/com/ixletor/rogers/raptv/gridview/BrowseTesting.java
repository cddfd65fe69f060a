/*
 * A JUnit rule and static helpers shared by the Robolectric tests of the browsing screens.
 * before() starts BackendServer on port 0, letting it take a free port, and publishes its base URL
 * under OpenVideoConfiguration.SERVER_URL_PROPERTY. It then grants all permissions through
 * SettingsTesting. after() stops event reporting, clears the property and stops the server. The
 * helpers start activities from intents, pump the main looper until a condition holds, and gather
 * the texts a screen shows.
 */
package com.ixletor.rogers.raptv.gridview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletor.rogers.raptv.configuration.OpenVideoConfiguration;
import com.ixletor.rogers.raptv.ui.activity.setting.SettingsTesting;
import com.ixletor.vstb.exposed.eventlogging.EventLoggerManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.backend.BackendServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the browsing screens' tests share: the back end's stand-in on a free port with the app
 * pointed at it, a granted and initialized app, waiting for replies, and the texts a screen shows.
 */
public final class BrowseTesting extends ExternalResource {

	/**
	 * Public so tests can reach the running server. It is set only by before(), so it is null
	 * outside a test.
	 */
	public BackendServer server;

	@Override
	protected void before() throws Throwable {
		server = new BackendServer(0).start();
		// The real port is known only after start, so the property is set from the started
		// server's base URL.
		System.setProperty(OpenVideoConfiguration.SERVER_URL_PROPERTY, server.getBaseUrl());
		SettingsTesting.grantAll();
	}

	/**
	 * Stops the server and the SDK's event reporting, whose state is static and would otherwise
	 * reach into the tests that follow.
	 */
	@Override
	protected void after() {
		EventLoggerManager.stopEventReporting();
		// Cleared so a later test does not reach for the stopped server's URL.
		System.clearProperty(OpenVideoConfiguration.SERVER_URL_PROPERTY);
		server.stop();
	}

	/** Starts the activity that the intent names, as Android does, through onResume. */
	public static Activity start(final Intent intent) throws ClassNotFoundException {
		// The intent must name an explicit component: a null component throws here, and asSubclass
		// throws ClassCastException for a class that is not an Activity.
		final Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity that the app asked for last. */
	public static Activity next() throws ClassNotFoundException {
		// Robolectric's getNextStartedActivity removes the intent from the queue, so each call
		// uses up one started activity.
		final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		return start(intent);
	}

	/** Runs the main looper until the condition holds, while replies arrive on other threads. */
	public static void waitFor(final BooleanSupplier condition) throws InterruptedException {
		// At most 1500 rounds of 10 ms, about 15 s plus idling time. The condition is tested
		// before each round, so one that already holds skips the loop.
		for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		// One last idle runs callbacks posted during the final sleep before the condition is
		// judged.
		ShadowLooper.idleMainLooper();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The non-empty texts of the visible views under the given one, in layout order. */
	public static List<String> texts(final View view) {
		final List<String> found = new ArrayList<String>();
		collect(view, found);
		return found;
	}

	public static List<String> texts(final Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static void collect(final View view, final List<String> found) {
		// A view that is invisible or gone hides its whole subtree, so none of its descendants'
		// texts are collected.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out, so blank labels do not shift the positions of the ones that
		// follow.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			found.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}
}
