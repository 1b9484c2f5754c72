/*
 * Stand-in for the Facebook SDK's CallbackManager (obfuscated e0.m_2, factory m_2.a_2). The login
 * manager and the dialogs register a handler for their request code; activity results are handed
 * to the handler of their code, other codes are not its business.
 */
package e0;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class m_2 {

    public interface Handler {
        void onActivityResult(int resultCode, Intent data);
    }

    /** CallbackManager.Factory. */
    public static class a_2 {
        /** create. */
        public static m_2 a() {
            return new m_2();
        }
    }

    private final Map<Integer, Handler> handlers = new HashMap<>();

    public void register(int requestCode, Handler handler) {
        handlers.put(requestCode, handler);
    }

    /** onActivityResult: true when a registered handler took the result. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        Handler handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }
}
