/*
 * Turns a resource name into its integer id at run time by asking the app's Resources for that
 * name under one resource type. Each public method only fixes the type string ("id", "layout",
 * "string" and so on) and passes through to the one private lookup. A name with no match therefore
 * gives 0 and never throws, and callers such as RCUIUtility must allow for it.
 */
package com.prilano.zeus;

import android.content.Context;

/**
 * Finds the library's resources by name in the host app's resources, so the library carries no
 * fixed resource ids.
 */
final class RCResource {

	public static int getID(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getLayoutID(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getStringID(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getColorID(Context context, String name) {
		return getIdentifier(context, name, "color");
	}

	public static int getDrawableID(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getDimenID(Context context, String name) {
		return getIdentifier(context, name, "dimen");
	}

	public static int getMenuID(Context context, String name) {
		return getIdentifier(context, name, "menu");
	}

	// 0 if the host app has no such resource
	private static int getIdentifier(Context context, String name, String type) {
		// The package searched is context.getPackageName(), the package of the running app. Names
		// must be defined in the app that embeds this code, under exactly the given type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	private RCResource() {
	}
}
