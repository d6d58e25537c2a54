/*
 * Holds a message's notification settings, each set separately; a field keeps its default until
 * its setter runs.
 */
package cn.jpush.im.android.api.options;

/** How a message is shown when it arrives: its notification's switches and texts. */
public class MessageSendingOptions {

    /**
     * Notifications show unless switched off; the custom switch starts off, and the title, text
     * and at-prefix start null.
     */
    private boolean showNotification = true;
    private boolean customNotificationEnabled;
    private String notificationTitle;
    private String notificationText;
    private String notificationAtPrefix;

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    public void setCustomNotificationEnabled(boolean customNotificationEnabled) {
        this.customNotificationEnabled = customNotificationEnabled;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public void setNotificationText(String notificationText) {
        this.notificationText = notificationText;
    }

    public void setNotificationAtPrefix(String notificationAtPrefix) {
        this.notificationAtPrefix = notificationAtPrefix;
    }
}
