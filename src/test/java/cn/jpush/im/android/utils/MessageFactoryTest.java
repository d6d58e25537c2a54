/*
 * Tests how the message factory turns incoming chat packets into stored messages, run under
 * Robolectric against the real conversation manager and database. Each test first builds
 * MainActivity, fixes the current user as ME and clears the notifier's last error. Helpers build
 * the JSON body a server would send, wrap it in a MessageProto, and look up the single
 * conversation for a target under the current app key. Tests then feed packets through
 * parseMessagePacket, parseMessageProto, syncMessages or createMessage and check both the returned
 * entity and its side effects: the conversation's title, latest message and unread count, the sync
 * table, and the error code left in ConversationEventNotifier.
 */
package cn.jpush.im.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.database.Cursor;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.TimeUtil;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.common.ConversationEventNotifier;
import cn.jpush.im.android.conversation.ConversationManager;
import cn.jpush.im.android.conversation.DbOperations;
import cn.jpush.im.android.conversation.schema.ConversationSync;
import cn.jpush.im.android.internal.InternalConversation;
import cn.jpush.im.android.internal.MessageEntity;
import cn.jpush.im.android.proto.im.chat.ChatMessage;
import cn.jpush.im.android.proto.im.message.MessageProto;

import com.google.protobuf.ByteString;
import com.norrira.egov.appcustomer.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Incoming messages, with the test in the server's part: it builds the packets. */
@RunWith(RobolectricTestRunner.class)
public class MessageFactoryTest {

    /**
     * Uid of the signed-in user; a packet whose fromUid equals it comes back as a sent message
     * rather than a received one.
     */
    private static final long ME = 1;

    @Before
    public void startAppSignedIn() {
        // The activity is started before anything else; the uid is set next, and the notifier is
        // reset last so that no error code from startup is still there when a test asserts on it.
        Robolectric.buildActivity(MainActivity.class).setup();
        TimeUtil.setUid(ME);
        ConversationEventNotifier.reset();
    }

    /**
     * A null version leaves the field out entirely, which the rejection test relies on; otherwise
     * it is inserted unquoted as a JSON number. For example, json("1","single","me","gus","text")
     * gives {"version":1,"targetType":"single","targetId":"me","fromId":"gus","fromName":"gus
     * name","contentTypeName":"text","contentJson":{"text":"hi gus"}}.
     */
    private static String json(String version, String targetType, String targetId, String from, String contentType) {
        return "{" + (version == null ? "" : "\"version\":" + version + ",") + "\"targetType\":\"" + targetType
                + "\",\"targetId\":\"" + targetId + "\",\"fromId\":\"" + from + "\",\"fromName\":\"" + from
                + " name\",\"contentTypeName\":\"" + contentType + "\",\"contentJson\":{\"text\":\"hi " + from + "\"}}";
    }

    /**
     * Options and notification are fixed to false with empty byte strings, so across the tests
     * only the uid, id, time and body vary.
     */
    private static MessageProto proto(long fromUid, long msgId, long createTime, String json) {
        ByteString none = ByteString.EMPTY;
        return new MessageProto(fromUid, msgId, createTime, new MessageProto.Options(false), new MessageProto.Payload(
                ByteString.copyFromUtf8(json), new MessageProto.Notification(false, none, none, none)));
    }

    private static InternalConversation single(String targetId) {
        return ConversationManager.getInstance().getConversation(ConversationType.single, targetId,
                JCoreInterface.getAppKey());
    }

    @Test
    public void onlineMessagesAreStoredInTheirConversation() {
        // The first message arrives as a ChatMessage packet; the later ones arrive as
        // MessageProtos, so both entry points add to the same conversation.
        MessageEntity first = (MessageEntity) MessageFactory.parseMessagePacket(new ChatMessage(2, 10, 1000,
                ByteString.copyFromUtf8(json("1", "single", "me", "gus", "text"))), 0);
        assertEquals(MessageDirect.receive, first.getDirect());
        assertEquals(MessageStatus.receive_success, first.getStatus());
        assertEquals("hi gus", ((TextContent) first.getContent()).getText());
        InternalConversation gus = single("gus");
        assertEquals("gus name", gus.getTitle());
        assertSame(first, gus.getLatestMessage());
        assertEquals(0, gus.getUnReadMsgCnt());

        MessageEntity later = (MessageEntity) MessageFactory.parseMessageProto(
                proto(2, 11, 2000, json("1", "single", "me", "gus", "text")), 0);
        // The unread count goes from 0 to 1 only once a second received message arrives.
        assertSame(later, gus.getLatestMessage());
        assertEquals(1, gus.getUnReadMsgCnt());

        // Sent by ME with targetId "gus", so it is filed in gus's conversation, and the count
        // stays at 1 after it.
        MessageEntity own = (MessageEntity) MessageFactory.parseMessageProto(
                proto(ME, 12, 3000, json("1", "single", "gus", "me", "text")), 0);
        assertEquals(MessageDirect.send, own.getDirect());
        assertEquals(MessageStatus.send_success, own.getStatus());
        assertSame(own, gus.getLatestMessage());
        assertEquals(1, gus.getUnReadMsgCnt());
    }

