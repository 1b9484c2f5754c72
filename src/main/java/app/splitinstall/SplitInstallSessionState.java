package app.splitinstall;

import android.app.PendingIntent;

import java.util.List;

/**
 * One state update of an install session, as the listeners receive it. Status: 1 pending,
 * 2 downloading, 3 downloaded, 4 installing, 5 installed, 6 failed, 7 canceled, 8 requires user
 * confirmation, 9 canceling.
 */
public abstract class SplitInstallSessionState {
    public abstract int getSessionId();

    public abstract int getStatus();

    public abstract int getErrorCode();

    public abstract long getBytesDownloaded();

    public abstract long getTotalBytesToDownload();

    public abstract PendingIntent getResolutionIntent();

    abstract List getModuleNamesNullable();

    abstract List getLanguagesNullable();

    abstract List getSplitFileIntents();
}
