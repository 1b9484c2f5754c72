/*
 * Stand-in for the Facebook SDK's CallbackManager. The login manager and the dialogs register a
 * handler for their request code; activity results are handed to the handler of their code,
 * other codes are not its business.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

    /** Callback and registerCallback have the names of the SDK's CallbackManagerImpl ones. */
    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, Callback> handlers = new HashMap<>();

    public void registerCallback(int requestCode, Callback handler) {
        handlers.put(requestCode, handler);
    }

    /** True when a registered handler took the result. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }
}
