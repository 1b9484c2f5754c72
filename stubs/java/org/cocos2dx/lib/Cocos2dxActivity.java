/*
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib.Cocos2dxActivity). The engine is
 * not rebuilt: init() builds the game view from onCreateView() and shows it, the helpers run, and
 * activity-result launchers registered here get the results of the activities they start.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia;

import java.util.HashMap;
import java.util.Map;

public class Cocos2dxActivity extends Activity {

    private static final int FIRST_LAUNCHER_REQUEST = 0xC0C0;

    protected Cocos2dxGLSurfaceView mGLSurfaceView;
    protected FrameLayout mFrameLayout;
    protected int[] mGLContextAttrs;
    protected boolean bUnsatisfiedLinkError = false;
    private final Map<Integer, ActivityResultCallback<Uri>> launchers = new HashMap<>();

    /** Red, green, blue, alpha, depth and stencil sizes that the GL context asks for. */
    private static int[] getGLContextAttrs() {
        return new int[]{5, 6, 5, 0, 16, 8};
    }

    private static android.content.Context sContext;

    /** The activity most recently created. */
    public static android.content.Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        if (!isDeferredInit()) {
            onLoadNativeLibraries();
            init();
            initHelpers();
        }
    }

    protected boolean isDeferredInit() {
        return false;
    }

    protected void onLoadNativeLibraries() {
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    /** Puts the game view from onCreateView() into a frame and shows it. */
    public void init() {
        mFrameLayout = new FrameLayout(this);
        mGLSurfaceView = onCreateView();
        mFrameLayout.addView(mGLSurfaceView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(mFrameLayout);
    }

    protected void initHelpers() {
        Cocos2dxHelper.init(this);
    }

    protected void resumeIfHasFocus() {
        if (hasWindowFocus() && mGLSurfaceView != null) {
            Cocos2dxHelper.onResume();
            mGLSurfaceView.onResume();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeIfHasFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mGLSurfaceView != null) {
            Cocos2dxHelper.onPause();
            mGLSurfaceView.onPause();
        }
    }

    public void showDialog(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** The launcher starts the contract's intent; its result reaches the callback. */
    public ActivityResultLauncher registerForActivityResult(PickVisualMedia contract,
            ActivityResultCallback<Uri> callback) {
        final int requestCode = FIRST_LAUNCHER_REQUEST + launchers.size();
        launchers.put(requestCode, callback);
        return new ActivityResultLauncher(
                request -> startActivityForResult(contract.createIntent(this, request), requestCode));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultCallback<Uri> callback = launchers.get(requestCode);
        if (callback != null) {
            callback.onActivityResult(PickVisualMedia.parseResult(resultCode, data));
        }
    }
}
