/*
 * Hosts the game's Cocos2d-x activity: it shows a splash image, loads the native "game" library on
 * a background thread, and only then runs the engine init and the helper APIs. Splash timing is
 * coordinated with a draw listener, a 500 ms fallback and Choreographer frame callbacks, and the
 * splash is hidden once the library is loaded and native code reports the login UI ready.
 * Push-notification taps are queued as intents, survive recreation through saved state, and are
 * sent to native code once the library is ready. Every lifecycle forward to the native or
 * third-party APIs is skipped until m_bIsLibLoaded is true and linking has not failed.
 */
package com.pelranor.lobby;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Choreographer;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.pelranor.common.AndroidApi;
import com.pelranor.common.AndroidShare;
import com.pelranor.common.AndroidThirdApi;
import com.pelranor.sdk.AppsFlyerApi;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.ExScreenAdapt;

public class lobby extends Cocos2dxActivity {
    /**
     * Values passed to the native push tracker: cold start when no live, initialized activity
     * exists, otherwise foreground or background depending on m_bPushForeground.
     */
    final static int PUSH_CLICK_COLD_START = 1;
    final static int PUSH_CLICK_FOREGROUND = 2;
    final static int PUSH_CLICK_BACKGROUND = 3;
    /**
     * Intent extra holding the state recorded when the tap was first queued, so a later drain
     * reports the state at tap time rather than at tracking time.
     */
    final static String PUSH_CLICK_STATE_EXTRA = "push_click_state";
    /**
     * Set on an intent once it has been reported, so preparePushClickIntent will not queue it
     * again.
     */
    private static final String PUSH_CLICK_TRACKED_EXTRA = "push_click_tracked";
    private static final String PUSH_PENDING_CLICKS_STATE = "push_pending_clicks";
    /**
     * The same four extra names that trackPushClickIntent reads and passes to
     * nativeTrackPushClick.
     */
    final static String[] PUSH_DATA_KEYS = new String[]{
            "bizId",
            "arg1",
            "arg2",
            "userId",
    };

    /**
     * True from onCreate/onResume until onPause; unlike m_bPushForeground it drops at pause, not
     * at stop.
     */
    public static boolean isAppForeground = false;
    private static boolean bNeedInit = true;
    public static String strDXUrl = "";
    /**
     * True between onResume and onStop/onDestroy; getPushClickState uses it to tell foreground
     * from background taps.
     */
    private boolean m_bPushForeground = false;
    /**
     * True when the activity was recreated from saved state; trackPushClickIntent then does not
     * re-queue getIntent(), because the saved queue already holds what was pending. onNewIntent
     * clears it.
     */
    private boolean m_bRestoredPushLaunchIntent = false;
    /**
     * Push-tap intents waiting to be reported, drained front to back; entries stay here until the
     * native call succeeds.
     */
    private final List<Intent> m_pendingPushClickIntents = new ArrayList<>();

