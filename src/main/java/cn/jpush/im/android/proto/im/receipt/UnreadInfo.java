/*
 * Pairs an unread count with the time it was counted. Both values are final and returned unchanged
 * by the getters, so one instance is a fixed snapshot.
 */
package cn.jpush.im.android.proto.im.receipt;

/** How many receivers have not yet read a sent message, and when that was last counted. */
public class UnreadInfo {

    private final int unreadCount;
    private final long unreadMtime;

    public UnreadInfo(int unreadCount, long unreadMtime) {
        this.unreadCount = unreadCount;
        this.unreadMtime = unreadMtime;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public long getUnreadMtime() {
        return unreadMtime;
    }
}
