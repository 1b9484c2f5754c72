/*
 * Bridges the game to the Play Integrity standard API: prepare builds a token provider
 * asynchronously, and requestTokenSync uses that provider to fetch a token bound to a SHA-256 hash
 * of the caller's value. init must run first; until then both entry points do nothing useful. The
 * static provider and prepare-failure fields are written by task listeners and read by
 * requestTokenSync on the caller's thread. Every outcome of requestTokenSync is packed by
 * formatResult into a "code|token" string, with an empty token on any failure.
 */
package com.pelranor.sdk;

import android.util.Base64;

import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.StandardIntegrityManager;
import com.google.android.play.core.integrity.b_2;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Thin bridge for Google Play Integrity API token requests.
 * Uses a {@link StandardIntegrityManager.StandardIntegrityTokenProvider} prepared via {@link #prepare(String)}
 * for later token requests.
 * Results are returned as a string "<code>|<token>":
 * 1 = OK, 2 = notReady, 3 = timeout, 4 = client error, or the error code of a failed prepare/request.
 */
public class PlayIntegrityApi {

    public static final int TYPE_OK = 1;
    public static final int TYPE_NOT_READY = 2;
    public static final int TYPE_TIMEOUT = 3;
    public static final int TYPE_CLIENT_ERROR = 4;

    private static final long DEFAULT_CLOUD_PROJECT_NUMBER = 550097389504L;
    private static final long REQUEST_TOKEN_TIMEOUT_MS = 2000;

    /**
     * Set only by init; prepare returns silently and requestTokenSync reports TYPE_CLIENT_ERROR
     * while it is null.
     */
    private static Cocos2dxActivity sActivity;
    /**
     * Volatile because the prepare listeners write these while requestTokenSync reads them on
     * another thread.
     */
    private static volatile StandardIntegrityManager.StandardIntegrityTokenProvider sTokenProvider;
    /**
     * Together with sPrepareErrorCode, this lets requestTokenSync tell a failed prepare apart from
     * one that is still pending.
     */
    private static volatile boolean sPrepareFailed;
    private static volatile int sPrepareErrorCode;
    /** Cloud project number used when preparing the token provider. */
    private static long sCloudProjectNumber = DEFAULT_CLOUD_PROJECT_NUMBER;

    public static void init(Cocos2dxActivity activity) {
        sActivity = activity;
    }

    /**
     * Prepare a StandardIntegrityTokenProvider for fast token retrieval later.
     * The result is delivered asynchronously through the task listeners.
     */
    public static void prepare(final String cloudProjectNumberStr) {
        // Nothing is reported in this case, so later token requests see no provider and no failure
        // and return TYPE_NOT_READY.
        if (sActivity == null) {
            return;
        }

        // For example "123" replaces the number, while "0", "-5" or "abc" leave the current value,
        // so a bad argument falls back to the last accepted number.
        if (cloudProjectNumberStr != null && cloudProjectNumberStr.length() > 0) {
            try {
                long parsed = Long.parseLong(cloudProjectNumberStr);
                if (parsed > 0) {
                    sCloudProjectNumber = parsed;
                }
            } catch (NumberFormatException ignored) {
                // keep existing value (default or last valid)
            }
        }

        // The failure state is cleared before the new attempt, so requests made meanwhile return
        // TYPE_NOT_READY, or use a provider from an earlier successful prepare, which is not
        // cleared here.
        sPrepareFailed = false;
        sPrepareErrorCode = 0;
        StandardIntegrityManager integrityManager =
                IntegrityManagerFactory.createStandard(sActivity);
                
                StandardIntegrityManager.PrepareIntegrityTokenRequest.Builder builder =
                        StandardIntegrityManager.PrepareIntegrityTokenRequest.builder();
                // Holds whenever this runs, because the field starts positive and only positive
                // parsed values are stored.
                if (sCloudProjectNumber > 0) {
                    builder.setCloudProjectNumber(sCloudProjectNumber);
                }

        integrityManager.prepareIntegrityToken(builder.build())
                .addOnSuccessListener(given0 -> {
                    StandardIntegrityManager.StandardIntegrityTokenProvider given =
                            (StandardIntegrityManager.StandardIntegrityTokenProvider) given0;
                    sTokenProvider = given;
                    sPrepareFailed = false;
                    sPrepareErrorCode = 0;
                })
                .addOnFailureListener(e -> {
                    // The provider is dropped on failure, so later requests report this error code
                    // rather than reusing an older provider.
                    sTokenProvider = null;
                    sPrepareFailed = true;
                    sPrepareErrorCode = extractErrorCode(e);
                });
    }

    /**
     * Walks the cause chain and returns c() from the first b_2 found; a chain with no b_2,
     * including a null exception, yields TYPE_CLIENT_ERROR.
     */
    private static int extractErrorCode(Exception e) {
        Throwable t = e;
        while (t != null) {
            if (t instanceof b_2) {
                return ((b_2) t).c();
            }
            t = t.getCause();
        }
        // Any other exception maps to client error
        return TYPE_CLIENT_ERROR;
    }

    /**
     * A null token becomes empty, so formatResult(2, null) gives "2|" and formatResult(1, "abc")
     * gives "1|abc".
     */
    private static String formatResult(int errorCode, String token) {
        return errorCode + "|" + (token != null ? token : "");
    }

    /**
     * Synchronous token request; waits at most REQUEST_TOKEN_TIMEOUT_MS for the result.
     * Format: "<errorCode>|<token>" where errorCode uses TYPE_* constants or an integrity error code.
     *
     * @param requestHash Value whose SHA-256 hash is bound to the integrity token.
     */
    public static String requestTokenSync(final String requestHash) {
        if (sActivity == null || requestHash == null || requestHash.length() == 0) {
            return formatResult(TYPE_CLIENT_ERROR, "");
        }

        // A 32-byte digest encodes to 43 characters; an empty result means hashing failed.
        final String nonceToSend = sha256Base64Url(requestHash);
        if (nonceToSend.length() == 0) {
            return formatResult(TYPE_CLIENT_ERROR, "");
        }

        if (sTokenProvider == null) {
            // A failure without a recorded code is reported as TYPE_CLIENT_ERROR; no provider with
            // no failure means prepare is pending or was never started.
            if (sPrepareFailed) {
                return formatResult(sPrepareErrorCode != 0 ? sPrepareErrorCode : TYPE_CLIENT_ERROR, "");
            }
            return formatResult(TYPE_NOT_READY, "");
        }

        // Released exactly once by whichever path finishes the request: success, failure, or a
        // synchronous exception.
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<String> tokenRef = new AtomicReference<>("");
        // Defaults mean any path that sets nothing reports a client error with an empty token.
        final AtomicInteger errorRef = new AtomicInteger(TYPE_CLIENT_ERROR);

        // Captured once so the UI-thread request keeps using this provider even if a later failed
        // prepare clears the static field.
        final StandardIntegrityManager.StandardIntegrityTokenProvider provider = sTokenProvider;
        sActivity.runOnUiThread(() -> {
            try {
                StandardIntegrityManager.StandardIntegrityTokenRequest request =
                        StandardIntegrityManager.StandardIntegrityTokenRequest.builder()
                        .setRequestHash(nonceToSend)
                        .build();

                provider.request(request)
                        .addOnSuccessListener(given0 -> {
                            StandardIntegrityManager.StandardIntegrityToken response =
                                    (StandardIntegrityManager.StandardIntegrityToken) given0;
                            String token = response != null ? response.token() : null;
                            // A successful task carrying a null or empty token still counts as
                            // TYPE_CLIENT_ERROR.
                            if (token != null && token.length() > 0) {
                                tokenRef.set(token);
                                errorRef.set(TYPE_OK);
                            } else {
                                errorRef.set(TYPE_CLIENT_ERROR);
                            }
                            latch.countDown();
                        })
                        .addOnFailureListener(e -> {
                            errorRef.set(extractErrorCode(e));
                            latch.countDown();
                        });
            } catch (Exception e) {
                errorRef.set(extractErrorCode(e));
                latch.countDown();
            }
        });

        boolean completed;
        try {
            // The calling thread blocks for up to 2000 ms waiting for the listeners.
            completed = latch.await(REQUEST_TOKEN_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; an interrupted wait is reported the same way as a
            // timeout.
            Thread.currentThread().interrupt();
            completed = false;
        }

        if (!completed) {
            // Callbacks that arrive after the timeout still write the atomics, but nothing reads
            // them again.
            return formatResult(TYPE_TIMEOUT, "");
        }

        int code = errorRef.get();
        String token = tokenRef.get();
        return formatResult(code, token != null ? token : "");
    }

    /**
     * Convert raw nonce/requestHash into a SHA-256 hash encoded as URL-safe Base64 (no padding, no wrap).
     */
    private static String sha256Base64Url(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest(input.getBytes(StandardCharsets.UTF_8));
            // URL_SAFE swaps '+' and '/' for '-' and '_', and NO_PADDING and NO_WRAP keep the
            // string to one line with no trailing '='.
            return Base64.encodeToString(
                    digest,
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP
            );
        } catch (Exception e) {
            return "";
        }
    }
}
