/*
 * Holds a conversation's public state in protected fields that InternalConversation's setters
 * fill, while this class only reads them. The avatar is kept as a path and wrapped in a new File
 * on each getAvatarFile call, or null when no path is set.
 */
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.enums.ConversationType;

import java.io.File;

/** A conversation with a user, a group or a chat room. */
public abstract class Conversation {

    protected String id;
    protected ConversationType type;
    protected String targetId;
    protected String targetAppKey;
    protected String title;
    protected String avatarPath;
    protected String extra;
    protected int unReadMsgCnt;
    /**
     * InternalConversation.setLatest overwrites this with the create time of each message made
     * latest.
     */
    protected long lastMsgDate;
    protected long timestamp;
    protected Message latestMessage;

    public String getId() {
        return id;
    }

    public ConversationType getType() {
        return type;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetAppKey() {
        return targetAppKey;
    }

    public String getTitle() {
        return title;
    }

    public File getAvatarFile() {
        return avatarPath == null ? null : new File(avatarPath);
    }

    public String getExtra() {
        return extra;
    }

    public int getUnReadMsgCnt() {
        return unReadMsgCnt;
    }

    public long getLastMsgDate() {
        return lastMsgDate;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Message getLatestMessage() {
        return latestMessage;
    }
}
