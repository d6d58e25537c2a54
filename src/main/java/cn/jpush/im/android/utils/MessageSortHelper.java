/*
 * Provides a comparator for sorting messages by their create time.
 */
package cn.jpush.im.android.utils;

import cn.jpush.im.android.api.model.Message;

import java.util.Comparator;

public final class MessageSortHelper {

    private MessageSortHelper() {
    }

    /** Orders messages by create time, oldest first. */
    public static class MessageComparator implements Comparator<Message> {
        @Override
        public int compare(Message first, Message second) {
            // Long.compare avoids the overflow that subtracting two times could cause. Equal times
            // compare as 0, so a stable sort keeps such messages in their input order.
            return Long.compare(first.getCreateTime(), second.getCreateTime());
        }
    }
}