    @Test
    public void offlineMessagesAreSortedCountedAndSynced() {
        String fromCarl = json("1", "single", "me", "carl", "text");
        // Ids 21 to 24 are given out of time order, with times 200, 100, 300 and 400.
        List<MessageProto> protos = Arrays.asList(proto(3, 21, 200, fromCarl), proto(3, 22, 100, fromCarl),
                proto(3, 23, 300, fromCarl), proto(3, 24, 400, fromCarl));

        // 77 is the value later read back as the conversation's sync seqid.
        List<MessageEntity> synced = MessageFactory.syncMessages(77, protos, Collections.emptyMap(),
                Arrays.asList(22L, 23L), Collections.emptyList()).getResult();

        List<Long> ids = new ArrayList<>();
        for (MessageEntity message : synced) {
            ids.add(message.getServerMessageId());
        }
        // The result is sorted by create time, ascending: 22 (100), 21 (200), 23 (300), 24 (400).
        assertEquals(Arrays.asList(22L, 21L, 23L, 24L), ids);
        InternalConversation carl = single("carl");
        assertEquals(1, carl.getUnReadMsgCnt()); // 23 only: 22 is older than the conversation, 24 is read
        assertEquals(400, carl.getLatestMessage().getCreateTime());
        // The sync table's name comes from the conversation's storage key, so the row is read for
        // carl's conversation only.
        Cursor cursor = DbOperations.rawQuery("SELECT seqid FROM " + ConversationSync.tableName(carl.getStorageKey()), null);
        cursor.moveToFirst();
        assertEquals(77, cursor.getLong(0));
        cursor.close();
    }

    @Test
    public void createMessageChecksWhatTheServerSent() {
        // Each rejection is pinned to its own code: a missing version gives 871314, version 2
        // gives 871313, and a group target gives 871315.
        assertRejected(json(null, "single", "me", "dan", "text"), 871314);
        assertRejected(json("2", "single", "me", "dan", "text"), 871313);
        assertRejected(json("1", "group", "team", "dan", "text"), 871315);

        // An unrecognised content type name is kept as it is: the type becomes unknown, the name
        // and raw JSON are stored, and the content stays null.
        String unknown = json("1", "single", "me", "dan", "video");
        MessageEntity message = MessageFactory.createMessage(unknown, MessageDirect.receive, 5, 6, 0, 0, null, true);
        assertEquals(ContentType.unknown, message.getContentType());
        assertEquals("video", message.getContentTypeName());
        assertEquals(unknown, message.rawJson);
        assertNull(message.getContent());
        assertEquals(JCoreInterface.getAppKey(), message.getTargetAppKey());

        // no target type: a single conversation with the sender
        String untyped = json("1", "single", "me", "dan", "text").replace("\"targetType\":\"single\",", "");
        message = MessageFactory.createMessage(untyped, MessageDirect.receive, 5, 6, 0, 0, null, true);
        assertEquals(ConversationType.single, message.getTargetType());
        assertEquals("dan", message.getTargetID());
        assertEquals(JCoreInterface.getAppKey(), message.getTargetAppKey());
    }

    /**
     * The reset is needed because the notifier keeps only its last error code; without it, a code
     * left by an earlier call could satisfy the assertion.
     */
    private static void assertRejected(String json, int code) {
        ConversationEventNotifier.reset();
        assertNull(MessageFactory.createMessage(json, MessageDirect.receive, 5, 6, 0, 0, null, true));
        assertEquals(code, ConversationEventNotifier.getLastErrorCode());
    }

    @Test
    public void missingOrEmptyPacketsAreErrorEvents() {
        assertNull(MessageFactory.parseMessagePacket(null, 0));
        assertEquals(871315, ConversationEventNotifier.getLastErrorCode());
        // The reset between the two calls ensures that the second check sees 871315 from the empty
        // body, not from the null packet.
        ConversationEventNotifier.reset();
        assertNull(MessageFactory.parseMessageProto(proto(2, 30, 1, ""), 0));
        assertEquals(871315, ConversationEventNotifier.getLastErrorCode());
    }
}
