/*
 * Value holder for the reported state of one install session: its id, status, error code, byte
 * counts, module and language lists, a resolution PendingIntent and split file intents. Fields are
 * set once in the constructor, and the lists are stored as given, not copied. equals compares
 * field by field against any SplitInstallSessionState through its getters and treats two nulls as
 * equal. hashCode mixes the same nine fields, so equal values hash alike.
 */
package app.splitinstall;

import android.app.PendingIntent;

import java.util.List;

final class SplitInstallSessionStateValue extends SplitInstallSessionState {
    private final int sessionId; // Session ID
    private final int status; // Install status
    private final int errorCode; // Error code
    private final long bytesDownloaded; // Bytes downloaded
    private final long totalBytesToDownload; // Total bytes to download
    private final List moduleNamesNullable; // Modules names in this session, may be null
    private final List languagesNullable; // Languages in this session, may be null
    private final PendingIntent resolutionIntent; // Intent launched when status is 8
    private final List splitFileIntents; // Split file intents of this session

    /**
     * Null is allowed for both nullable lists, the resolution intent and the split file intents;
     * equals and hashCode handle each of these as null.
     */
    SplitInstallSessionStateValue(int sessionId, int status, int errorCode, long bytesDownloaded, long totalBytesToDownload, List moduleNamesNullable, List languagesNullable, PendingIntent resolutionIntent, List splitFileIntents) {
        this.sessionId = sessionId;
        this.status = status;
        this.errorCode = errorCode;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
        this.moduleNamesNullable = moduleNamesNullable;
        this.languagesNullable = languagesNullable;
        this.resolutionIntent = resolutionIntent;
        this.splitFileIntents = splitFileIntents;
    }

    @Override
    public final long getBytesDownloaded() {
        return this.bytesDownloaded;
    }

    @Override
    public final int getErrorCode() {
        return this.errorCode;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Any SplitInstallSessionState is accepted, not only this class, so the comparison reads
        // the other object through its getters.
        if (obj instanceof SplitInstallSessionState) {
            SplitInstallSessionState sessionState = (SplitInstallSessionState) obj;
            // Primitive fields compare with ==. Each object field matches when both sides are null
            // or equals() holds, so null module lists on both sides match, but null against an
            // empty list does not.
            if (
                    this.sessionId == sessionState.getSessionId() &&
                            this.status == sessionState.getStatus() &&
                            this.errorCode == sessionState.getErrorCode() &&
                            this.bytesDownloaded == sessionState.getBytesDownloaded() &&
                            this.totalBytesToDownload == sessionState.getTotalBytesToDownload() &&
                            (this.moduleNamesNullable == null ? sessionState.getModuleNamesNullable() == null : this.moduleNamesNullable.equals(sessionState.getModuleNamesNullable())) &&
                            (this.languagesNullable == null ? sessionState.getLanguagesNullable() == null : this.languagesNullable.equals(sessionState.getLanguagesNullable())) &&
                            (this.resolutionIntent == null ? sessionState.getResolutionIntent() == null : this.resolutionIntent.equals(sessionState.getResolutionIntent())) &&
                            (this.splitFileIntents == null ? sessionState.getSplitFileIntents() == null : this.splitFileIntents.equals(sessionState.getSplitFileIntents()))
            ) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public final PendingIntent getResolutionIntent() {
        return this.resolutionIntent;
    }

    @Override
    public final int getSessionId() {
        return this.sessionId;
    }

    @Override
    public final int hashCode() {
        int resolutionIntentHash;
        // Starts from sessionId ^ 1000003, then for each later field multiplies by 1000003 and
        // XORs in that field's hash; int overflow simply wraps. A long folds its high 32 bits into
        // the low ones, so 2^32 + 5 gives 5 ^ 1 = 4, and a null field contributes 0.
        int result = (((((((((((((this.sessionId ^ 1000003) * 1000003) ^ this.status) * 1000003) ^ this.errorCode) * 1000003) ^
                ((int) (this.bytesDownloaded ^ (this.bytesDownloaded >>> 32)))) * 1000003) ^
                ((int) (this.totalBytesToDownload ^ (this.totalBytesToDownload >>> 32)))) * 1000003) ^
                (this.moduleNamesNullable == null ? 0 : this.moduleNamesNullable.hashCode())) * 1000003) ^
                (this.languagesNullable == null ? 0 : this.languagesNullable.hashCode())) * 1000003;
        // A null resolution intent contributes 0, which matches the null handling in equals.
        if (this.resolutionIntent == null) {
            resolutionIntentHash = 0;
        } else {
            resolutionIntentHash = this.resolutionIntent.hashCode();
        }
        result = (result ^ resolutionIntentHash) * 1000003;
        int splitFileIntentsHash = 0;
        // The split file intents are mixed in last, without a final multiply.
        if (this.splitFileIntents != null) {
            splitFileIntentsHash = this.splitFileIntents.hashCode();
        }
        return result ^ splitFileIntentsHash;
    }

    @Override
    public final int getStatus() {
        return this.status;
    }

    @Override
    public final long getTotalBytesToDownload() {
        return this.totalBytesToDownload;
    }

    /**
     * Package-private accessors; equals reads the other object's values through these.
     */
    @Override
    final List getLanguagesNullable() {
        return this.languagesNullable;
    }

    @Override
    final List getModuleNamesNullable() {
        return this.moduleNamesNullable;
    }

    @Override
    final List getSplitFileIntents() {
        return this.splitFileIntents;
    }

    @Override
    public final String toString() {
        // Prints all nine fields in declaration order, with lists and the intent shown through
        // their own toString.
        return "SplitInstallSessionState{sessionId=" + this.sessionId + ", status=" + this.status + ", errorCode=" + this.errorCode + ", bytesDownloaded=" + this.bytesDownloaded + ", totalBytesToDownload=" + this.totalBytesToDownload + ", moduleNamesNullable=" + this.moduleNamesNullable + ", languagesNullable=" + this.languagesNullable + ", resolutionIntent=" + this.resolutionIntent + ", splitFileIntents=" + this.splitFileIntents + "}";
    }
}
