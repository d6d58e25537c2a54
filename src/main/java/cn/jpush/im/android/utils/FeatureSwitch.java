/*
 * Gates features on DbOperations.isOpen. isEnabled reports the state and logs a refusal,
 * checkEnabled adds an optional fallback callback, and getCurrentTime gives wall-clock
 * milliseconds.
 */
package cn.jpush.im.android.utils;

import cn.jpush.im.android.conversation.DbOperations;

/** Whether the store's features can run: only once its database is open. */
public final class FeatureSwitch {

    private static final String TAG = "FeatureSwitch";

    private FeatureSwitch() {
    }

    public static boolean isEnabled(String feature) {
        if (DbOperations.isOpen()) {
            return true;
        }
        // The warning is logged on every refused call and names the feature, so each check made
        // before the store opens leaves a line in the log.
        Logger.w(TAG, "store not open, feature off: " + feature);
        return false;
    }

    /** As isEnabled; runs onDisabled, where given, when the feature is off. */
    public static boolean checkEnabled(String feature, Runnable onDisabled) {
        boolean enabled = isEnabled(feature);
        if (!enabled && onDisabled != null) {
            onDisabled.run();
        }
        return enabled;
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
