/*
 * Turns server message data into stored MessageEntity objects, either as a batch of MessageProto
 * records (syncMessages) or as one ChatMessage or MessageProto packet (parseMessagePacket,
 * parseMessageProto). createMessage parses and validates the JSON payload, fills default target
 * type and app keys, and sets direction and status. findConversation resolves the
 * InternalConversation from the entity's target fields. Single messages are then saved through
 * storeMessage, while a batch is sorted and handed to the conversation's sync task. Rejected input
 * is logged and, where the caller allows it, reported through ConversationEventNotifier after a
 * reset.
 */
package cn.jpush.im.android.utils;

import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.TimeUtil;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.android.common.ConversationEventNotifier;
import cn.jpush.im.android.conversation.ConversationManager;
import cn.jpush.im.android.internal.InternalConversation;
import cn.jpush.im.android.internal.MessageEntity;
import cn.jpush.im.android.proto.im.chat.ChatMessage;
import cn.jpush.im.android.proto.im.message.MessageProto;
import cn.jpush.im.android.proto.im.receipt.UnreadInfo;
import cn.jpush.im.android.tasks.Continuation;
import cn.jpush.im.android.tasks.Task;
import cn.jpush.im.android.util.StringUtil;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class MessageFactory {
    /**
     * Messages and log tags looked up by index; every Logger call in this class uses entry 11 as
     * its tag.
     */
    private static final String[] STRINGS;

    // The embedded strings are stored XOR-encoded and decoded once when the class is loaded.
    static {
        String[] encoded = new String[]{
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                // The key repeats every five characters, so positions 2 and 7 share one key: 7 % 5
                // = 2, which selects 89.
                switch (position % 5) {
                    case 0:
                        key = 77;
                        break;
                    case 1:
                        key = 78;
                        break;
                    case 2:
                        key = 89;
                        break;
                    case 3:
                        key = 5;
                        break;
                    default:
                        key = 56;
                        break;
                }
                chars[position] = (char) (key ^ chars[position]);
            }
            // Interning makes equal decoded entries share a single String instance.
            decoded[index] = new String(chars).intern();
        }
        // The table is published only after every entry is decoded, so no method can see a partly
        // filled array.
        STRINGS = decoded;
    }

    /**
     * Builds entities for a batch of protos and syncs them into one conversation: the first valid
     * message fixes the conversation, and every later message gets its target info and is synced
     * there. unreadInfos, keyed by server message id, supplies receipt counts for messages the
     * current user sent. The returned task yields the sorted entity list when sync reports true,
     * and null otherwise.
     */
    public static Task<List<MessageEntity>> syncMessages(long msgSeqid, List<MessageProto> messageProtos, Map<Long, UnreadInfo> unreadInfos, Collection<Long> unreadMsgIds, Collection<Long> un) {
        // A proto whose sender uid equals this value is treated as sent by the current user.
        long uid = TimeUtil.getUid();
        MessageEntity latestMsg = null;
        InternalConversation tmpConv = null;
        List<MessageEntity> msgs = new ArrayList<>();
        int unreadCnt = 0;
        for (MessageProto proto : messageProtos) {
            MessageEntity msg;
            // Each message gets its own options; a notification is shown unless the proto is
            // marked silent.
            MessageSendingOptions options = new MessageSendingOptions();
            options.setShowNotification(!proto.getOptions().isSilent());
            options.setCustomNotificationEnabled(proto.getPayload().getNotification().isCustomEnabled());
            options.setNotificationTitle(proto.getPayload().getNotification().getTitle().toStringUtf8());
            options.setNotificationText(proto.getPayload().getNotification().getText().toStringUtf8());
            options.setNotificationAtPrefix(proto.getPayload().getNotification().getAtPrefix().toStringUtf8());
            if (proto.getFromUid() == uid) {
                long mtime = 0;
                int unreadCount = 0;
                // Only sent messages look up receipt info. With no entry, count and mtime stay 0,
                // and createMessage then falls back to the create time for the mtime.
                UnreadInfo info = unreadInfos.get(proto.getMsgId());
                if (info != null) {
                    unreadCount = info.getUnreadCount();
                    mtime = info.getUnreadMtime();
                    StringBuilder unreadLog = new StringBuilder(STRINGS[15]);
                    unreadLog.append(unreadCount);
                    unreadLog.append(STRINGS[17]);
                    unreadLog.append(mtime);
                    Logger.i(STRINGS[11], unreadLog.toString());
                }
                msg = createMessage(proto.getPayload().getJson().toStringUtf8(), MessageDirect.send, proto.getCreateTime(), proto.getMsgId(), unreadCount, mtime, options, true);
            } else {
                // Received messages carry no receipt data, so count and mtime are passed as 0.
                msg = createMessage(proto.getPayload().getJson().toStringUtf8(), MessageDirect.receive, proto.getCreateTime(), proto.getMsgId(), 0, 0, options, true);
            }
            // createMessage returns null for JSON it rejects; such protos are dropped from the
            // batch without stopping it.
            if (msg != null) {
                msgs.add(msg);
                // The lookup runs until one message yields a conversation, and that conversation
                // is then kept for the rest of the batch.
                if (tmpConv == null) {
                    tmpConv = findConversation(msg);
                }
                if (tmpConv != null) {
                    // A message adds to the unread count only if it was received, is not custom,
                    // is newer than the conversation's last message date and is listed in
                    // unreadMsgIds. For example, createTime 1000 against lastMsgDate 900 counts,
                    // but an equal 900 does not.
                    if (msg.getDirect() == MessageDirect.receive && ContentType.custom != msg.getContentType() && msg.getCreateTime() > tmpConv.getLastMsgDate() && unreadMsgIds.contains(msg.getServerMessageId())) {
                        unreadCnt++;
                    }
                    msg.setTargetInfo(tmpConv.getTargetInfo());
                }
                // Uses a strict greater-than, so among messages with equal create times the first
                // one in input order stays the latest.
                if (latestMsg == null || msg.getCreateTime() > latestMsg.getCreateTime()) {
                    latestMsg = msg;
                }
            }
        }
        // An empty result and a missing conversation both resolve to a null result rather than an
        // empty list.
        if (msgs.isEmpty()) {
            Logger.w(STRINGS[11], STRINGS[18]);
            return Task.forResult(null);
        } else if (tmpConv == null) {
            Logger.w(STRINGS[11], STRINGS[16]);
            return Task.forResult(null);
        } else {
            // The batch is put in MessageComparator order before sync sees it, so the list
            // returned to the caller is in that order too.
            Collections.sort(msgs, new MessageSortHelper.MessageComparator());
            return tmpConv.sync(msgSeqid, msgs, unreadMsgIds, un, latestMsg, unreadCnt).continueWith(new Continuation() {
                @Override
                public final Object then(Task task) throws Exception {
                    // A null or false sync result gives null, so callers cannot tell a failed sync
                    // apart from the early null returns above.
                    if (task.getResult() == null || !((Boolean) task.getResult()).booleanValue()) {
                        return null;
                    }
                    return msgs;
                }
            });
        }
    }

    /**
     * Saves one entity into its conversation and returns what the conversation stored. Null input
     * or an unresolved conversation returns null. The flag passed to saveMessage follows the
     * unread rule of syncMessages without the unreadMsgIds check.
     */
    private static Message storeMessage(MessageEntity message) {
        MessageEntity imMessage = null;
        if (message != null) {
            InternalConversation conv = findConversation(message);
            if (conv == null) {
                Logger.w(STRINGS[11], STRINGS[16]);
            } else {
                imMessage = conv.saveMessage(message, message.getDirect() == MessageDirect.receive && message.getContentType() != ContentType.custom && message.getCreateTime() > conv.getLastMsgDate());
                if (imMessage != null) {
                    imMessage.setTargetInfo(conv.getTargetInfo());
                }
            }
        }
        return imMessage;
    }

    /**
     * Handles one chat packet: the caller's cnt becomes the receipt count, the packet create time
     * doubles as the receipt mtime, and no sending options are attached. A null packet, empty
     * content or any exception during creation or storing resets the notifier, reports an error
     * and returns null.
     */
    public static Message parseMessagePacket(ChatMessage msg, int cnt) {
        if (msg == null) {
            Logger.ee(STRINGS[11], STRINGS[20]);
            ConversationEventNotifier.reset();
            ConversationEventNotifier.notifyError(871315, STRINGS[4], null);
            return null;
        }
        // Direction is decided only by comparing the sender uid with the current user's uid.
        MessageDirect direct = msg.getFromUid() == TimeUtil.getUid() ? MessageDirect.send : MessageDirect.receive;
        String content = msg.getContent().toStringUtf8();
        if (TextUtils.isEmpty(content)) {
            Logger.ee(STRINGS[11], STRINGS[20]);
            ConversationEventNotifier.reset();
            ConversationEventNotifier.notifyError(871315, STRINGS[4], null);
        } else {
            try {
                StringBuilder contentLog = new StringBuilder(STRINGS[22]);
                contentLog.append(content);
                Logger.i(STRINGS[11], contentLog.toString());
                // A null from createMessage passes through storeMessage as null, so the log line
                // below may print null and the method then returns null without raising an error.
                Message message = storeMessage(createMessage(content, direct, msg.getCreateTime(), msg.getMsgId(), cnt, msg.getCreateTime(), null, true));
                StringBuilder messageLog = new StringBuilder(STRINGS[19]);
                messageLog.append(message);
                Logger.i(STRINGS[11], messageLog.toString());
                return message;
            } catch (Exception e) {
                Logger.e(STRINGS[11], STRINGS[21] + e.getMessage(), e);
                ConversationEventNotifier.reset();
                ConversationEventNotifier.notifyError(871315, STRINGS[4], null);
            }
        }
        return null;
    }

    /**
     * Same flow as parseMessagePacket, but the JSON comes from the proto payload, and sending
     * options are built from its silent flag and notification fields before storing.
     */
    public static Message parseMessageProto(MessageProto msg, int cnt) {
        if (msg == null) {
            Logger.ee(STRINGS[11], STRINGS[20]);
            ConversationEventNotifier.reset();
            ConversationEventNotifier.notifyError(871315, STRINGS[4], null);
            return null;
        }
        MessageDirect direct = msg.getFromUid() == TimeUtil.getUid() ? MessageDirect.send : MessageDirect.receive;
        // The null check covers only the proto itself; an empty payload string is caught by the
        // isEmpty test below.
        String content = msg.getPayload().getJson().toStringUtf8();
        if (TextUtils.isEmpty(content)) {
            Logger.ee(STRINGS[11], STRINGS[20]);
            ConversationEventNotifier.reset();
            ConversationEventNotifier.notifyError(871315, STRINGS[4], null);
        } else {
            try {
                StringBuilder contentLog = new StringBuilder(STRINGS[22]);
                contentLog.append(content);
                Logger.i(STRINGS[11], contentLog.toString());
                MessageSendingOptions options = new MessageSendingOptions();
                options.setShowNotification(!msg.getOptions().isSilent());
                options.setCustomNotificationEnabled(msg.getPayload().getNotification().isCustomEnabled());
                options.setNotificationTitle(msg.getPayload().getNotification().getTitle().toStringUtf8());
                options.setNotificationText(msg.getPayload().getNotification().getText().toStringUtf8());
                options.setNotificationAtPrefix(msg.getPayload().getNotification().getAtPrefix().toStringUtf8());
                Message message = storeMessage(createMessage(content, direct, msg.getCreateTime(), msg.getMsgId(), cnt, msg.getCreateTime(), options, true));
                StringBuilder messageLog = new StringBuilder(STRINGS[19]);
                messageLog.append(message);
                Logger.i(STRINGS[11], messageLog.toString());
                return message;
            } catch (Exception e) {
                Logger.e(STRINGS[11], STRINGS[21] + e.getMessage(), e);
                ConversationEventNotifier.reset();
                ConversationEventNotifier.notifyError(871315, STRINGS[4], null);
            }
        }
        return null;
    }

    /**
     * Parses the JSON into a MessageEntity and returns null when parsing fails or validation
     * rejects it. isNeedNotify decides whether a rejection is also reported through
     * ConversationEventNotifier, using a separate error code for missing fields, a wrong version
     * and a non-numeric group id. Server-supplied values such as createTime, msgId and direction
     * override whatever the JSON carried.
     */
    public static MessageEntity createMessage(String json, MessageDirect direct, long createTime, long msgId, int kernelUnreceiptCount, long kernelUnreceiptMtime, MessageSendingOptions messageSendingOptions, boolean isNeedNotify) {
        int version;
        String targetId;
        String fromId;
        String contentTypeValue;
        JsonElement contentJson;
        String errMsg;
        MessageEntity imMessage = JsonUtils.fromJson(json, MessageEntity.class);
        if (imMessage == null) {
            Logger.w(STRINGS[11], STRINGS[3]);
        } else {
            version = imMessage.getVersion();
            targetId = imMessage.getTargetID();
            fromId = imMessage.getFromID();
            contentTypeValue = imMessage.getContentTypeName();
            contentJson = imMessage.getContentJson();
            // All five fields are required. A version of 0 or less counts as missing, as does an
            // empty target or sender id.
            if (version <= 0 || StringUtil.isEmpty(targetId) || StringUtil.isEmpty(fromId) || contentTypeValue == null || contentJson == null) {
                errMsg = STRINGS[1];
                StringBuilder errorLog = new StringBuilder(STRINGS[9]);
                errorLog.append(errMsg);
                errorLog.append(STRINGS[5]);
                errorLog.append(version);
                errorLog.append(STRINGS[13]);
                errorLog.append(targetId);
                errorLog.append(STRINGS[10]);
                errorLog.append(fromId);
                errorLog.append(STRINGS[8]);
                errorLog.append(contentTypeValue);
                errorLog.append(STRINGS[12]);
                errorLog.append(contentJson);
                Logger.ee(STRINGS[11], errorLog.toString());
                if (isNeedNotify) {
                    ConversationEventNotifier.reset();
                    ConversationEventNotifier.notifyError(871314, errMsg, null);
                }
                imMessage = null;
            } else if (1 != imMessage.getVersion()) {
                errMsg = STRINGS[2];
                StringBuilder errorLog = new StringBuilder(STRINGS[9]);
                errorLog.append(errMsg);
                errorLog.append(STRINGS[5]);
                errorLog.append(imMessage.getVersion());
                Logger.ee(STRINGS[11], errorLog.toString());
                if (isNeedNotify) {
                    ConversationEventNotifier.reset();
                    ConversationEventNotifier.notifyError(871313, errMsg, null);
                }
                imMessage = null;
            } else {
                // Group and chatroom target ids must parse as a long: "123" passes and "abc" is
                // rejected. A message with no target type skips this check, because the default to
                // single is applied only afterwards.
                if (ConversationType.group == imMessage.getTargetType() || ConversationType.chatroom == imMessage.getTargetType()) {
                    try {
                        Long.parseLong(targetId);
                    } catch (NumberFormatException e) {
                        errMsg = STRINGS[4];
                        Logger.ee(STRINGS[11], STRINGS[7]);
                        if (isNeedNotify) {
                            ConversationEventNotifier.reset();
                            ConversationEventNotifier.notifyError(871315, errMsg, null);
                        }
                        return null;
                    }
                }
                ConversationType targetType = imMessage.getTargetType();
                String targetAppKey = imMessage.getTargetAppKey();
                String fromAppKey = imMessage.getFromAppKey();
                if (targetType == null) {
                    Logger.v(STRINGS[11], STRINGS[6]);
                    imMessage.setTargetType(ConversationType.single);
                    targetType = ConversationType.single;
                }
                // Only single chats get a default target app key; a missing sender app key is
                // filled for every type.
                if (targetType == ConversationType.single && StringUtil.isEmpty(targetAppKey)) {
                    imMessage.setTargetAppKey(JCoreInterface.getAppKey());
                }
                if (StringUtil.isEmpty(fromAppKey)) {
                    Logger.v(STRINGS[11], STRINGS[14]);
                    imMessage.setFromAppKey(JCoreInterface.getAppKey());
                }
                imMessage.setCreateTime(createTime);
                imMessage.setServerMessageId(Long.valueOf(msgId));
                ContentType contentType;
                try {
                    // An unrecognised type name maps to ContentType.unknown and keeps the raw JSON
                    // on the entity. The original name is still stored below, so it survives the
                    // mapping.
                    contentType = ContentType.valueOf(contentTypeValue);
                } catch (IllegalArgumentException e) {
                    Logger.w(STRINGS[11], STRINGS[0]);
                    imMessage.rawJson = json;
                    contentType = ContentType.unknown;
                }
                imMessage.setContentType(contentType);
                imMessage.setContentTypeName(contentTypeValue);
                imMessage.setContent(MessageContent.fromJson(contentJson, contentType));
                imMessage.setDirect(direct);
                imMessage.setSendingOptions(messageSendingOptions);
                // Sent messages count as successfully sent. A receipt mtime of 0 means none was
                // reported, so createTime is used instead: mtime 0 with createTime 1500 stores
                // 1500.
                if (direct == MessageDirect.send) {
                    imMessage.setStatus(MessageStatus.send_success);
                    imMessage.setUnreceiptCnt(kernelUnreceiptCount);
                    imMessage.setUnreceiptMtime(0 != kernelUnreceiptMtime ? kernelUnreceiptMtime : createTime);
                } else {
                    // In a received single chat the conversation partner is the sender, so the
                    // target fields are overwritten with the sender's app key, id and name.
                    if (targetType == ConversationType.single) {
                        imMessage.setTargetAppKey(imMessage.getFromAppKey());
                        imMessage.setTargetId(imMessage.getFromID());
                        imMessage.setTargetName(imMessage.getFromName());
                    }
                    // Null content, or content that does not ask for auto download on receipt, is
                    // marked receive_success. Content that asks for it is marked receive_fail.
                    if (imMessage.getContent() == null || !imMessage.getContent().needAutoDownloadWhenRecv()) {
                        imMessage.setStatus(MessageStatus.receive_success);
                    } else {
                        imMessage.setStatus(MessageStatus.receive_fail);
                    }
                }
            }
        }
        return imMessage;
    }

    /**
     * Gets a conversation from ConversationManager using the message's target type, id, app key,
     * name and create time, then sets its title. Single chats take the sender's name and other
     * types take the target name, so each message that resolves its conversation here rewrites the
     * title.
     */
    private static InternalConversation findConversation(MessageEntity message) {
        String targetID = message.getTargetID();
        String targetName = message.getTargetName();
        String targetAppKey = message.getTargetAppKey();
        ConversationType targetType = message.getTargetType();
        InternalConversation conv = ConversationManager.getInstance().createConversation(targetType, targetID, targetAppKey, targetName, message.getCreateTime());
        if (conv != null) {
            if (targetType == ConversationType.single) {
                conv.setTitle(message.getFromName());
            } else {
                conv.setTitle(targetName);
            }
        }
        return conv;
    }
}
