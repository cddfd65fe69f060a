/*
 * Runs the app end to end inside one Robolectric test method. It first starts each listed server
 * through its static main, then prepares the application as a device would: a default
 * uncaught-exception handler, the manifest's permissions granted, and a native library directory
 * set. Next it picks an intent, either the launcher's or the one named by the screen property, and
 * follows the chain of started activities for at most five hops. It then pumps the main looper for
 * about three seconds and prints the visible text of the last screen and of any dialog that is
 * showing.
 */
package com.ixletor.rodo;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as Android would: the application is created from the
 * manifest, the launcher activity is started by its intent (and each activity that it starts in
 * turn), and what the screen shows is printed. With -Dscreen=CLASS any declared screen is started
 * by its own intent instead, with the extras given as -Dextra.NAME=VALUE (a VALUE that names an
 * enum constant, such as pkg.Type.CONSTANT, is passed as that constant). The stand-in servers
 * under stubs/server are started first, on this machine's loopback.
 *
 * <pre>mvn -q test -Dtest=StartApp [-Dscreen=com.ixletor.rogers.raptv.vod.MainActivity]</pre>
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		// the account server's stand-in serves its own port, the app's link feed and, over https,
		// the host that the sign-in library names
		start(stubs.server.backend.BackendServer.class);
		start(stubs.server.vstb.VstbServer.class);
		start(stubs.server.vstb.EventReportServer.class);
		start(stubs.server.zeus.ZeusServer.class);
		// The extra strings are passed as the server's main arguments; the first start uses none.
		start(stubs.server.zeus.ZeusServer.class, "7890");
		start(stubs.server.zeus.ZeusServer.class, "443", "--https");
		start(stubs.server.drm.DrmServer.class);
		final Application app = RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName());
		// Android's runtime gives every process a default handler for uncaught exceptions, which the
		// app chains to; a plain JVM has none.
		if (Thread.getDefaultUncaughtExceptionHandler() == null)
		{
			Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
		}
		// The user granted the permissions that the manifest asks for in an earlier run, so the
		// application is created as it is in a process that has them.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		// The device installs the app's native libraries in a directory of its own; the build puts
		// the DRM agent's stand-in in target/native.
		app.getApplicationInfo().nativeLibraryDir = new File("target/native").getAbsolutePath();
		// Called here, after permissions and the native directory are set, so onCreate sees them.
		app.onCreate();
		Intent intent;
		// An empty value, the default, selects the launcher path.
		final String screen = System.getProperty("screen", "");
		if (screen.isEmpty())
		{
			final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			final List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
			// Takes the first launcher activity found; if the manifest declares none, get(0)
			// throws and the run stops.
			intent = main.setClassName(app, found.get(0).activityInfo.name);
		}
		else
		{
			intent = new Intent().setClassName(app, screen);
			// Each system property named "extra.NAME" becomes an extra named NAME; properties
			// without that prefix are ignored.
			for (final String name : System.getProperties().stringPropertyNames())
			{
				if (name.startsWith("extra."))
				{
					putExtra(intent, name.substring("extra.".length()), System.getProperty(name));
				}
			}
		}
		Activity shown = null;
		// Each pass starts one activity and then takes the next intent it started. The loop ends
		// when none was started or after 5 hops, so an activity that keeps starting others cannot
		// loop forever.
		for (int hops = 0; intent != null && hops < 5; hops++)
		{
			final Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			System.out.println("started: " + type.getName());
			// setup() takes the activity through create, start, resume and becoming visible before
			// its first posted work runs.
			shown = Robolectric.buildActivity(type, intent).setup().get();
			// Runs what the activity posted while starting, which is where any next activity gets
			// started.
			ShadowLooper.idleMainLooper();
			intent = shadowOf(app).getNextStartedActivity();
		}
		// The screen's requests answer on other threads: the main looper runs what they post.
		for (int i = 0; i < 30; i++)
		{
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		print(shown);
	}

	private static void start(final Class<?> server, final String... args)
	{
		try
		{
			// The array is cast to Object so that reflection passes it as main's single String[]
			// argument, instead of spreading it into several arguments.
			server.getMethod("main", String[].class).invoke(null, (Object) args);
		}
		catch (final Exception e)
		{
			// A failure inside main arrives wrapped, so getCause() shows the real error. A missing
			// main has no cause, and null is printed.
			System.out.println("not started: " + server.getSimpleName() + " (" + e.getCause() + ")");
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void putExtra(final Intent intent, final String name, final String value)
	{
		// For "pkg.Type.CONSTANT" the class part is "pkg.Type" and the constant is "CONSTANT".
		// With no dot, Math.max gives substring(0, 0), whose empty class name fails to load, so
		// the value stays text.
		final int dot = value.lastIndexOf('.');
		try
		{
			final Class type = Class.forName(value.substring(0, Math.max(dot, 0)));
			// A class that loads but is not an enum also falls through to text. An enum with no
			// such constant makes Enum.valueOf throw IllegalArgumentException, which is not caught
			// here.
			if (type.isEnum())
			{
				intent.putExtra(name, Enum.valueOf(type, value.substring(dot + 1)));
				return;
			}
		}
		catch (final ClassNotFoundException e)
		{
			// not an enum constant: passed as text
		}
		intent.putExtra(name, value);
	}

	private static void print(final Activity activity)
	{
		System.out.println("screen: " + activity.getClass().getName() + (activity.getTitle() != null ? " \"" + activity.getTitle() + "\"" : ""));
		print(activity.getWindow().getDecorView(), "  ");
		// Only the latest dialog is checked, and only if it is still showing.
		final Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
		{
			System.out.println("dialog:");
			print(dialog.getWindow().getDecorView(), "  ");
		}
	}

	private static void print(final View view, final String indent)
	{
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		// Button is tested before TextView because Button extends TextView; buttons print in
		// brackets even when their text is empty.
		if (view instanceof Button)
		{
			System.out.println(indent + "[" + ((Button) view).getText() + "]");
		}
		else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup)
		{
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				print(group.getChildAt(i), indent);
			}
		}
	}
}
