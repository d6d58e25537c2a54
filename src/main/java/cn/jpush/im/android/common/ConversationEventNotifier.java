/*
 * Keeps the most recent error in two volatile static fields that notifyError overwrites and reset
 * clears; every error is also logged with its cause.
 */
package cn.jpush.im.android.common;

import cn.jpush.im.android.utils.Logger;

/** Tells the app of the last error in handling conversations: its code and message, kept until the next reset. */
public final class ConversationEventNotifier {

    private static final String TAG = "ConversationEvent";

    private static volatile int lastErrorCode;
    private static volatile String lastErrorMessage;

    private ConversationEventNotifier() {
    }

    public static void reset() {
        // Clears both fields together, so a read after a reset finds no leftover message from an
        // earlier error.
        lastErrorCode = 0;
        lastErrorMessage = null;
    }

    public static void notifyError(int code, String message, Throwable cause) {
        // A later error replaces an earlier one; only the last one is kept.
        lastErrorCode = code;
        lastErrorMessage = message;
        Logger.e(TAG, "error event " + code + ": " + message, cause);
    }

    /** The last error's code; 0 for none since the last reset. */
    public static int getLastErrorCode() {
        return lastErrorCode;
    }

    public static String getLastErrorMessage() {
        return lastErrorMessage;
    }
}
