/*
 * Resolves Android resource IDs by name for the types id, layout and style, against the package of
 * the Activity passed to init. init must run before any lookup, and getIdentifier returns 0 for a
 * name it cannot find.
 */
package com.pelranor.common;

import android.app.Activity;

public  abstract class ResourceLookup {
	private static String packageName="";
	private static Activity activity;
	public static void init(Activity activity_param)
	{
		activity = activity_param;
		packageName = activity_param.getPackageName();
	}
	public static int getIdentifier2(String idName) {
		return lookupResource("id", idName);
	}
	public static int getLayoutIdentifier(String idName) {
		return lookupResource("layout", idName);
	}
	private static int lookupResource(String type, String idName) {
		return activity.getResources().getIdentifier(idName, type, packageName);
	}
	public static int getStyleIdentifier(String idName) {
		return lookupResource("style", idName);
	}
}
