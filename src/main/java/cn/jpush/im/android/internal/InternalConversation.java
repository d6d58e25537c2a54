/*
 * Adds the store's fields and setters to Conversation and keeps the in-memory latest message and
 * unread count current. saveMessage and sync both go through setLatest, which copies a message's
 * type and create time into the conversation. sync also queues a write of the batch's sequence id
 * to the sync table for storageKey and returns that write as a Task. getTargetInfo resolves the
 * target by type.
 */
package cn.jpush.im.android.internal;

import android.content.ContentValues;

import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.conversation.DbOperations;
import cn.jpush.im.android.conversation.GroupInfoManager;
import cn.jpush.im.android.conversation.UserInfoStore;
import cn.jpush.im.android.conversation.schema.ConversationSync;
import cn.jpush.im.android.tasks.Task;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

/** A conversation's state as the store keeps it. */
public class InternalConversation extends Conversation {

    private String messageTableName;
    /**
     * Names the sync table. That table must exist, from ConversationSync.buildStatements, before
     * sync runs, or the update is rejected and the Task gives false.
     */
    private String storageKey;
    private ContentType latestType;
    private String latestText;

    public InternalConversation() {
        // Every new object gets a random id, which setId may replace.
        id = UUID.randomUUID().toString();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(ConversationType type) {
        this.type = type;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setTargetAppKey(String targetAppKey) {
        this.targetAppKey = targetAppKey;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setUnReadMsgCnt(int unReadMsgCnt) {
        this.unReadMsgCnt = unReadMsgCnt;
    }

    public void setLastMsgDate(long lastMsgDate) {
        this.lastMsgDate = lastMsgDate;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLatestType(ContentType latestType) {
        this.latestType = latestType;
    }

    public void setLatestText(String latestText) {
        this.latestText = latestText;
    }

    public String getMessageTableName() {
        return messageTableName;
    }

    public void setMessageTableName(String messageTableName) {
        this.messageTableName = messageTableName;
    }

    public String getStorageKey() {
        return storageKey;
    }

    public void setStorageKey(String storageKey) {
        this.storageKey = storageKey;
    }

    /** The user of a single conversation, the group info of a group; none for a chat room. */
    public Object getTargetInfo() {
        if (ConversationType.single == type) {
            return UserInfoStore.getInstance().getUser(targetAppKey, targetId);
        } else if (ConversationType.group == type) {
            // A group's target id must be a decimal number, or parseLong throws
            // NumberFormatException.
            return GroupInfoManager.getInstance().getGroupInfo(Long.parseLong(targetId));
        }
        return null;
    }

    /** Makes the message this conversation's latest one, counting it as unread when asked. */
    public MessageEntity saveMessage(MessageEntity message, boolean raiseUnread) {
        // message must be non-null, since setLatest reads its type and create time.
        setLatest(message);
        if (raiseUnread) {
            unReadMsgCnt++;
        }
        return message;
    }

    /**
     * Takes a batch of synced messages: the given latest one and unread count, and writes the batch's
     * sequence id to this conversation's sync table.
     */
    public Task<Boolean> sync(long seqid, List<MessageEntity> messages, Collection<Long> unreadMsgIds,
                              Collection<Long> un, MessageEntity latest, int unreadCount) {
        // A null latest keeps the current latest message and date.
        if (latest != null) {
            setLatest(latest);
        }
        // The unread count grows by the batch's count, so 3 unread plus a batch of 2 gives 5.
        unReadMsgCnt += unreadCount;
        ContentValues values = new ContentValues();
        values.put(ConversationSync.SEQID, seqid);
        // The in-memory changes above take effect at once, while the seqid write is only queued;
        // with no where clause, it updates the table's single row.
        return DbOperations.updateAsync(ConversationSync.tableName(storageKey), values, null, null);
    }

    private void setLatest(MessageEntity message) {
        latestMessage = message;
        latestType = message.getContentType();
        // The conversation's date follows the message's create time, so it matches the latest
        // message after each call.
        lastMsgDate = message.getCreateTime();
    }
}
