/*
 * Stand-in for Play Integrity's StandardIntegrityException (obfuscated b_2): c() = getErrorCode(),
 * a negative StandardIntegrityErrorCode.
 */
package com.google.android.play.core.integrity;

public class b_2 extends Exception {

    /** StandardIntegrityErrorCode.API_NOT_AVAILABLE */
    static final int API_NOT_AVAILABLE = -1;
    /** StandardIntegrityErrorCode.PLAY_STORE_NOT_FOUND */
    static final int PLAY_STORE_NOT_FOUND = -2;

    private final int errorCode;

    b_2(int errorCode) {
        super("Integrity API error (" + errorCode + ")");
        this.errorCode = errorCode;
    }

    public int c() {
        return errorCode;
    }
}
