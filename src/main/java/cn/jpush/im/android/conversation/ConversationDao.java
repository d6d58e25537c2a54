/*
 * Stores conversation records in a database table through DbOperations, turning
 * InternalConversation objects into ContentValues rows and turning Cursor rows back into
 * conversations. createOrUpdateConversation validates its input and, under a shared lock, checks
 * ConversationManager for an existing conversation. When there is none, it builds a new one with a
 * per-target message table and storage key, resolves its title and avatar, and inserts or updates
 * its row either in place or through a Task chain. Readers take a Cursor, close it on every
 * non-null path, and fill a conversation, list or count. Rows are matched on type and target id,
 * plus the app key for types other than group and chatroom.
 */
package cn.jpush.im.android.conversation;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.tasks.Continuation;
import cn.jpush.im.android.tasks.Task;
import cn.jpush.im.android.internal.ChatRoomConversation;
import cn.jpush.im.android.internal.InternalConversation;
import cn.jpush.im.android.internal.GroupTargetInfo;
import cn.jpush.im.android.conversation.schema.ConversationSync;
import cn.jpush.im.android.util.ConversationCache;
import cn.jpush.im.android.utils.FeatureSwitch;
import cn.jpush.im.android.utils.Logger;
import cn.jpush.im.android.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ConversationDao {

    /**
     * Static monitor held by createOrUpdateConversation around its lookup and creation, so two
     * callers asking for the same new target cannot both build a conversation and its message
     * table.
     */
    private static final Object lock = new Object();

    /**
     * Appends strings[41] and the selection to the base SQL only when the selection is non-empty;
     * otherwise the base SQL runs with the given args. readTotalCount closes the cursor and yields
     * 0 when no row comes back.
     */
    public static int queryCount(String selection, String[] selectionArgs) {
        String sql = strings[42];
        return readTotalCount(DbOperations.rawQuery(
                !TextUtils.isEmpty(selection) ? sql + strings[41] + selection : sql,
                selectionArgs));
    }

    /**
     * Builds a complete row for insert or update. The avatar column is put only when the file
     * exists, so on update a missing file leaves the stored path as it was. With a latest message,
     * text messages store their text and every other type stores ""; the time comes from the
     * message. With no latest message, the row records a text type, empty text and the
     * conversation's lastMsgDate.
     */
    private static ContentValues toContentValues(InternalConversation conversation) {
        ContentValues values = new ContentValues();
        values.put(strings[38], conversation.getId());
        values.put(strings[22], conversation.getType().toString());
        values.put(strings[21], conversation.getTargetId());
        values.put(strings[12], Integer.valueOf(conversation.getUnReadMsgCnt()));
        values.put(strings[0], conversation.getMessageTableName());
        values.put(strings[2], conversation.getTitle());
        values.put(strings[23], conversation.getTargetAppKey());
        values.put(strings[36], Long.valueOf(conversation.getTimestamp()));
        values.put(strings[34], conversation.getExtra());
        File file = conversation.getAvatarFile();
        if (file != null && file.exists()) {
            values.put(strings[3], file.getAbsolutePath());
        }
        Message latestMessage = conversation.getLatestMessage();
        if (latestMessage != null) {
            values.put(strings[13], latestMessage.getContentType().toString());
            // compareTo returning 0 means the same enum constant. The cast relies on text messages
            // carrying TextContent.
            if (latestMessage.getContentType().compareTo(ContentType.text) == 0) {
                TextContent textContent = (TextContent) latestMessage.getContent();
                values.put(strings[15], textContent.getText());
            } else {
                values.put(strings[15], "");
            }
            values.put(strings[14], Long.valueOf(latestMessage.getCreateTime()));
        } else {
            values.put(strings[13], ContentType.text.toString());
            values.put(strings[15], "");
            values.put(strings[14], Long.valueOf(conversation.getLastMsgDate()));
        }
        return values;
    }

    /**
     * Always returns a Task: a completed false one when the feature switch is off or targetId is
     * null, otherwise the asynchronous update of whichever rows buildSelection matches.
     */
    protected static Task<Boolean> updateConversationValues(final ConversationType type,
                                                            final String targetId,
                                                            final String targetAppKey,
                                                            ContentValues values) {
        if (!FeatureSwitch.isEnabled(strings[10])) {
            return Task.forResult(Boolean.valueOf(false));
        }
        if (targetId == null) {
            Logger.warn(strings[5],
                    (new StringBuilder()).append(strings[9]).append(type).append(strings[7])
                            .append(targetId).toString());
            return Task.forResult(Boolean.valueOf(false));
        }
        String selection = buildSelection(type);
        String[] selectionArgs = buildSelectionArgs(type, targetId, targetAppKey);
        return DbOperations.updateAsync(strings[1], values, selection, selectionArgs);
    }

    /**
     * Unlike toContentValues, prompt messages contribute their prompt text here. With a null
     * message no time is put, so the stored time column keeps its value while the type and text
     * are reset.
     */
    protected static Task<Boolean> updateWithMessage(ConversationType type,
                                                     String targetId,
                                                     String targetAppKey,
                                                     Message message) {
        ContentValues values = new ContentValues();
        if (message != null) {
            values.put(strings[13], message.getContentType().toString());
            String latestText;
            if (ContentType.text == message.getContentType()) {
                TextContent textContent = (TextContent) message.getContent();
                latestText = textContent.getText();
            } else if (ContentType.prompt == message.getContentType()) {
                PromptContent promptContent = (PromptContent) message.getContent();
                latestText = promptContent.getPromptText();
            } else {
                latestText = "";
            }
            values.put(strings[15], latestText);
            values.put(strings[14], Long.valueOf(message.getCreateTime()));
        } else {
            values.put(strings[13], ContentType.text.toString());
            values.put(strings[15], "");
        }
        return updateConversationValues(type, targetId, targetAppKey, values);
    }

    /**
     * Uses no title, the current time as lastMsgDate and asynchronous persistence. A conversation
     * already held by ConversationManager is returned as it is.
     */
    protected static InternalConversation findOrCreateConversation(ConversationType type,
                                                                   String targetId,
                                                                   String targetAppKey) {
        return createOrUpdateConversation(type, targetId, targetAppKey, null,
                FeatureSwitch.getCurrentTime(), true);
    }

    /**
     * Returns null when the feature switch is off, the type is null, the target id is empty, or a
     * group or chatroom id is not numeric. A conversation already known to ConversationManager is
     * returned without any database write. Only a newly built one gets a message table and a row.
     */
    protected static InternalConversation createOrUpdateConversation(ConversationType conversationType,
                                                                     String targetId,
                                                                     String targetAppKey,
                                                                     String title,
                                                                     long lastMsgDate,
                                                                     boolean isAsync) {

        if (!FeatureSwitch.checkEnabled(strings[53], null)) {
            return null;
        }
        if (conversationType == null
                || TextUtils.isEmpty(targetId)) {

            Logger.severe(strings[5],
                    (new StringBuilder()).append(strings[54]).append(conversationType).append(strings[46]).append(targetId).toString());
            return null;
        }
        // Group and chatroom ids must parse as a long. fillConversationName later calls
        // Long.parseLong on group ids, so this check stops that call from throwing for new
        // conversations.
        if (conversationType == ConversationType.group
                || conversationType == ConversationType.chatroom) {
            try {
                Long.parseLong(targetId);
            } catch (NumberFormatException e) {
                Logger.error(strings[5], strings[50], e);
                return null;
            }
        } else if (ConversationType.single == conversationType
                && TextUtils.isEmpty(targetAppKey)) {
            targetAppKey = JCoreInterface.getAppKey();
        }
        // The lock covers the lookup, object creation, table creation and, in the synchronous
        // branch, the row write. In the asynchronous branch the row write happens later, outside
        // the lock.
        synchronized (lock) {
            InternalConversation conversation = ConversationManager.getInstance().getConversation(conversationType, targetId, targetAppKey);
            if (conversation == null) {
                // Only single and group conversations get a message table and storage key.
                // Chatroom conversations are ChatRoomConversation objects without either, and
                // without a target app key.
                if (conversationType == ConversationType.single ||
                        conversationType == ConversationType.group) {

                    conversation = new InternalConversation();
                    conversation.setType(conversationType);
                    conversation.setTargetId(targetId);
                    conversation.setLastMsgDate(lastMsgDate);
                    conversation.setTargetAppKey(targetAppKey);

                    // Both hashes come from the same inputs, so the table name and storage key end
                    // in the same number and differ only by prefix. If the joined string hashed to
                    // -123, both would end in "123".
                    String tableHash = hashKey(conversation.getTargetId(),
                            conversation.getTargetAppKey());
                    String storageHash = hashKey(conversation.getTargetId(),
                            conversation.getTargetAppKey());
                    conversation.setMessageTableName((new StringBuilder()).append(strings[48]).append(tableHash).toString());
                    conversation.setStorageKey((new StringBuilder()).append(strings[39]).append(storageHash).toString());

                    Logger.debug(strings[5],
                            (new StringBuilder()).append(strings[43]).append(conversation.getStorageKey()).toString());

                    // The message table and its sync statements are created before the
                    // conversation row is written, so a stored row never points at a table that
                    // does not exist yet.
                    String messageTableName = conversation.getMessageTableName();
                    StringBuilder sql = (new StringBuilder()).append(strings[49]).append(messageTableName).append(strings[52]);
                    DbOperations.execSQL(sql.toString());
                    List statements = ConversationSync.buildStatements(conversation.getStorageKey());
                    DbOperations.execBatch(statements);
                } else if (conversationType == ConversationType.chatroom) {
                    conversation = new ChatRoomConversation();
                    conversation.setType(conversationType);
                    conversation.setTargetId(targetId);
                    conversation.setLastMsgDate(lastMsgDate);
                }
                // Title and avatar must be resolved before toContentValues runs so the written row
                // carries them.
                fillConversationName(conversation, title);
                // The row values are captured now, and the conversation is returned before the
                // asynchronous lookup and write finish. A caller that reads the table right away
                // may not see the row yet.
                if (isAsync) {
                    final InternalConversation insertConversation = conversation;
                    final ContentValues values = toContentValues(conversation);
                    ConversationType type = conversation.getType();
                    String rowTargetId = conversation.getTargetId();
                    String rowTargetAppKey = conversation.getTargetAppKey();

                    // asynchronously check whether a row for this conversation already exists
                    Task existsTask;
                    // With the switch off, the row is treated as absent, which leads to an insert.
                    if (!FeatureSwitch.isEnabled(strings[55])) {
                        existsTask = Task.forResult(Boolean.valueOf(false));
                    } else if (type != null && rowTargetId != null) {
                        String selection = buildSelection(type);
                        String[] selectionArgs = buildSelectionArgs(type, rowTargetId, rowTargetAppKey);
                        String sql = strings[42];
                        // The chain turns the cursor into a count through readTotalCount, then
                        // into true when the count is above zero.
                        existsTask = DbOperations.rawQueryAsync(
                                !TextUtils.isEmpty(selection) ? sql + strings[41] + selection : sql, selectionArgs)
                                .onSuccess(new Continuation() {
                                    @Override
                                    public final Object then(Task task) throws Exception {
                                        return readTotalCount((Cursor) task.getResult());
                                    }
                                })
                                .onSuccess(new Continuation() {
                                    @Override
                                    public final Object then(Task task) throws Exception {
                                        return (Integer) task.getResult() > 0;
                                    }
                                });
                    } else {
                        Logger.warn(strings[5],
                                (new StringBuilder()).append(strings[47]).append(type).append(strings[46]).append(rowTargetId)
                                        .append(strings[56]).append(rowTargetAppKey).toString());
                        existsTask = Task.forResult(Boolean.valueOf(false));
                    }
                    // update the existing row, otherwise insert a new one
                    existsTask.continueWith(new Continuation() {
                        @Override
                        public final Object then(Task task) throws Exception {
                            if (Boolean.TRUE.equals(task.getResult())) {
                                DbOperations.update(strings[1], values, strings[45], new String[]{insertConversation.getId()});
                            } else {
                                DbOperations.insert(strings[1], values);
                            }
                            return null;
                        }
                    });
                } else {
                    // Same exists-then-update-or-insert decision as the asynchronous branch, done
                    // in place while the lock is held, using queryCount.
                    ContentValues values = toContentValues(conversation);
                    ConversationType type = conversation.getType();
                    String rowTargetId = conversation.getTargetId();
                    String rowTargetAppKey = conversation.getTargetAppKey();
                    boolean exists;
                    if (!FeatureSwitch.isEnabled(strings[51])) {
                        exists = false;
                    } else if (type == null || rowTargetId == null) {
                        Logger.warn(strings[5], (new StringBuilder()).append(strings[44]).append(type).append(strings[46]).append(rowTargetId).append(strings[56]).append(rowTargetAppKey).toString());
                        exists = false;
                    } else {
                        String selection = buildSelection(type);
                        String[] selectionArgs = buildSelectionArgs(type, rowTargetId, rowTargetAppKey);
                        exists = queryCount(selection, selectionArgs) > 0;
                    }
                    if (exists) {
                        DbOperations.update(strings[1], values, strings[45], new String[]{conversation.getId()});
                    } else {
                        DbOperations.insert(strings[1], values);
                    }
                }
            }
            return conversation;
        }
    }

    /**
     * Group and chatroom rows are matched on type and target id only; every other type also
     * matches the app key. buildSelectionArgs must list its values in the same order as these
     * keys.
     */
    private static String buildSelection(ConversationType type) {
        if ((ConversationType.group == type) || (ConversationType.chatroom == type))
            return StringUtil.buildWhereClause(new String[]{strings[22], strings[21]});
        return StringUtil.buildWhereClause(new String[]{strings[22], strings[21], strings[23]});
    }

    /**
     * For example, a single chat with "alice" and key "k" gives {single, alice, k}, while group 42
     * gives {group, 42} whatever key is passed.
     */
    private static String[] buildSelectionArgs(ConversationType type, String targetId, String targetAppKey) {
        if ((ConversationType.group == type) || (ConversationType.chatroom == type))
            return new String[]{type.toString(), targetId};
        return new String[]{type.toString(), targetId, targetAppKey};
    }

    // non-negative hash of the target id joined with the app key
    public static String hashKey(String targetId, String targetAppKey) {
        // A null part becomes the text "null" when joined, so ("42", null) hashes "42null", which
        // gives a different key than ("42", ""). The hash is computed once for the log line and
        // again for the return value.
        Logger.debug(strings[5], (new StringBuilder()).append(strings[18]).append(targetId).append(strings[17]).append(targetAppKey).toString());
        Logger.debug(strings[5], (new StringBuilder()).append(strings[16]).append(String.valueOf(Math.abs((targetId + targetAppKey).hashCode()))).toString());
        return String.valueOf(Math.abs((targetId + targetAppKey).hashCode()));
    }

    /**
     * Reads only strings[0], the key toContentValues fills with the message table name, from every
     * row. The result therefore holds each row's message table name, and it is empty when the
     * table has no rows.
     */
    public static List<String> getAllIds() {
        return cursorToIdList(DbOperations.query(strings[1], new String[]{strings[0]}, null, null, null, null));
    }

    /**
     * Appends to the caller's list rather than a new one and closes the cursor on every non-null
     * path. A null cursor leaves the list unchanged. The cast is unchecked, so T must accept
     * InternalConversation.
     */
    private static <T extends Conversation> List<T> fillConversations(Cursor cursor, List<T> list) {
        if ((cursor != null) && (cursor.getCount() > 0)) {
            try {
                while (cursor.moveToNext()) {
                    list.add((T) cursorToConversation(cursor));
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Reads every row, passing strings[11] as the fifth query argument, and appends each converted
     * row to the given list.
     */
    protected static <T extends Conversation> List<T> getAllConversations(List<T> list) {
        return fillConversations(DbOperations.query(strings[1], null, null, null, strings[11], null), list);
    }

    /**
     * Title order for a known single user: explicit title, then note name, then nickname, then
     * target id. For an unknown user it is the title or the target id. Groups go title, group
     * name, composed name, target id, with the avatar taken from the group info. Chatrooms take
     * the title or the target id and get no avatar. The avatar path is set only when the file
     * exists.
     */
    private static void fillConversationName(InternalConversation conversation, String title) {
        File avatarFile = null;
        ConversationType type = conversation.getType();
        String targetId = conversation.getTargetId();
        String targetAppKey = conversation.getTargetAppKey();
        UserInfo userInfo;
        if (ConversationType.single == type) {
            userInfo = UserInfoStore.getInstance().getUser(targetAppKey, targetId);
            if (userInfo != null) {
                avatarFile = userInfo.getAvatarFile();
                if (!TextUtils.isEmpty(title)) {
                    Logger.debug(strings[5], (new StringBuilder()).append(strings[31]).append(title).toString());
                    conversation.setTitle(title);
                } else if (!TextUtils.isEmpty(userInfo.getNotename())) {
                    Logger.debug(strings[5], (new StringBuilder()).append(strings[32]).append(userInfo.getNotename()).toString());
                    conversation.setTitle(userInfo.getNotename());
                } else if (!TextUtils.isEmpty(userInfo.getNickname())) {
                    Logger.debug(strings[5], (new StringBuilder()).append(strings[29]).append(userInfo.getNickname()).toString());
                    conversation.setTitle(userInfo.getNickname());
                } else {
                    Logger.debug(strings[5], strings[26]);
                    conversation.setTitle(targetId);
                }
            } else if (!TextUtils.isEmpty(title)) {
                Logger.debug(strings[5], (new StringBuilder()).append(strings[31]).append(title).toString());
                conversation.setTitle(title);
            } else {
                Logger.debug(strings[5], strings[28]);
                conversation.setTitle(targetId);
            }
        } else if (ConversationType.group == type) {
            // Throws NumberFormatException for a non-numeric id. createOrUpdateConversation
            // rejects such group ids before a new conversation reaches here.
            long groupId = Long.parseLong(conversation.getTargetId());
            GroupTargetInfo groupTargetInfo = GroupInfoManager.getInstance().getGroupInfo(groupId);
            if (groupTargetInfo != null) {
                avatarFile = groupTargetInfo.getAvatarFile();
            }
            if (!TextUtils.isEmpty(title)) {
                Logger.debug(strings[5], (new StringBuilder()).append(strings[31]).append(title).toString());
                conversation.setTitle(title);
            } else if (groupTargetInfo != null && !TextUtils.isEmpty(groupTargetInfo.getGroupName())) {
                Logger.debug(strings[5], (new StringBuilder()).append(strings[24]).append(groupTargetInfo.getGroupName()).toString());
                conversation.setTitle(String.valueOf(groupTargetInfo.getGroupName()));
            } else if (groupTargetInfo != null) {
                Logger.debug(strings[5], strings[27]);
                // This branch runs only when title is empty, so composeName receives an empty or
                // null title.
                conversation.setTitle(groupTargetInfo.composeName(title));
            } else {
                Logger.debug(strings[5], strings[25]);
                conversation.setTitle(targetId);
            }
        } else if (ConversationType.chatroom == type) {
            if (!TextUtils.isEmpty(title)) {
                Logger.debug(strings[5], (new StringBuilder()).append(strings[31]).append(title).toString());
                conversation.setTitle(title);
            } else {
                conversation.setTitle(targetId);
            }
        }
        if ((avatarFile != null) && (avatarFile.exists())) {
            Logger.debug(strings[5], (new StringBuilder()).append(strings[30]).append(avatarFile.getAbsolutePath()).toString());
            conversation.setAvatarPath(avatarFile.getAbsolutePath());
        }
    }

    /**
     * Unlike the Task-returning updates, this write runs in place and returns
     * updateConversationRow's boolean.
     */
    protected static boolean updateExtra(ConversationType type,
                                         String targetId,
                                         String targetAppKey,
                                         String extra) {
        ContentValues values = new ContentValues();
        values.put(strings[34], extra);
        return updateConversationRow(type, targetId, targetAppKey, values);
    }

    /**
     * Yields 0 when no row matches, because readUnreadCount starts from 0.
     */
    protected static int getUnreadCount(ConversationType type,
                                        String targetId,
                                        String targetAppKey) {
        return readUnreadCount(DbOperations.query(strings[1], new String[]{strings[12]}, buildSelection(type), buildSelectionArgs(type, targetId, targetAppKey), null, null));
    }

    protected static Task<Boolean> updateAvatar(ConversationType type,
                                                String targetId,
                                                String targetAppKey,
                                                String avatarPath) {
        ContentValues values = new ContentValues();
        values.put(strings[3], avatarPath);
        return updateConversationValues(type, targetId, targetAppKey, values);
    }

    /**
     * The cursor must already sit on a row. Only chatroom rows reuse the stored title. Single and
     * group rows pass a null title, so fillConversationName rebuilds their title and avatar from
     * current user or group info on every load. The storage key is recomputed from the hash
     * instead of being read from the row.
     */
    private static InternalConversation cursorToConversation(Cursor cursor) {
        InternalConversation conversation = null;
        if (cursor != null) {
            String targetId = cursor.getString(cursor.getColumnIndex(strings[21]));
            // valueOf needs the stored text to name a ConversationType constant; rows written here
            // store type.toString().
            ConversationType conversationType = ConversationType.valueOf(cursor.getString(cursor.getColumnIndex(strings[22])));
            String title;
            if (conversationType != ConversationType.single && conversationType != ConversationType.group) {
                if (conversationType == ConversationType.chatroom) {
                    conversation = new ChatRoomConversation();
                    title = cursor.getString(cursor.getColumnIndex(strings[2]));
                } else {
                    title = null;
                    conversation = null;
                }
            } else {
                conversation = new InternalConversation();
                title = null;
            }
            conversation.setId(cursor.getString(cursor.getColumnIndex(strings[38])));
            conversation.setTargetId(targetId);
            conversation.setType(conversationType);
            conversation.setLatestType(ContentType.valueOf(cursor.getString(cursor.getColumnIndex(strings[13]))));
            conversation.setLatestText(cursor.getString(cursor.getColumnIndex(strings[15])));
            conversation.setLastMsgDate(cursor.getLong(cursor.getColumnIndex(strings[14])));
            conversation.setUnReadMsgCnt(cursor.getInt(cursor.getColumnIndex(strings[12])));
            conversation.setMessageTableName(cursor.getString(cursor.getColumnIndex(strings[0])));
            conversation.setExtra(cursor.getString(cursor.getColumnIndex(strings[34])));
            String targetAppKey = cursor.getString(cursor.getColumnIndex(strings[23]));
            // A single row with an empty app key gets the default key in memory. An asynchronous
            // write then stores that key on every single-type row with this target id, since the
            // match leaves out the app key.
            if (TextUtils.isEmpty(targetAppKey) && conversationType == ConversationType.single) {
                // fall back to the default app key and store it on the row
                conversation.setTargetAppKey(JCoreInterface.getAppKey());
                if (!FeatureSwitch.isEnabled(strings[35])) {
                    Task.forResult(Boolean.valueOf(false));
                } else if (targetId == null) {
                    Logger.warn(strings[5], strings[37]);
                    Task.forResult(Boolean.valueOf(false));
                } else {
                    ContentValues values = new ContentValues();
                    values.put(strings[23], JCoreInterface.getAppKey());
                    DbOperations.updateAsync(strings[1], values, StringUtil.buildWhereClause(new String[]{
                            strings[22], strings[21]
                    }), new String[]{ConversationType.single.toString(), targetId});
                }
            } else {
                conversation.setTargetAppKey(targetAppKey);
            }
            fillConversationName(conversation, title);
            String storageHash = hashKey(conversation.getTargetId(), conversation.getTargetAppKey());
            conversation.setStorageKey((new StringBuilder()).append(strings[39]).append(storageHash).toString());
            conversation.setTimestamp(cursor.getLong(cursor.getColumnIndex(strings[36])));
            Logger.debug(strings[5], (new StringBuilder()).append(strings[33]).append(conversation.getStorageKey()).toString());
            Logger.debug(strings[5], (new StringBuilder()).append(strings[40]).append(conversation).toString());
        }
        return conversation;
    }

    /**
     * Runs in place. It returns false when the switch is off or targetId is null, and otherwise
     * returns DbOperations.update's result.
     */
    protected static boolean updateConversationRow(ConversationType type, String targetId, String targetAppKey, ContentValues values) {
        boolean updated = false;

        if (FeatureSwitch.isEnabled(strings[6])) {
            if (targetId == null) {
                Logger.warn(strings[5], (new StringBuilder()).append(strings[8]).append(type).append(strings[7]).append(targetId).toString());
            } else {
                Logger.debug(strings[5], (new StringBuilder()).append(strings[4]).append(values).toString());
                String selection = buildSelection(type);
                String[] selectionArgs = buildSelectionArgs(type, targetId, targetAppKey);
                updated = DbOperations.update(strings[1], values, selection, selectionArgs);
            }
        }
        return updated;
    }

    /**
     * Keeps the value from the last row read, so the result is only meaningful when one row
     * matches. The count stays 0 for an empty or null cursor.
     */
    private static int readUnreadCount(Cursor cursor) {
        int count = 0;
        if ((cursor != null) && (cursor.getCount() > 0)) {
            try {
                while (cursor.moveToNext()) {
                    count = cursor.getInt(cursor.getColumnIndex(strings[12]));
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * Resets the unread column to 0 through the same gated asynchronous update as the other
     * single-column setters.
     */
    protected static Task<Boolean> clearUnreadCount(ConversationType type, String targetId, String targetAppKey) {
        ContentValues values = new ContentValues();
        values.put(strings[12], Integer.valueOf(0));
        return updateConversationValues(type, targetId, targetAppKey, values);
    }

    protected static Task<Boolean> updateTitle(ConversationType type, String targetId, String targetAppKey, String title) {
        ContentValues values = new ContentValues();
        values.put(strings[2], title);
        return updateConversationValues(type, targetId, targetAppKey, values);
    }

    /**
     * Rejects a null type or target with a completed false Task. The avatar file and the
     * ConversationCache entry are removed only after the delete reports true, and the delete
     * result is passed on unchanged.
     */
    static Task<Boolean> deleteConversation(final ConversationType type, final String targetId, final String targetAppKey, final String avatarPath) {
        if ((type == null) || (targetId == null)) {
            Logger.warn(strings[5], (new StringBuilder()).append(strings[60]).append(type).append(strings[7]).append(targetId).append(strings[59]).append(targetAppKey).toString());
            return Task.forResult(Boolean.valueOf(false));
        } else {
            return DbOperations.deleteAsync(strings[1], buildSelection(type), buildSelectionArgs(type, targetId, targetAppKey)).onSuccess(new Continuation() {
                @Override
                public final Object then(Task task)
                        throws Exception {
                    if (((Boolean) task.getResult()).booleanValue()) {
                        if (avatarPath != null) {
                            FileManager.deleteFile(avatarPath);
                        }
                        ConversationCache.remove(type, targetId, targetAppKey);
                    }
                    return task.getResult();
                }
            });
        }
    }

    /**
     * Returns null when type or target is missing, when the switch is off, or when no row matches.
     * Only the first matching row is converted.
     */
    protected static InternalConversation queryConversation(ConversationType type, String targetId, String targetAppKey) {
        InternalConversation conversation = null;
        if ((type == null) || (targetId == null)) {
            Logger.warn(strings[5], (new StringBuilder()).append(strings[58]).append(type).append(strings[46]).append(targetId).append(strings[56]).append(targetAppKey).toString());
        } else {
            String selection = buildSelection(type);
            String[] selectionArgs = buildSelectionArgs(type, targetId, targetAppKey);
            if (FeatureSwitch.isEnabled(strings[57])) {
                Cursor cursor = DbOperations.query(strings[1], null, selection, selectionArgs, strings[11], null);
                conversation = cursorToFirstConversation(cursor);
            }
        }
        return conversation;
    }

    /**
     * Converts only the first row and closes the cursor whether or not the conversion succeeds.
     */
    private static InternalConversation cursorToFirstConversation(Cursor cursor) {
        InternalConversation conversation = null;
        if (cursor != null && cursor.getCount() > 0) {
            try {
                if (cursor.moveToFirst()) {
                    conversation = cursorToConversation(cursor);
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return conversation;
    }


    /**
     * Collects the strings[0] value of each row in cursor order and closes the cursor. It returns
     * an empty list for a null or empty cursor.
     */
    private static List<String> cursorToIdList(Cursor cursor) {
        List<String> list = new ArrayList<>();
        if ((cursor != null) && (cursor.getCount() > 0)) {
            try {
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(cursor.getColumnIndex(strings[0])));
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Reads strings[20] from the last row, logs it and closes the cursor. A null or empty cursor
     * gives 0, which queryCount and the existence check read as "no row".
     */
    static int readTotalCount(Cursor cursor) {
        int count = 0;
        if ((cursor != null) && (cursor.getCount() > 0)) {
            try {
                while (cursor.moveToNext()) {
                    count = cursor.getInt(cursor.getColumnIndex(strings[20]));
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        Logger.debug(strings[5], (new StringBuilder()).append(strings[19]).append(count).toString());
        return count;
    }


    /**
     * Filled once by the static initializer and read by index everywhere else. It holds 61 entries
     * and the highest index used is 60, so a new index past that needs a new entry.
     */
    private static final String[] strings;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                ""
        };
        String[] decoded = new String[encoded.length];
        // Each entry is decoded at its own position, so an index refers to the same slot before
        // and after decoding.
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
    }

    // XORs every character with a repeating five-value key
    private static String decode(String value) {
        // The key for each character depends on index % 5 and follows the sequence 51, 8, 62, 51,
        // 8; index 7 gives 7 % 5 = 2 and key 62. XOR with the same key undoes itself, so running
        // decode twice returns the input. intern() makes equal results share one instance.
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
        }
        return new String(chars).intern();
    }
}
