/*
 * Starts the real activity under Robolectric before each test, so the core library and the store
 * are set up as the app sets them, then checks conversations' titles, avatars, storage keys and
 * kinds. Titles follow a fallback order. A single chat uses the note name, then the nickname, then
 * the target id. A group uses its stored name, then its member names, then its id, and a chatroom
 * uses a given title or its id. Other tests check rejected inputs, that a created conversation is
 * returned again, and that DAO calls on a missing conversation give empty or false answers instead
 * of throwing.
 */
package cn.jpush.im.android.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.conversation.schema.ConversationSync;
import cn.jpush.im.android.internal.ChatRoomConversation;
import cn.jpush.im.android.internal.GroupTargetInfo;
import cn.jpush.im.android.internal.InternalConversation;
import cn.jpush.im.android.model.UserTargetInfo;

import com.norrira.egov.appcustomer.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Conversations through ConversationManager and the DAO's package calls, on the store as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class ConversationDaoTest {

    private MainActivity activity;
    private String appKey;

    @Before
    public void startApp() {
        // setup() takes the activity through onCreate, which initialises JCoreInterface and
        // DbOperations before any test body runs.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        appKey = JCoreInterface.getAppKey();
        // The user cache is cleared so that users saved by an earlier test are not found from
        // memory.
        UserInfoStore.getInstance().clearCache();
    }

    private static InternalConversation create(ConversationType type, String targetId) {
        // Passes a null app key and title with a last message date of 10; the first test shows
        // that the app key then becomes the current one.
        return ConversationManager.getInstance().createConversation(type, targetId, null, null, 10L);
    }

    @Test
    public void singleConversationTitleComesFromNoteNameThenNicknameThenTargetId() {
        UserTargetInfo noted = new UserTargetInfo(11, "alice", appKey);
        noted.setNotename("Ally");
        noted.setNickname("Alice");
        UserTargetInfo nicknamed = new UserTargetInfo(12, "bob", appKey);
        nicknamed.setNickname("Bobby");
        UserInfoStore.getInstance().updateUsers(Arrays.asList(noted, nicknamed), false, false, false, false);
        // An empty transaction queued after the async user writes waits for them, so the users are
        // stored before the conversations look them up.
        DbOperations.runInTransactionAsync(session -> null).getResult();

        InternalConversation alice = create(ConversationType.single, "alice");
        assertEquals("Ally", alice.getTitle());
        assertEquals(appKey, alice.getTargetAppKey());
        assertEquals(10L, alice.getLastMsgDate());
        assertEquals("Bobby", create(ConversationType.single, "bob").getTitle());
        // No user "carol" is stored, so the title falls back to the target id.
        assertEquals("carol", create(ConversationType.single, "carol").getTitle());
        // a given title wins; the synchronous path of the DAO
        InternalConversation dave = ConversationDao.createOrUpdateConversation(ConversationType.single, "dave",
                null, "Dave", 5L, false);
        assertEquals("Dave", dave.getTitle());

        // the conversation's keys come from hashKey, and its sync table is created
        String hash = ConversationDao.hashKey("alice", appKey);
        // Both the storage key and the message table name end with the hash of the target id and
        // app key.
        assertTrue(alice.getStorageKey().endsWith(hash));
        assertTrue(alice.getMessageTableName().endsWith(hash));
        // Exactly one row in the conversation's sync table shows it was created along with the
        // conversation.
        Cursor cursor = DbOperations.rawQuery("SELECT seqid FROM " + ConversationSync.tableName(alice.getStorageKey()), null);
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void groupTitleComesFromItsStoredGroupInfo() throws Exception {
        File avatar = new File(activity.getFilesDir(), "avatars/team.png");
        // The file must exist, because group 100's avatar is expected to resolve to this path
        // under avatars in the files directory.
        assertTrue(avatar.getParentFile().mkdirs() && avatar.createNewFile());
        GroupInfoManager.getInstance().putGroupInfo(new GroupTargetInfo(100, "Team", "team.png", Collections.emptyList()));
        // Group 101 has an empty name and two members, to test the member-name fallback; group 102
        // has no stored info at all.
        GroupInfoManager.getInstance().putGroupInfo(new GroupTargetInfo(101, "", null, Arrays.asList("ann", "ben")));

        InternalConversation team = create(ConversationType.group, "100");
        assertEquals("Team", team.getTitle());
        assertEquals(avatar.getAbsolutePath(), team.getAvatarFile().getAbsolutePath());
        // Member names are joined with a comma and no space.
        assertEquals("ann,ben", create(ConversationType.group, "101").getTitle());
        assertEquals("102", create(ConversationType.group, "102").getTitle());
    }

    @Test
    public void chatroomIsItsOwnKindOfConversation() {
        InternalConversation room = ConversationManager.getInstance()
                .createConversation(ConversationType.chatroom, "200", null, "Lobby", 1L);
        assertTrue(room instanceof ChatRoomConversation);
        assertEquals("Lobby", room.getTitle());
        // Without a given title, a chatroom uses its id as its title.
        assertEquals("201", create(ConversationType.chatroom, "201").getTitle());
    }

    @Test
    public void rejectedInputsGiveNoConversation() {
        // A null type or an empty target id is refused on the synchronous path with null.
        assertNull(ConversationDao.createOrUpdateConversation(null, "x", appKey, null, 0, false));
        assertNull(ConversationDao.createOrUpdateConversation(ConversationType.single, "", appKey, null, 0, false));
        // Group and chatroom ids that are not numbers give no conversation.
        assertNull(create(ConversationType.group, "not-a-number"));
        assertNull(create(ConversationType.chatroom, "lobby"));
    }

    @Test
    public void createdConversationIsFoundAgain() {
        InternalConversation created = create(ConversationType.single, "erin");
        // assertSame shows that the manager and a second create both return the very instance
        // first created.
        assertSame(created, ConversationManager.getInstance().getConversation(ConversationType.single, "erin", appKey));
        assertSame(created, create(ConversationType.single, "erin"));
    }

    @Test
    public void statementsBuiltOnTheHiddenStringsAnswerFailureWithoutThrowing() {
        ConversationType single = ConversationType.single;
        // No conversation "frank" exists: counts are 0, lists are empty, lookups are null, and
        // each update or delete, sync or async, reports false.
        assertEquals(0, ConversationDao.queryCount(null, null));
        assertTrue(ConversationDao.getAllIds().isEmpty());
        assertTrue(ConversationDao.getAllConversations(new ArrayList<>()).isEmpty());
        assertNull(ConversationDao.queryConversation(single, "frank", appKey));
        assertEquals(0, ConversationDao.getUnreadCount(single, "frank", appKey));
        assertFalse(ConversationDao.updateExtra(single, "frank", appKey, "{}"));
        assertFalse(ConversationDao.updateTitle(single, "frank", appKey, "Frank").getResult());
        assertFalse(ConversationDao.clearUnreadCount(single, "frank", appKey).getResult());
        assertFalse(ConversationDao.updateAvatar(single, "frank", appKey, "/a.png").getResult());
        assertFalse(ConversationDao.updateWithMessage(single, "frank", appKey, null).getResult());
        assertFalse(ConversationDao.updateConversationValues(single, null, appKey, null).getResult());
        assertFalse(ConversationDao.deleteConversation(null, "frank", appKey, null).getResult());
        assertFalse(ConversationDao.deleteConversation(single, "frank", appKey, null).getResult());
    }
}
