/*
 * Keeps the first child of a dialog's "webViewFrameLayout" frame sized to the visible window area,
 * so its content can stay above the soft keyboard. The constructor registers a global-layout
 * listener, and each layout pass runs possiblyResizeChildOfContent. That method compares the
 * visible frame height, less topHeight, with the value from the last resize and rewrites the
 * child's layout height only when it changed. On Android Q and later in portrait, a navigation-bar
 * height from getVirtualBarHeight is also subtracted.
 */
package com.pelranor.lobby;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.pelranor.common.ResourceLookup;

import java.lang.reflect.Method;

public class AndroidBug5497Workaround {
	private boolean portrait;
	private View mChildOfContent;
	/**
	 * Starts at 0, so the first layout pass resizes unless the usable height is itself 0.
	 */
	private int usableHeightPrevious;
	private FrameLayout.LayoutParams frameLayoutParams;
	private int topHeight;

	private AndroidBug5497Workaround(Dialog dialog, int height,boolean portrait) {

		this.topHeight = height;
		this.portrait = portrait;
		FrameLayout content = (FrameLayout) dialog
				.findViewById(ResourceLookup.getIdentifier2("webViewFrameLayout"));
		mChildOfContent = content.getChildAt(0);
		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						possiblyResizeChildOfContent();
					}
				});
		frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent
				.getLayoutParams();
	}

	/**
	 * The instance is not returned; the layout listener holds the only reference to it.
	 */
	public static void assistActivity(Dialog dialog, int height,boolean portrait) {
		new AndroidBug5497Workaround(dialog, height,portrait);
	}

	private int computeUsableHeight() {
		Rect r = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(r);
		// topHeight is removed so the usable height covers only the area below that top strip.
		return r.bottom - r.top - topHeight;
	}

	private int getVirtualBarHeight(Context ctx) {
		int vh = 0;
		try {
			WindowManager wm = (WindowManager) ctx
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			@SuppressWarnings("rawtypes")
			Class c = Class.forName("android.view.Display");
			@SuppressWarnings("unchecked")
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			DisplayMetrics dm = new DisplayMetrics();
			method.invoke(display, dm);
			// Real display height minus the app-visible height; e.g. 2400 real and 2280 visible
			// give 120.
			vh = dm.heightPixels - display.getHeight();
		} catch (Exception e) {
			// Any reflection or service failure means no bar height is subtracted.
			return 0;
		}
		return vh;
	}

	private void possiblyResizeChildOfContent() {
		int usableHeightNow = computeUsableHeight();
		if (usableHeightNow != usableHeightPrevious) {
			int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
			int heightDifference = usableHeightSansKeyboard - usableHeightNow;
			int vh=0;
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q&&portrait){
				vh = getVirtualBarHeight(mChildOfContent.getContext());
			}

			// A drop of more than a quarter of the root height counts as the keyboard being open,
			// e.g. root 2000, usable 1100: difference 900 > 500.
			if (heightDifference > (usableHeightSansKeyboard / 4)) {
				// Equals usableHeightNow - vh, so the child ends at the visible frame's bottom,
				// e.g. 1100 - vh.
				frameLayoutParams.height = usableHeightSansKeyboard - heightDifference-vh;
			} else {
				// Keyboard treated as closed: the child fills the root height less the top strip
				// and bar.
				frameLayoutParams.height = usableHeightSansKeyboard - topHeight-vh;
			}

			mChildOfContent.requestLayout();
			usableHeightPrevious = usableHeightNow;
		}
	}
}
