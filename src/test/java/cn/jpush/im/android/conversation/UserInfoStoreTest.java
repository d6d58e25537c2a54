/*
 * Starts the app under Robolectric before each test, clears the store's user cache and saves two
 * users: alice with a full profile and notes, and bob with only an id and a name. The tests read
 * them back by id, by name and in lists, then change them through the store's update calls. They
 * check both the cached object and, after clearCache, the values reloaded from the database. They
 * also check that notes merge only from a friends' reply and that contact infos set the note name
 * and text.
 */
package cn.jpush.im.android.conversation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.model.UserInfo.Gender;
import cn.jpush.im.android.model.UserTargetInfo;
import cn.jpush.im.android.tasks.JsonModels.ContactInfoEntity;

import com.norrira.egov.appcustomer.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Users through UserInfoStore, on the store as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoStoreTest {

    /**
     * The store is one shared instance, so its cache lives across tests, which is why setup clears
     * it first.
     */
    private final UserInfoStore store = UserInfoStore.getInstance();
    private String appKey;

    @Before
    public void startAppWithTwoSavedUsers() {
        Robolectric.buildActivity(MainActivity.class).setup();
        appKey = JCoreInterface.getAppKey();
        store.clearCache();
        UserTargetInfo alice = new UserTargetInfo(1001, "alice", appKey);
        alice.setGender(Gender.female);
        alice.setFlag(2);
        alice.setNoteFlag(true);
        alice.setNotename("Ally");
        alice.setNoteText("from school");
        alice.setSignature("hello");
        alice.setRegion("44,4403");
        // The save runs asynchronously; waitForStore below holds setup until it has been written.
        store.updateUsers(Arrays.asList(alice, new UserTargetInfo(1002, "bob", appKey)), true, false, false, false);
        waitForStore();
    }

    /** Async store calls run in order on one thread: this waits for those before it. */
    private static void waitForStore() {
        DbOperations.runInTransactionAsync(session -> null).getResult();
    }

    @Test
    public void savedUsersAreFoundByIdByNameAndInLists() {
        assertEquals("alice", store.getUser(1001).getUserName());
        assertEquals(1002L, store.getUser(appKey, "bob").getUserID());
        assertNull(store.getUser(appKey, "nobody"));
        List<UserTargetInfo> users = store.getUsers(Arrays.asList(1001L, 1002L));
        assertEquals(2, users.size());
        // Unknown ids are skipped, so this list equals the one for the two known ids, in the same
        // order.
        assertEquals(users, store.getUsers(Arrays.asList(1001L, 9001L, 1002L, 9002L)));
        List<String> names = new ArrayList<>();
        for (UserInfo user : UserInfoStore.getAllUsers()) {
            names.add(user.getUserName());
        }
        assertEquals(Arrays.asList("alice", "bob"), names);

        // These static lookups read the stored user: gender as its ordinal, the flag 2 as the
        // status, the true note flag as 1, and the region "44,4403" split at the comma.
        assertEquals(Gender.female.ordinal(), UserInfoStore.getGender(1001));
        assertEquals(2, UserInfoStore.getStatus(1001));
        assertEquals(1, UserInfoStore.getNoteFlag(1001));
        assertEquals("from school", UserInfoStore.getNoteText(1001));
        assertEquals("hello", UserInfoStore.getSignature(1001));
        assertArrayEquals(new String[]{"44", "4403"}, UserInfoStore.getAreaCodes(1001));
        assertEquals(1002L, UserInfoStore.getUserIdByName(appKey, "bob"));
        // queryUserId needs a database, so it runs inside a store transaction and its result comes
        // back through the task.
        assertEquals(1001L, DbOperations.runInTransactionAsync(
                session -> UserInfoStore.queryUserId(session.getDatabase(), "alice")).getResult());
    }

    @Test
    public void updateUserInfoReachesTheDatabase() {
        UserTargetInfo cached = store.getUser(1001);
        Map<String, Object> changed = new HashMap<>();
        changed.put(UserInfo.Field.nickname.toString(), "Al");
        changed.put(UserInfo.Field.gender.toString(), Gender.male.ordinal());
        changed.put(UserInfo.Field.extras.toString(), Collections.singletonMap("team", "red"));
        // The map is keyed by UserInfo.Field names, with gender given as an ordinal and extras
        // given as a map.
        store.updateUserInfo(1001, changed);
        assertEquals("Al", cached.getNickname());
        assertEquals("hello", cached.getSignature()); // fields not changed stay
        // A second update naming only the signature leaves the gender as the first update set it.
        store.updateUserInfo(1001, Collections.singletonMap(UserInfo.Field.signature.toString(), "hi"));
        assertEquals(Gender.male, cached.getGender());
        // Clearing the cache forces the next getUser to load from the database, so the checks
        // below test what was written.
        store.clearCache();

        UserTargetInfo alice = store.getUser(1001);
        assertEquals("Al", alice.getNickname());
        assertEquals(Gender.male, alice.getGender());
        assertEquals("red", alice.getExtras().get("team"));
        // The note name saved at setup survives updates that did not name it.
        assertEquals("Ally", alice.getNotename());
    }

    @Test
    public void updateCallsChangeTheCachedUser() {
        UserTargetInfo alice = store.getUser(1001);
        // Each update call changes the same cached instance, so alice shows the new values without
        // a reload.
        assertTrue(store.updateNickname(1001, "Alicia"));
        store.updateGender(1001, Gender.unknown);
        store.updateStarFlag(1001, true);
        store.updateBlocked(1001, true);
        store.updateAddress(1001, "1 Main St");
        assertEquals("Alicia", alice.getNickname());
        assertEquals(Gender.unknown, alice.getGender());
        assertEquals(1, alice.getStarFlag());
        assertEquals(1, alice.getBlockedFlag());
        assertEquals("1 Main St", alice.getAddress());

        // The clear calls reset that same instance: star and blocked go to 0, and the listed id
        // loses its note flag and gets an empty note name.
        store.clearStarFlags();
        store.clearBlockedUsers();
        store.clearNotes(Collections.singletonList(1001L));
        assertEquals(0, alice.getStarFlag());
        assertEquals(0, alice.getBlockedFlag());
        assertFalse(alice.getNoteFlag());
        assertEquals("", alice.getNotename());
    }

    @Test
    public void savedUsersMergeIntoTheCacheNotesOnlyFromAFriendsReply() {
        UserTargetInfo cached = store.getUser(1002);
        UserTargetInfo update = new UserTargetInfo(1002, "bob", appKey);
        update.setNickname("Bobby");
        update.setNotename("B");
        // updateUser does not count as a friends' reply, so the nickname changes but the note name
        // stays null.
        store.updateUser(update);
        assertEquals("Bobby", cached.getNickname());
        assertNull(cached.getNotename());

        // Sent again as a friends' reply, the same user now carries its note name over.
        store.updateUsers(Collections.singletonList(update), false, true, false, false);
        assertEquals("B", cached.getNotename());
    }

    @Test
    public void updateContactInfosSetsNoteNameAndText() {
        UserTargetInfo bob = store.getUser(1002);
        ContactInfoEntity contact = new ContactInfoEntity();
        contact.memo_name = "Bobster";
        contact.memo_others = "neighbour";
        // memo_name becomes the note name, memo_others becomes the note text, and the note flag is
        // set; the call reports true for a non-null map.
        assertTrue(store.updateContactInfos(Collections.singletonMap(1002L, contact)));
        // Waits for the queued store work to finish before the cached user is checked.
        waitForStore();

        assertTrue(bob.getNoteFlag());
        assertEquals("Bobster", bob.getNotename());
        assertEquals("neighbour", bob.getNoteText());
        // A null map is refused with false.
        assertFalse(store.updateContactInfos(null));
    }
}
