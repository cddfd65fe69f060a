package com.ixletor.rodo;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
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

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as Android would: the application is created from the
 * manifest, the launcher activity is started by its intent (and each activity that it starts in
 * turn), and what the screen shows is printed. With -Dscreen=CLASS any declared screen is started
 * by its own intent instead.
 *
 * <pre>mvn -q test -Dtest=StartApp [-Dscreen=com.ixletor.rogers.raptv.vod.MainActivity]</pre>
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		final Application app = RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName());
		Intent intent;
		final String screen = System.getProperty("screen", "");
		if (screen.isEmpty())
		{
			final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			final List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
			intent = main.setClassName(app, found.get(0).activityInfo.name);
		}
		else
		{
			intent = new Intent().setClassName(app, screen);
		}
		Activity shown = null;
		for (int hops = 0; intent != null && hops < 5; hops++)
		{
			final Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			System.out.println("started: " + type.getName());
			shown = Robolectric.buildActivity(type, intent).setup().get();
			ShadowLooper.idleMainLooper();
			intent = shadowOf(app).getNextStartedActivity();
		}
		print(shown);
	}

	private static void print(final Activity activity)
	{
		System.out.println("screen: " + activity.getClass().getName() + (activity.getTitle() != null ? " \"" + activity.getTitle() + "\"" : ""));
		print(activity.getWindow().getDecorView(), "  ");
		final Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
		{
			System.out.println("dialog:");
			print(dialog.getWindow().getDecorView(), "  ");
		}
	}

	private static void print(final View view, final String indent)
	{
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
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