    /**
     * Called from native code when the login UI is ready; hops to the UI thread, sets the flag and
     * lets tryHideSplash run, which still also needs the library to be loaded. Does nothing if no
     * activity instance has been created.
     */
    public static void onNativeLoginUiReady() {
        Activity activity = lobby.mlobby;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lobby.mlobby.m_bLoginUiReady = true;
                lobby.mlobby.tryHideSplash();
            }
        });
    }

    /**
     * An intent counts as a push tap if its "from_push" extra is the string "1" or it carries a
     * "google.message_id" extra; null intents or intents without extras are not.
     */
    static boolean isPushClickIntent(Intent intent) {
        if (intent == null) {
            return false;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return false;
        }
        if ("1".equals(extras.getString("from_push"))) {
            return true;
        }
        return extras.containsKey("google.message_id");
    }

    /**
     * Queues the current launch intent unless state was restored, then, only once the library is
     * loaded, reports each queued tap with its recorded state and its bizId/arg1/arg2/userId
     * extras.
     */
    private void trackPushClickIntent() {
        if (!m_bRestoredPushLaunchIntent) {
            preparePushClickIntent(getIntent(), getPushClickState());
        }

        if (bUnsatisfiedLinkError || !m_bIsLibLoaded) {
            return;
        }

        while (!m_pendingPushClickIntents.isEmpty()) {
            Intent intent = m_pendingPushClickIntents.get(0);
            // Intents without a recorded state are reported as cold starts.
            int notifyState = intent.getIntExtra(PUSH_CLICK_STATE_EXTRA, PUSH_CLICK_COLD_START);
            try {
                AndroidApi.nativeTrackPushClick(
                        notifyState,
                        intent.getStringExtra("bizId"),
                        intent.getStringExtra("arg1"),
                        intent.getStringExtra("arg2"),
                        intent.getStringExtra("userId"));
                // The tracked flag is set before removal so the same intent object, still held as
                // getIntent(), is rejected if queued again.
                intent.putExtra(PUSH_CLICK_TRACKED_EXTRA, true);
                m_pendingPushClickIntents.remove(0);
            } catch (UnsatisfiedLinkError e) {
                Log.w("FCM", "push click tracker native entry not ready", e);
                return;
            }
        }
    }

    /**
     * Queues a push-tap intent that has not been reported yet, stamping it with notifyState only
     * if it has no state already.
     */
    private void preparePushClickIntent(Intent intent, int notifyState) {
        if (!isPushClickIntent(intent) || intent.getBooleanExtra(PUSH_CLICK_TRACKED_EXTRA, false)) {
            return;
        }
        if (!intent.hasExtra(PUSH_CLICK_STATE_EXTRA)) {
            intent.putExtra(PUSH_CLICK_STATE_EXTRA, notifyState);
        }
        // Intent does not override equals, so this only skips the exact same object, not an
        // equivalent intent.
        if (!m_pendingPushClickIntents.contains(intent)) {
            m_pendingPushClickIntents.add(intent);
        }
    }

    /**
     * Must run before super.onCreate so the launch tap is queued as a cold start before anything
     * else can look at it; with saved state, only the saved snapshots are re-queued and each keeps
     * its stamped state.
     */
    private void restorePushClickIntents(Bundle savedInstanceState) {
        m_bRestoredPushLaunchIntent = savedInstanceState != null;
        if (savedInstanceState == null) {
            preparePushClickIntent(getIntent(), PUSH_CLICK_COLD_START);
            return;
        }

        ArrayList<Intent> savedIntents = savedInstanceState.getParcelableArrayList(PUSH_PENDING_CLICKS_STATE);
        if (savedIntents == null) {
            return;
        }
        for (Intent savedIntent : savedIntents) {
            preparePushClickIntent(savedIntent, PUSH_CLICK_COLD_START);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Copies are saved so the bundle holds intents whose extras, including the recorded state,
        // match the queue at save time.
        ArrayList<Intent> snapshots = new ArrayList<>();
        for (Intent pending : m_pendingPushClickIntents) {
            snapshots.add(new Intent(pending));
        }
        outState.putParcelableArrayList(PUSH_PENDING_CLICKS_STATE, snapshots);
        super.onSaveInstanceState(outState);
    }

    /**
     * Splash callbacks are cancelled and the splash removed before super.onDestroy so no posted
     * runnable or frame callback starts init on a dying activity.
     */
    @Override
    protected void onDestroy() {
        System.out.println("MainActivity onDestroy");
        cancelSplashCocosInitSchedule();
        hideSplash();
        super.onDestroy();
        m_bPushForeground = false;
        if (bUnsatisfiedLinkError || !m_bIsLibLoaded) {
            return;
        }
        AndroidThirdApi.onDestroy();
    }

    public static lobby mlobby;

    /**
     * Prefers the system photo picker, restricted to images, when the launcher is registered and
     * the picker is available; its result arrives through the m_pickMedia callback set in
     * onCreate.
     */
    public void openImageChooserActivity() {
        try {
            boolean isSupported = ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(this);
            if (this.m_pickMedia != null && isSupported) {
                this.m_pickMedia.launch(new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                        .build());
                return;
            }
            // Fallback: a document chooser limited to image and video MIME types; its result
            // returns via onActivityResult with ON_ACT_WEB_IMG_FROM_ALBUM.
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            String[] mimeTypes = {"image/*", "video/*"};
            i.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "Image Chooser"), AndroidApi.ON_ACT_WEB_IMG_FROM_ALBUM);

        } catch (Exception e) {
            System.out.println("PickVisualMediaRequest Exception" + e.getMessage());
        }


    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        System.out.println("MainActivity onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        ExScreenAdapt.hideBottomMenu(this);
        try {
            if (this.m_bIsLibLoaded && !bUnsatisfiedLinkError) {
                AndroidApi.ScheduleStaleWebViewCheck("onConfigurationChanged");
            }
        } catch (Exception e) {
            System.out.println("onConfigurationChanged ScheduleStaleWebViewCheck Exception: " + e.getMessage());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Requests an RGB565 surface with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
     */
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

        int redSize = 5;
        int greenSize = 6;
        int blueSize = 5;
        int alphaSize = 0;
        int depthSize = 16;
        int stencilSize = 8;

        glSurfaceView.setEGLConfigChooser(redSize, greenSize, blueSize, alphaSize,
                depthSize, stencilSize);
        return glSurfaceView;
    }

    /**
     * Runs on the background thread started by startCocosInitOnce; a link failure is recorded in a
     * flag instead of thrown so continueCocosInit can show an error.
     */
    @Override
    protected void onLoadNativeLibraries() {
        try {
            System.loadLibrary("game");
            s_bSoLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            bUnsatisfiedLinkError = true;
        }
    }

    /**
     * Set at the end of continueCocosInit, after all helpers are initialized; every lifecycle
     * forward and push drain checks it.
     */
    private boolean m_bIsLibLoaded = false;
    private boolean m_bLoginUiReady = false;
    /**
     * Time to wait for the first splash draw before starting init anyway.
     */
    private static final int SPLASH_INIT_FALLBACK_MS = 500;
    /**
     * Upper bound on how long the splash stays up if tryHideSplash never succeeds.
     */
    private static final int SPLASH_HIDE_TIMEOUT_MS = 20000;
    /**
     * Guards the draw listener so only the first onDraw posts work; set true by the fallback path
     * too, so a late draw does nothing.
     */
    private boolean m_bSplashDrawSeen = false;
    /**
     * Set once and never cleared, so at most one two-frame hide sequence is ever scheduled.
     */
    private boolean m_bHideSplashScheduled = false;
    /**
     * Makes startCocosInitOnce start the library-loading thread at most once, however many of the
     * splash paths reach it.
     */
    private boolean m_bInitStarted = false;
    private Thread m_pSoLoadThread;
    private RelativeLayout m_splashLayout = null;
    private ViewTreeObserver.OnDrawListener m_splashDrawListener = null;
    private final Handler m_mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable m_hideSplashTimeout = new Runnable() {
        @Override
        public void run() {
            hideSplash();
        }
    };
    /**
     * Shared final step of both the 500 ms fallback and the frame-callback path; it ends the
     * splash wait and starts init unless the activity is going away.
     */
    private final Runnable m_startCocosInitRunnable = new Runnable() {
        @Override
        public void run() {
            m_bSplashDrawSeen = true;
            detachSplashDrawListener();
            if (isFinishing() || isDestroyed()) {
                return;
            }
            startCocosInitOnce();
        }
    };
    /**
     * Posted from onDraw so the listener is removed outside the draw dispatch; it swaps the
     * fallback for a vsync-aligned frame callback.
     */
    private final Runnable m_afterSplashDrawRunnable = new Runnable() {
        @Override
        public void run() {
            detachSplashDrawListener();
            // [锚点 A] 已收到 splash onDraw：取消 500ms 兜底，改由 postFrameCallback 对齐合成帧再 startCocosInitOnce，避免与 fallback 双触发、避免固定墙钟空转
            m_mainHandler.removeCallbacks(m_startCocosInitRunnable);
            Choreographer.getInstance().postFrameCallback(m_splashInitFrameCallback);
        }
    };
    /** [锚点 B] Choreographer 对齐到垂直同步；全程与 [锚点 A] 成对使用，勿单独删一条导致双触发或永不初始化 */
    private final Choreographer.FrameCallback m_splashInitFrameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            // Removes any pending copy first so the frame path leaves exactly one start runnable
            // queued.
            m_mainHandler.removeCallbacks(m_startCocosInitRunnable);
            // post(Runnable)：投递到主线程消息队列，而不是在 doFrame 内直接调用 startCocosInitOnce()
            m_mainHandler.post(m_startCocosInitRunnable);
        }
    };

    private boolean isSplashShowing() {
        return m_splashLayout != null && m_splashLayout.getParent() != null;
    }

    /**
     * Idempotent: clears the listener reference even when the observer is dead or removal throws.
     */
    private void detachSplashDrawListener() {
        if (m_splashDrawListener == null) {
            return;
        }

        try {
            if (m_splashLayout != null) {
                ViewTreeObserver observer = m_splashLayout.getViewTreeObserver();
                if (observer.isAlive()) {
                    observer.removeOnDrawListener(m_splashDrawListener);
                }
            }
        } catch (Exception ignore) {
        }
        m_splashDrawListener = null;
    }

    /**
     * Elevation 100 keeps the splash drawn above views added later, such as the GL surface created
     * in init().
     */
    private void bringSplashToFront() {
        if (m_splashLayout == null) {
            return;
        }

        try {
            m_splashLayout.bringToFront();
            m_splashLayout.setElevation(100);
        } catch (Exception ignore) {
        }
    }

    /**
     * Installs a one-shot draw listener on the splash and, in every case, a 500 ms fallback; if
     * the observer is dead or throws, only the fallback remains. Duplicate starts are absorbed by
     * startCocosInitOnce.
     */
    private void scheduleCocosInitAfterSplashFirstFrame() {
        m_bSplashDrawSeen = false;
        // [锚点 C] 首次 splash 布局树上的 OnDrawListener：用于时序对齐；与 [锚点 A][锚点 B] 不可删其中一段
        m_splashDrawListener = new ViewTreeObserver.OnDrawListener() {
            @Override
            public void onDraw() {
                if (m_bSplashDrawSeen) {
                    return;
                }
                m_bSplashDrawSeen = true;
                m_mainHandler.post(m_afterSplashDrawRunnable);
            }
        };

        try {
            ViewTreeObserver observer = m_splashLayout.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.addOnDrawListener(m_splashDrawListener);
            } else {
                m_splashDrawListener = null;
            }
        } catch (Exception ignore) {
            m_splashDrawListener = null;
        }

        // onDraw 未回调时的兜底初始化，与 [锚点 A] 并存
        m_mainHandler.postDelayed(m_startCocosInitRunnable, SPLASH_INIT_FALLBACK_MS);
    }

    /**
     * Marks the draw as seen and removes the listener, both posted runnables and the frame
     * callback, so nothing can still call startCocosInitOnce.
     */
    private void cancelSplashCocosInitSchedule() {
        m_bSplashDrawSeen = true;
        detachSplashDrawListener();
        m_mainHandler.removeCallbacks(m_afterSplashDrawRunnable);
        m_mainHandler.removeCallbacks(m_startCocosInitRunnable);
        Choreographer.getInstance().removeFrameCallback(m_splashInitFrameCallback);
    }

    /**
     * Loads the library off the main thread at display priority, then returns to the UI thread for
     * continueCocosInit, which is skipped if the activity is finishing or destroyed by then.
     */
    private void startCocosInitOnce() {
        if (m_bInitStarted) {
            return;
        }
        m_bInitStarted = true;

        m_pSoLoadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
                onLoadNativeLibraries();
                lobby.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        continueCocosInit();
                    }
                });
            }
        });
        m_pSoLoadThread.setPriority(Thread.MAX_PRIORITY);
        m_pSoLoadThread.start();
    }

    /**
     * On link failure, sets m_bIsLibLoaded but keeps bUnsatisfiedLinkError set, so later lifecycle
     * forwards still return early; it then hides the splash and shows an error dialog.
     */
    private void continueCocosInit() {
        if (bUnsatisfiedLinkError) {
            m_bIsLibLoaded = true;
            hideSplash();
            showDialog("Error", "please re-download the game from official channels and try again.");
            return;
        }

        try {
            Cocos2dxHelper.init(this);
            // getGLContextAttrs is reached by reflection and invoked with a null receiver as a
            // static method; any failure is ignored and mGLContextAttrs keeps its previous value.
            Method getGLContextAttrs = Cocos2dxActivity.class.getDeclaredMethod("getGLContextAttrs");
            getGLContextAttrs.setAccessible(true);
            mGLContextAttrs = (int[]) getGLContextAttrs.invoke(null);
        } catch (Exception ignore) {
        }

        init();
        // init() adds the engine views, so the splash is raised again to stay on top.
        bringSplashToFront();
        initHelpers();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ExScreenAdapt.setFullScreenWindowLayoutInDisplayCutout(this);
        ExScreenAdapt.hideBottomMenu(this);
        AndroidApi.IniAndroidApi(this);
        AndroidThirdApi.IniAndroidVac(this);
        AndroidShare.IniAndroidShare(this);
        com.pelranor.common.ResourceLookup.init(this);

        // Set only after every helper is initialized, so lifecycle callbacks arriving earlier skip
        // native calls.
        m_bIsLibLoaded = true;
        resumeIfHasFocus();
        // Drains push taps queued before the library was ready and sends the launch link to native
        // code.
        processExtraData();
        tryHideSplash();
    }

    /**
     * While the splash is still up and the library is loaded, resumes the helper and the GL view
     * directly; failures are ignored.
     */
    private void ensureSplashGlResumed() {
        if (!isSplashShowing()
                || !m_bIsLibLoaded
                || bUnsatisfiedLinkError) {
            return;
        }

        try {
            Cocos2dxHelper.onResume();
            if (mGLSurfaceView != null) {
                mGLSurfaceView.onResume();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Shows nothing if a splash is already attached, if the library was loaded earlier in this
     * process (s_bSoLoaded is static, so a recreated activity skips it), or if no "splash"
     * drawable exists.
     */
    private void showSplash() {
        if (isSplashShowing()) {
            return;
        }
        if (s_bSoLoaded) {
            return;
        }

        int splashResId = getResources().getIdentifier("splash", "drawable", getPackageName());
        if (splashResId == 0) {
            return;
        }

        m_splashLayout = new RelativeLayout(this);
        m_splashLayout.setBackgroundColor(0xFF000000);
        ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setImageResource(splashResId);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        m_splashLayout.addView(iv, lp);
        // Clickable so touches are consumed by the splash instead of reaching views beneath it.
        m_splashLayout.setClickable(true);

        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        decorView.addView(m_splashLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        bringSplashToFront();
        m_mainHandler.removeCallbacks(m_hideSplashTimeout);
        // Restarts the 20 s safety timeout so the splash is removed even if the hide conditions
        // are never met.
        m_mainHandler.postDelayed(m_hideSplashTimeout, SPLASH_HIDE_TIMEOUT_MS);
    }

    /**
     * Both conditions must hold, and it is called from each side: continueCocosInit,
     * onNativeLoginUiReady and onResume.
     */
    private void tryHideSplash() {
        if (!m_bIsLibLoaded || !m_bLoginUiReady) {
            return;
        }

        scheduleHideSplashAfterFrames(2);
    }

    /**
     * Counts frames in a self-reposting callback; with frameCount 2, callbacks 1 and 2 repost and
     * callback 3 hides the splash.
     */
    private void scheduleHideSplashAfterFrames(final int frameCount) {
        if (m_bHideSplashScheduled) {
            return;
        }
        m_bHideSplashScheduled = true;

        final Choreographer choreographer = Choreographer.getInstance();
        final int[] frames = {0};
        choreographer.postFrameCallback(new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                frames[0]++;
                if (frames[0] <= frameCount) {
                    choreographer.postFrameCallback(this);
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideSplash();
                    }
                });
            }
        });
    }

    /**
     * Clears m_splashLayout before removal so isSplashShowing turns false at once and repeated
     * calls return early.
     */
    private void hideSplash() {
        if (m_splashLayout == null) {
            return;
        }

        m_mainHandler.removeCallbacks(m_hideSplashTimeout);
        detachSplashDrawListener();
        final RelativeLayout layout = m_splashLayout;
        m_splashLayout = null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    android.view.ViewParent parent = layout.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(layout);
                    }
                } catch (Exception ignore) {
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both foreground flags are set before the library check so push state is correct even
        // during startup.
        m_bPushForeground = true;
        isAppForeground = true;
        // Runs before the lib-loaded check; it returns early on its own if the splash is gone or
        // the library is not loaded.
        ensureSplashGlResumed();
        tryHideSplash();
        if (bUnsatisfiedLinkError || !m_bIsLibLoaded) {
            return;
        }

        // Resends the current intent's link and drains queued push taps on every resume after
        // init.
        processExtraData();
        AndroidThirdApi.onResume();
        System.out.println("MainActivity  onResume");
        ExScreenAdapt.hideBottomMenu(this);
        AndroidApi.onResum();


    }

    @Override

    public void onPause() {
        super.onPause();


        isAppForeground = false;


        if (bUnsatisfiedLinkError || !m_bIsLibLoaded) {
            return;
        }

        AndroidThirdApi.onPause();
        System.out.println("MainActivity  onPause");

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Queues the launch push tap before super.onCreate and before any init can drain the
        // queue.
        restorePushClickIntents(savedInstanceState);
        super.onCreate(savedInstanceState);
        mlobby = this;
        isAppForeground = true;
        ExScreenAdapt.setFullScreenWindowLayoutInDisplayCutout(this);
        ExScreenAdapt.hideBottomMenu(this);
        // When a splash is shown, init waits for its first draw or the fallback; otherwise init
        // starts at once.
        showSplash();
        if (m_splashLayout != null) {
            scheduleCocosInitAfterSplashFirstFrame();
        } else {
            startCocosInitOnce();
        }
        AppsFlyerApi.Ini(mlobby);
        System.out.println("MainActivity onCreate:" + this.toString());

        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // compute the SHA1 of each signing certificate in the background (result is not used)
        new Thread(new Runnable() {
            @Override
            public void run() {
                PackageManager manager = getPackageManager();
                try {
                    String name = getApplicationContext().getPackageName();
                    android.content.pm.PackageInfo packageInfo = manager.getPackageInfo(name, PackageManager.GET_SIGNATURES);
                    Signature[] signatures = packageInfo.signatures;
                    for (Signature signature : signatures) {
                        MessageDigest sha1 = MessageDigest.getInstance("SHA");
                        sha1.update(signature.toByteArray());
                        final String key = new String(Base64.encode(sha1.digest(), Base64.DEFAULT));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    System.out.println("Name not found" + e.toString());
                } catch (NoSuchAlgorithmException e) {

                    System.out.println("No such an algorithm" + e.toString());
                } catch (Exception e) {
                    System.out.println("Exception" + e.toString());
                }
            }
        }).start();

        // Registered in onCreate, as the platform requires, before the activity is started.
        m_pickMedia = registerForActivityResult(
                new ActivityResultContracts.PickVisualMedia(),
                uri -> {
                    if (uri != null) {
                        Intent intent = new Intent();
                        intent.setData(uri);
                        AndroidApi.onActivityResult(AndroidApi.ON_ACT_WEB_IMG_FROM_ALBUM, Activity.RESULT_OK, intent);
                    } else {
                        AndroidApi.onActivityResult(AndroidApi.ON_ACT_WEB_IMG_FROM_ALBUM, Activity.RESULT_CANCELED, null);
                    }

                }
        );
    }

    @Override
    public void onStart() {
        super.onStart();
        if (bUnsatisfiedLinkError || !m_bIsLibLoaded) {
            return;
        }

        AndroidThirdApi.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        m_bPushForeground = false;
        if (bUnsatisfiedLinkError || !m_bIsLibLoaded) {
            return;
        }
        Log.i("MainActivity", "onStop");
        AndroidThirdApi.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent replaces the launch intent, so trackPushClickIntent may again queue
        // getIntent().
        m_bRestoredPushLaunchIntent = false;
        // The state is computed before setIntent and before the super call, from the current
        // foreground flag.
        preparePushClickIntent(intent, getPushClickState());
        System.out.println("onNewIntent");

        super.onNewIntent(intent);
        setIntent(intent);

        if (bUnsatisfiedLinkError || !m_bIsLibLoaded) return;

        AndroidThirdApi.onNewIntent(intent);
        processExtraData();
    }

    /**
     * Returns cold start when no activity exists, it is destroyed, or the library is not loaded;
     * otherwise foreground or background from m_bPushForeground.
     */
    static int getPushClickState() {
        if (mlobby == null || mlobby.isDestroyed() || !mlobby.m_bIsLibLoaded) {
            return PUSH_CLICK_COLD_START;
        }
        return mlobby.m_bPushForeground ? PUSH_CLICK_FOREGROUND : PUSH_CLICK_BACKGROUND;
    }

    /**
     * Sends the intent's link to native code: the data URI if present, otherwise the "link" extra,
     * which is removed so it is not sent twice.
     */
    private void processExtraData() {
        trackPushClickIntent();

    System.out.println(" processExtraData ******* 1 getDataString="+getIntent().getDataString());

        String linkUrl = getIntent().getDataString();
        if (linkUrl == null) {
            Bundle extraData = getIntent().getExtras();
            if (extraData != null) {
                linkUrl = extraData.getString("link");
                getIntent().removeExtra("link");
            }
        }
        // Example: a push tap with link extra "x" sends "game_ProcessExtraData_Push=x"; a plain
        // intent without a link sends "game_ProcessExtraData=null".
        String dataString = isPushClickIntent(getIntent()) ? "game_ProcessExtraData_Push=" : "game_ProcessExtraData=";
        dataString += linkUrl;
        AndroidApi.nativeSendUserData(dataString);
        System.out.println(" processExtraData ******* 2 getDataString="+dataString);
        // For these link patterns the intent's data is cleared so the next resume does not resend
        // the same link.
        if (dataString.indexOf("dmnfriendroom") >= 0)
            getIntent().setData(null);

        if (dataString.indexOf("dmnfbcommunity") >= 0) getIntent().setData(null);

        if (dataString.indexOf("dmnopen://open") >= 0) {
            strDXUrl = linkUrl;
            getIntent().setData(null);
        }

        if (dataString.indexOf("dmnclub://open") >= 0)
            getIntent().setData(null);

        if (dataString.indexOf("dmnopen://") >= 0)
            getIntent().setData(null);

        // The "1" message is sent once per process, since the flag is static.
        if (g_processExtraData == true) {
            return;
        }
        g_processExtraData = true;

        AndroidApi.nativeSendUserData("1");

    }

    private static boolean g_processExtraData = false;
    ActivityResultLauncher m_pickMedia = null;

    /**
     * sdf 只构造一次，依靠Synchronized保证线程安全
     *
     * @param timestamp 毫秒级时间戳
     */
    public static synchronized String formatUTC(long timestamp, String pattern) {
        // An empty or null pattern falls back to "yyyy-MM-dd HH:mm:ss".
        if (TextUtils.isEmpty(pattern)) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }
        // The formatter is built once with the first pattern and later calls switch its pattern,
        // so synchronized keeps the shared instance consistent across threads.
        if (sdf == null) {
            try {
                sdf = new SimpleDateFormat(pattern, Locale.CHINA);
            } catch (Throwable e) {

            }
        } else {
            sdf.applyPattern(pattern);
        }
        // Returns the literal "NULL" if the formatter could not be built.
        return sdf == null ? "NULL" : sdf.format(timestamp);
    }

    private static List<Integer> listPushCount = new ArrayList<>();
    private static SimpleDateFormat sdf = null;


    /**
     * Before init, only the base class handles results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("onActivityResult:requestCode=" + requestCode);
        if (bUnsatisfiedLinkError || !m_bIsLibLoaded) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Picker results reach AndroidApi before the base and third-party handlers; all other
        // codes reach it after them, so each code reaches it exactly once.
        if (requestCode == AndroidApi.ON_ACT_WEB_IMG_FROM_ALBUM) {
            AndroidApi.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        AndroidThirdApi.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AndroidApi.ON_ACT_WEB_IMG_FROM_ALBUM) {

        } else {
            AndroidApi.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns true; this class loads the library and calls init() itself from continueCocosInit
     * after the splash.
     */
    @Override
    protected boolean isDeferredInit() {
        return true;
    }

    /**
     * Static so a recreated activity in the same process knows the library is already loaded and
     * skips the splash.
     */
    private static boolean s_bSoLoaded = false;
}
