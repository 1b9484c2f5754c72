/*
 * Stand-in for the Play Store's split install service (the store side of on-demand modules).
 * It serves each module as "<module>.apk" from the app's local testing directory: a session id,
 * DOWNLOADING with the file's real byte counts (read in chunks), DOWNLOADED, INSTALLING,
 * INSTALLED; a missing file gives FAILED with -2 (module unavailable); cancel gives CANCELED.
 * Session states are broadcast to the app as the store does; answers come on the main looper.
 */
package com.android.vending.splitinstall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import core.InstallService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SplitInstallService implements InstallService {
    static final String ACTION_SESSION_UPDATE = "com.google.android.play.core.splitinstall.receiver.SplitInstallUpdateIntentService";
    static final int CHUNK_BYTES = 64 * 1024;
    static final long STEP_MS = 100;

    private final Context context;
    private final File moduleDir;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Session> sessions = new HashMap<>();
    private int lastSessionId;

    public SplitInstallService(Context context, File moduleDir) {
        this.context = context;
        this.moduleDir = moduleDir;
    }

    @Override
    public void startInstall(String packageName, List<Bundle> modules, Bundle options, Callback callback) {
        int sessionId = begin(modules);
        handler.post(() -> callback.onStartInstallResult(sessionId, new Bundle()));
    }

    @Override
    public void cancelInstall(String packageName, int sessionId, Bundle options, Callback callback) {
        Session session = sessions.get(sessionId);
        if (session == null) {
            Bundle error = new Bundle();
            error.putInt("error_code", -4); // session not found
            handler.post(() -> callback.onError(error));
            return;
        }
        session.end(7, 0); // canceled
        handler.post(() -> callback.onCancelResult(sessionId, new Bundle()));
    }

    @Override
    public void deferredInstall(String packageName, List<Bundle> modules, Bundle options, Callback callback) {
        begin(modules);
        handler.post(() -> callback.onDeferredInstallResult(new Bundle()));
    }

    /** Opens a session for the modules and runs its first step at once. */
    private int begin(List<Bundle> modules) {
        Session session = new Session(++lastSessionId);
        for (Bundle module : modules) {
            String name = module.getString("module_name");
            if (name == null) continue; // a language entry
            session.moduleNames.add(name);
            File file = moduleDir == null ? null : new File(moduleDir, name + ".apk");
            if (file == null || !file.isFile()) {
                session.end(6, -2); // failed: module unavailable
                return session.id;
            }
            session.files.add(file);
            session.totalBytes += file.length();
        }
        sessions.put(session.id, session);
        session.run();
        return session.id;
    }

    private final class Session implements Runnable {
        final int id;
        final ArrayList<String> moduleNames = new ArrayList<>();
        final List<File> files = new ArrayList<>();
        final byte[] buffer = new byte[8192];
        long totalBytes;
        long bytesDownloaded;
        int fileIndex;
        InputStream in;

        Session(int id) {
            this.id = id;
        }

        /** Downloads the next chunk; once all is read, the next step installs. */
        @Override
        public void run() {
            if (bytesDownloaded < totalBytes) {
                try {
                    long budget = CHUNK_BYTES;
                    while (budget > 0 && fileIndex < files.size()) {
                        if (in == null) in = new FileInputStream(files.get(fileIndex));
                        int n = in.read(buffer, 0, (int) Math.min(budget, buffer.length));
                        if (n < 0) {
                            in.close();
                            in = null;
                            fileIndex++;
                            continue;
                        }
                        bytesDownloaded += n;
                        budget -= n;
                    }
                } catch (IOException e) {
                    end(6, -100); // failed: internal error
                    return;
                }
                send(2, 0); // downloading
                if (bytesDownloaded < totalBytes) {
                    handler.postDelayed(this, STEP_MS);
                    return;
                }
                close();
                send(3, 0); // downloaded
                handler.postDelayed(this, STEP_MS);
                return;
            }
            send(4, 0); // installing
            sessions.remove(id);
            send(5, 0); // installed
        }

        void end(int status, int errorCode) {
            handler.removeCallbacks(this);
            sessions.remove(id);
            close();
            send(status, errorCode);
        }

        void close() {
            try {
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
            in = null;
        }

        void send(int status, int errorCode) {
            Bundle state = new Bundle();
            state.putInt("session_id", id);
            state.putInt("status", status);
            state.putInt("error_code", errorCode);
            state.putLong("bytes_downloaded", bytesDownloaded);
            state.putLong("total_bytes_to_download", totalBytes);
            state.putStringArrayList("module_names", moduleNames);
            state.putStringArrayList("languages", new ArrayList<>());
            context.sendBroadcast(new Intent(ACTION_SESSION_UPDATE)
                    .setPackage(context.getPackageName())
                    .putExtra("session_state", state));
        }
    }
}
