package com.base;

import android.os.Build;
import android.view.WindowManager;

/**
 * Sets how a window's layout treats the display cutout (0 default, 1 short edges, 2 never).
 */
public class WindowCutoutHelper {
	public static void setDisplayCutoutMode(WindowManager.LayoutParams lp, int mode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			lp.layoutInDisplayCutoutMode = mode;
		}
	}
}
