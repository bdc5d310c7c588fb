// Stand-in for the Facebook SDK's CallbackManager (the sign-in service doesn't run here).
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands activity results to the handler registered for their request code.
 */
public class CallbackManager {

    /** Handles the result of an activity started with one request code. */
    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, ResultHandler> handlers = new HashMap<>();

    public void registerCallback(int requestCode, ResultHandler handler) {
        handlers.put(requestCode, handler);
    }

    /** Returns whether the result was one of the registered request codes. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = handlers.get(requestCode);
        if (handler == null) return false;
        handler.onActivityResult(resultCode, data);
        return true;
    }

    /**
     * Makes callback managers.
     */
    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
