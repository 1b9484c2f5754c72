/*
 * Stand-in for Play Integrity's StandardIntegrityManager, an integrity server that always refuses:
 * preparing a token provider fails on the main thread with PLAY_STORE_NOT_FOUND when the package
 * manager knows no Play Store app, and with API_NOT_AVAILABLE otherwise.
 */
package com.google.android.play.core.integrity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

/**
 * Integrity manager whose token preparation never succeeds in this stub, unlike Play Integrity,
 * which can yield a token provider.
 */
public class StandardIntegrityManager {

    private final Context context;

    StandardIntegrityManager(Context context) {
        this.context = context;
    }

    public Task<StandardIntegrityTokenProvider> prepareIntegrityToken(PrepareIntegrityTokenRequest request) {
        final Task<StandardIntegrityTokenProvider> task = new Task<>();
        int code;
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            code = b_2.API_NOT_AVAILABLE;
        } catch (PackageManager.NameNotFoundException e) {
            code = b_2.PLAY_STORE_NOT_FOUND;
        }
        final int errorCode = code;
        new Handler(Looper.getMainLooper()).post(() -> task.setException(new b_2(errorCode)));
        return task;
    }

    public static class PrepareIntegrityTokenRequest {
        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            /**
             * The project number is dropped here, unlike the real builder, which sends it.
             */
            public Builder setCloudProjectNumber(long cloudProjectNumber) {
                return this;
            }

            public PrepareIntegrityTokenRequest build() {
                return new PrepareIntegrityTokenRequest();
            }
        }
    }

    public interface StandardIntegrityTokenProvider {
        Task<StandardIntegrityToken> request(StandardIntegrityTokenRequest request);
    }

    public static class StandardIntegrityTokenRequest {
        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            public Builder setRequestHash(String requestHash) {
                return this;
            }

            public StandardIntegrityTokenRequest build() {
                return new StandardIntegrityTokenRequest();
            }
        }
    }

    public interface StandardIntegrityToken {
        String token();
    }
}
