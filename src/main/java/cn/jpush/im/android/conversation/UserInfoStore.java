/*
 * Keeps user profile records in two places: a local database reached through UserInfoDao and
 * DbOperations, and an in-memory cache of UserTargetInfo objects keyed by user id, held by one
 * shared instance. Reads go through getUser and getUsers, which try the cache first, then load and
 * cache whatever is missing from the database. Each update method hands its write to the database
 * before touching the cache, and then patches the cached object only if one exists. The static
 * getters skip the cache and ask UserInfoDao directly. The keys used in updates come from a static
 * table filled when the class loads.
 */
package cn.jpush.im.android.conversation;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.jpush.im.android.api.exceptions.JMessageException;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.model.UserInfo.Gender;
import cn.jpush.im.android.model.UserTargetInfo;
import cn.jpush.im.android.conversation.db.DbSession;
import cn.jpush.im.android.utils.JsonUtils;
import cn.jpush.im.android.utils.Logger;
import cn.jpush.im.android.helpers.memory.cache.Cache;
import cn.jpush.im.android.helpers.memory.cache.impl.ConversationMap;
import cn.jpush.im.android.tasks.JsonModels.ContactInfoEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public final class UserInfoStore {

    /**
     * Holds only users loaded by getUser or getUsers. Update methods patch entries here but never
     * add new ones, so a user first touched through an update stays uncached until it is read.
     */
    private Cache<Long, UserTargetInfo> userCache = new ConversationMap<>();
    private static UserInfoStore instance = null;
    /**
     * Keys for the update methods, filled once by the static block at the end of the class.
     * Entries 0 to 17 are all set, and each update method always uses the same index.
     */
    private static final String[] strings;

    private UserInfoStore() {
    }

    /**
     * Like the other static getters, this goes straight to UserInfoDao with the given database and
     * never reads or fills userCache.
     */
    public static long queryUserId(SQLiteDatabase db, String username) {
        return UserInfoDao.queryUserId(db, username);
    }

    /**
     * Synchronized so that two threads calling on first use cannot each build an instance and end
     * up with separate caches.
     */
    public static synchronized UserInfoStore getInstance() {
        if(instance == null) {
            instance = new UserInfoStore();
        }

        return instance;
    }

    public static int getGender(long userId) {
        return UserInfoDao.queryGender(userId);
    }

    public static long getUserIdByName(String appKey, String username) {
        return UserInfoDao.queryUserIdByName(appKey, username);
    }

    public static List<UserInfo> getAllUsers() {
        return UserInfoDao.queryAllUsers();
    }

    /**
     * Returns false only for a null user; otherwise the user replaces any cached entry with the
     * same id.
     */
    private boolean cacheUser(UserTargetInfo user) {
        boolean optResult = false;
        if(user != null) {
            userCache.put(user.getUserID(), user);
            optResult = true;
        }

        return optResult;
    }

    /**
     * Entries with a null key or value are skipped, which lets getUsers pass its whole lookup map,
     * including ids that stayed null. The result is always true.
     */
    private boolean cacheUsers(Map<Long, UserTargetInfo> users) {
        Iterator entryIter = users.entrySet().iterator();

        while(entryIter.hasNext()) {
            Entry entry = (Entry)entryIter.next();
            if(entry.getKey() != null && entry.getValue() != null) {
                this.userCache.put((Long)entry.getKey(), (UserTargetInfo)entry.getValue());
            }
        }

        return true;
    }

    public static int getStatus(long userId) {
        return UserInfoDao.queryStatus(userId);
    }

    public static int getNoteFlag(long userId) {
        return UserInfoDao.queryNoteFlag(userId);
    }

    public static String getNoteText(long userId) {
        return UserInfoDao.queryNoteText(userId);
    }

    public static String getSignature(long userId) {
        return UserInfoDao.querySignature(userId);
    }

    public static String[] getAreaCodes(final long userId) {
        return UserInfoDao.queryAreaCodes(userId);
    }

    private UserTargetInfo getCachedUser(long userId) {
        return userCache.get(userId);
    }

    /**
     * Checks the cache first; on a miss the user is loaded with UserInfoDao.queryUser and cached,
     * so the next call for the same id returns the same object. A null from the database is
     * returned as is and nothing is cached, so repeated misses query again.
     */
    public final UserTargetInfo getUser(long userId) {
        UserTargetInfo user = getCachedUser(userId);
        if(user == null) {
            user = UserInfoDao.queryUser(userId);
            if(user != null) {
                cacheUser(user);
            }
        }

        return user;
    }

    public final UserTargetInfo getUser(String appKey, String username) {
        // Resolves the name to an id, then follows the same cache-then-database path as
        // getUser(long).
        long userId = getUserIdByName(appKey, username);
        UserTargetInfo user = getCachedUser(userId);
        if(user == null) {
            user = UserInfoDao.queryUser(userId);
            if(user != null) {
                cacheUser(user);
            }
        }

        return user;
    }

    /**
     * Returns null for a null collection; otherwise returns a list in the order ids first appear,
     * with unknown ids dropped.
     */
    public final List<UserTargetInfo> getUsers(Collection<Long> userIds) {
        List users = null;
        if(userIds != null) {
            // LinkedHashMap keeps input order and collapses duplicate ids to one entry. Cached
            // users and null placeholders for misses sit side by side here.
            Map allUsers = new LinkedHashMap();
            Map uncachedUsers = new HashMap();
            users = new ArrayList();
            Iterator userIdIterator = userIds.iterator();

            while(userIdIterator.hasNext()) {
                long userId = ((Long)userIdIterator.next()).longValue();
                UserTargetInfo user = getCachedUser(userId);
                allUsers.put(userId, user);
                if(user == null) {
                    uncachedUsers.put(userId, null);
                }
            }

            // Only the missing ids go to the database, in one queryUsers call. The same map is
            // then read back: entries holding a user are cached and overwrite the null
            // placeholders in allUsers, while entries still null are skipped by cacheUsers.
            if(uncachedUsers.size() > 0) {
                UserInfoDao.queryUsers(uncachedUsers);
                cacheUsers(uncachedUsers);
                allUsers.putAll(uncachedUsers);
            }

            users.addAll(allUsers.values());
            // Drops ids found neither in the cache nor in the database. Example: ids [3, 5, 3, 9]
            // with 3 cached, 5 only in the database and 9 nowhere give allUsers {3, 5, 9}, one
            // query for {5, 9}, and the result [user 3, user 5].
            users.removeAll(Collections.singleton(null));
        }

        return users;
    }

    /**
     * Every entry of changedInfo is written to the database. Only address, birthday, gender,
     * region, nickname, signature and extras are copied to the cached user, so other keys show up
     * only after the cache is cleared and the user is read again.
     */
    public final void updateUserInfo(long userId, Map<String, Object> changedInfo) {
        ContentValues values = new ContentValues();
        Iterator entryIter = changedInfo.entrySet().iterator();

        while(entryIter.hasNext()) {
            Entry entry = (Entry)entryIter.next();
            // extras is stored as JSON text from JsonUtils. Any other value goes through
            // String.valueOf, so an Integer 2 becomes "2" and a null becomes the text null.
            if(UserInfo.Field.extras.toString().equals(entry.getKey())) {
                values.put((String)entry.getKey(), JsonUtils.toJson(entry.getValue()));
            } else {
                values.put((String)entry.getKey(), String.valueOf(entry.getValue()));
            }
        }

        UserInfoDao.updateById(values, userId);
        UserTargetInfo user = getCachedUser(userId);
        if(user != null) {
            if(changedInfo.containsKey(UserInfo.Field.address.toString())) {
                user.setAddress((String)changedInfo.get(UserInfo.Field.address.toString()));
            }
            if(changedInfo.containsKey(UserInfo.Field.birthday.toString())) {
                user.setBirthday((String)changedInfo.get(UserInfo.Field.birthday.toString()));
            }
            if(changedInfo.containsKey(UserInfo.Field.gender.toString())) {
                // The cache patch casts its values: gender must be an Integer, the text fields
                // Strings and extras a Map. Otherwise the cast throws after the database row has
                // already been written.
                user.setGender(Gender.get((Integer)changedInfo.get(UserInfo.Field.gender.toString())));
            }
            if(changedInfo.containsKey(UserInfo.Field.region.toString())) {
                user.setRegion((String)changedInfo.get(UserInfo.Field.region.toString()));
            }
            if(changedInfo.containsKey(UserInfo.Field.nickname.toString())) {
                user.setNickname((String)changedInfo.get(UserInfo.Field.nickname.toString()));
            }
            if(changedInfo.containsKey(UserInfo.Field.signature.toString())) {
                user.setSignature((String)changedInfo.get(UserInfo.Field.signature.toString()));
            }
            if(changedInfo.containsKey(UserInfo.Field.extras.toString())) {
                user.setUserExtras((Map)changedInfo.get(UserInfo.Field.extras.toString()));
            }
        }

    }

    /**
     * This and the other single-field setters share one shape: put one value under a fixed key,
     * update the row for userId, then patch the cached object if present. They always return true.
     */
    public final boolean updateUserFlag(long userId, int flag) {
        ContentValues values = new ContentValues();
        values.put(strings[11], Integer.valueOf(flag));
        UserInfoDao.updateById(values, userId);
        UserTargetInfo user = getCachedUser(userId);
        if(user != null) {
            user.setFlag(flag);
        }

        return true;
    }

    public final boolean updateGender(long userId, Gender gender) {
        // Stored as the enum's ordinal in text form, so ordinal 2 is written as "2". Reordering
        // Gender's constants would change what existing rows mean.
        String genderStr = String.valueOf(gender.ordinal());
        ContentValues values = new ContentValues();
        values.put(strings[1], genderStr);
        UserInfoDao.updateById(values, userId);
        UserTargetInfo user = getCachedUser(userId);
        if(user != null) {
            user.setGender(gender);
        }

        return true;
    }

    public final boolean updateNickname(long userId, String nickName) {
        ContentValues values = new ContentValues();
        values.put(strings[15], nickName);
        UserInfoDao.updateById(values, userId);
        UserTargetInfo user = getCachedUser(userId);
        if(user != null) {
            user.setNickname(nickName);
        }

        return true;
    }

    public final boolean updateBlocked(long userId, boolean isBlocked) {
        ContentValues values = new ContentValues();
        // Blocked state is stored and cached as 1 or 0 rather than as a boolean.
        values.put(strings[10], Integer.valueOf(isBlocked ? 1 : 0));
        UserInfoDao.updateById(values, userId);
        UserTargetInfo user = getCachedUser(userId);
        if(user != null) {
            user.setBlockedFlag(isBlocked ? 1 : 0);
        }

        return true;
    }

    /**
     * Saves the whole user, then merges it into the cached copy with all three merge flags false;
     * unlike updateUsers, the caller cannot choose them. Returns false only for null.
     */
    public final boolean updateUser(UserTargetInfo user) {
        boolean optResult = false;
        if(user != null) {
            UserInfoDao.saveUser(user);
            UserTargetInfo cachedUser = getCachedUser(user.getUserID());
            if(cachedUser != null) {
                cachedUser.merge(user, false, false, false);
            }

            optResult = true;
        }

        return optResult;
    }

    /**
     * One updateByIds call covers all ids. Each id is then looked up in the cache and patched if
     * present; ids that are not cached are skipped.
     */
    public final boolean updateBlockedUsers(Collection<Long> userIds, boolean isBlocked) {
        ContentValues values = new ContentValues();
        values.put(strings[10], Integer.valueOf(isBlocked ? 1 : 0));
        UserInfoDao.updateByIds(userIds, values);
        Iterator userIdIterator = userIds.iterator();

        while(userIdIterator.hasNext()) {
            long userId = ((Long)userIdIterator.next()).longValue();
            UserTargetInfo user = getCachedUser(userId);
            if(user != null) {
                user.setBlockedFlag(isBlocked ? 1 : 0);
            }
        }

        return true;
    }

    /**
     * Returns true for any non-null list as soon as the transaction is handed to DbOperations. The
     * result does not report whether the saves succeeded.
     */
    public final boolean updateUsers(final List<UserTargetInfo> users, final boolean isSyncFromServer, final boolean isFromFriendReturn,
                                     boolean imNeedNotify, boolean friendNeedNotify) {
        boolean optResult = false;
        if(users != null) {
            optResult = true;
            // The saves run inside the transaction callback, one saveUser per user in list order.
            // The cache merge below runs in this method right after the transaction is handed
            // over, not inside it.
            DbOperations.runInTransactionAsync(new DbOperations.Transaction() {
                @Override
                public final Object execInTransaction(DbSession dbSession) throws JMessageException {
                    Iterator userIterator = users.iterator();

                    while(userIterator.hasNext()) {
                        UserTargetInfo user = (UserTargetInfo)userIterator.next();
                        UserInfoDao.saveUser(user);
                    }

                    return null;
                }
            });
            Iterator cachedUserIterator = users.iterator();

            while(cachedUserIterator.hasNext()) {
                UserTargetInfo user = (UserTargetInfo)cachedUserIterator.next();
                UserTargetInfo cachedUser = getCachedUser(user.getUserID());
                if(cachedUser != null) {
                    // The caller's isFromFriendReturn, imNeedNotify and friendNeedNotify flags are
                    // passed to merge. Users that are not cached are not added.
                    cachedUser.merge(user, isFromFriendReturn, imNeedNotify, friendNeedNotify);
                }
            }
        }

        return optResult;
    }

    /**
     * Returns false only for a null map; otherwise it returns true once the transaction is handed
     * to DbOperations.
     */
    public final boolean updateContactInfos(final Map<Long, ContactInfoEntity> contactInfos) {
        boolean optResult = true;
        if(contactInfos == null) {
            optResult = false;
        } else {
            // One ContentValues is shared by every entry in the loop. The key in strings[7], the
            // same one updateNoteFlag writes, is set to 1 here and stays set for every user.
            final ContentValues values = new ContentValues();
            values.put(strings[7], Integer.valueOf(1));
            DbOperations.runInTransactionAsync(new DbOperations.Transaction() {
                // Decoded once, when the transaction object is built. Entries 1 and 2 are the keys
                // for the memo name and memo text; entries 0, 3 and 4 are used only in the debug
                // log.
                private final String[] contactStrings = {
                        decodeContactString(""),
                        decodeContactString(""),
                        decodeContactString(""),
                        decodeContactString(""),
                        decodeContactString("")
                };

                @Override
                public final Object execInTransaction(DbSession dbSession) throws JMessageException {
                    Iterator entryIter = contactInfos.entrySet().iterator();

                    while(entryIter.hasNext()) {
                        Entry entry = (Entry)entryIter.next();
                        long userId = ((Long)entry.getKey()).longValue();
                        ContactInfoEntity contactInfo = (ContactInfoEntity)entry.getValue();
                        // Clearing both memo keys before each entry stops one user's memo from
                        // being written to the next. Example: if user A has memo_name set and user
                        // B has a null contact, B would otherwise be given A's memo name.
                        values.remove(contactStrings[1]);
                        values.remove(contactStrings[2]);
                        if(contactInfo != null && contactInfo.memo_name != null) {
                            values.put(contactStrings[1], contactInfo.memo_name);
                        }

                        if(contactInfo != null && contactInfo.memo_others != null) {
                            values.put(contactStrings[2], contactInfo.memo_others);
                        }

                        // A null ContactInfoEntity still gets a row update carrying only the flag
                        // key, and its cached user is still marked as having a note.
                        UserInfoDao.updateById(values, userId);
                        UserTargetInfo user = getCachedUser(userId);
                        if(user != null) {
                            user.setNoteFlag(true);
                            if(contactInfo != null && contactInfo.memo_name != null) {
                                user.setNotename(contactInfo.memo_name);
                            }

                            if(contactInfo != null && contactInfo.memo_others != null) {
                                user.setNoteText(contactInfo.memo_others);
                            }
                        }

                        // Passes contactStrings[3] as the first argument, and a message joining
                        // contactStrings[0], the user id, contactStrings[4] and the current
                        // values.
                        Logger.debug(contactStrings[3], new StringBuilder(contactStrings[0]).append(userId).append(contactStrings[4]).append(values).toString());
                    }

                    return null;
                }
            });
        }

        return optResult;
    }

    public final boolean updateNoteName(long userId, String noteName) {
        ContentValues values = new ContentValues();
        values.put(strings[3], noteName);
        UserInfoDao.updateById(values, userId);
        UserTargetInfo user = getCachedUser(userId);
        if(user != null) {
            user.setNotename(noteName);
        }

        return true;
    }

    /**
     * The star state is stored and cached as 1 or 0.
     */
    public final boolean updateStarFlag(long userId, boolean isStar) {
        ContentValues values = new ContentValues();
        values.put(strings[8], Integer.valueOf(isStar ? 1 : 0));
        UserInfoDao.updateById(values, userId);
        UserTargetInfo user = getCachedUser(userId);
        if(user != null) {
            user.setStarFlag(isStar ? 1 : 0);
        }

        return true;
    }

    /**
     * Writes the same three keys as updateNoteFlag (set to 0), updateNoteName and updateNoteText
     * (both set to empty) in one updateByIds call for all ids, then resets any cached copies to
     * match.
     */
    public final boolean clearNotes(Collection<Long> userIds) {
        ContentValues values = new ContentValues();
        values.put(strings[7], Integer.valueOf(0));
        values.put(strings[3], "");
        values.put(strings[6], "");
        UserInfoDao.updateByIds(userIds, values);
        Iterator userIdIterator = userIds.iterator();

        while(userIdIterator.hasNext()) {
            long userId = ((Long)userIdIterator.next()).longValue();
            UserTargetInfo user = getCachedUser(userId);
            if(user != null) {
                user.setNoteFlag(false);
                user.setNotename("");
                user.setNoteText("");
            }
        }

        return true;
    }

    public final boolean updateStarFlags(Collection<Long> userIds, boolean isStar) {
        ContentValues values = new ContentValues();
        values.put(strings[8], Integer.valueOf(isStar ? 1 : 0));
        UserInfoDao.updateByIds(userIds, values);
        Iterator userIdIterator = userIds.iterator();

        while(userIdIterator.hasNext()) {
            long userId = ((Long)userIdIterator.next()).longValue();
            UserTargetInfo user = getCachedUser(userId);
            if(user != null) {
                user.setStarFlag(isStar ? 1 : 0);
            }
        }

        return true;
    }

    /**
     * Updates through DbOperations.update, with strings[4] as the first argument, the condition in
     * strings[9] and no bind arguments, rather than by id. The cache side then resets every cached
     * user, not a chosen set.
     */
    public final boolean clearBlockedUsers() {
        ContentValues values = new ContentValues();
        values.put(strings[10], Integer.valueOf(0));
        DbOperations.update(strings[4], values, strings[9], null);
        Collection users = userCache.values();
        Iterator userIterator = users.iterator();

        while(userIterator.hasNext()) {
            UserTargetInfo user = (UserTargetInfo)userIterator.next();
            if(user != null) {
                user.setBlockedFlag(0);
            }
        }

        return true;
    }

    public final boolean updateNoteText(long userId, String noteText) {
        ContentValues values = new ContentValues();
        values.put(strings[6], noteText);
        UserInfoDao.updateById(values, userId);
        UserTargetInfo user = getCachedUser(userId);
        if(user != null) {
            user.setNoteText(noteText);
        }

        return true;
    }

    /**
     * The flag is stored as 1 or 0 but cached as a boolean.
     */
    public final boolean updateNoteFlag(long userId, boolean hasNote) {
        ContentValues values = new ContentValues();
        values.put(strings[7], Integer.valueOf(hasNote ? 1 : 0));
        UserInfoDao.updateById(values, userId);
        UserTargetInfo user = getCachedUser(userId);
        if(user != null) {
            user.setNoteFlag(hasNote);
        }

        return true;
    }

    /**
     * Same shape as clearBlockedUsers, using the key updateStarFlag writes and the condition in
     * strings[14].
     */
    public final boolean clearStarFlags() {
        ContentValues values = new ContentValues();
        values.put(strings[8], Integer.valueOf(0));
        DbOperations.update(strings[4], values, strings[14], null);
        Collection users = userCache.values();
        Iterator userIterator = users.iterator();

        while(userIterator.hasNext()) {
            UserTargetInfo user = (UserTargetInfo)userIterator.next();
            if(user != null) {
                user.setStarFlag(0);
            }
        }

        return true;
    }

    public final boolean updateSignature(long userId, String signature) {
        ContentValues values = new ContentValues();
        values.put(strings[17], signature);
        UserInfoDao.updateById(values, userId);
        UserTargetInfo user = getCachedUser(userId);
        if(user != null) {
            user.setSignature(signature);
        }

        return true;
    }

    /**
     * The database side mirrors clearNotes, but covers every row matched by the condition in
     * strings[5], again with strings[4] as the first argument. Every cached user is then reset.
     */
    public final boolean clearAllNotes() {
        ContentValues values = new ContentValues();
        values.put(strings[7], Integer.valueOf(0));
        values.put(strings[3], "");
        values.put(strings[6], "");
        DbOperations.update(strings[4], values, strings[5], null);
        Collection users = userCache.values();
        Iterator userIterator = users.iterator();

        while(userIterator.hasNext()) {
            UserTargetInfo user = (UserTargetInfo)userIterator.next();
            if(user != null) {
                user.setNoteFlag(false);
                user.setNotename("");
                user.setNoteText("");
            }
        }

        return true;
    }

    public final boolean updateBirthday(long userId, String birthday) {
        ContentValues values = new ContentValues();
        values.put(strings[13], birthday);
        UserInfoDao.updateById(values, userId);
        UserTargetInfo user = getCachedUser(userId);
        if(user != null) {
            user.setBirthday(birthday);
        }

        return true;
    }

    public final void clearCache() {
        // Drops all cached users, so later reads reload them from the database, including fields
        // that updateUserInfo wrote but did not patch into the cache.
        userCache.clear();
    }

    public final boolean updateRegion(long userId, String region) {
        ContentValues values = new ContentValues();
        values.put(strings[2], region);
        UserInfoDao.updateById(values, userId);
        UserTargetInfo user = getCachedUser(userId);
        if(user != null) {
            user.setRegion(region);
        }

        return true;
    }

    public final boolean updateAddress(long userId, String address) {
        ContentValues values = new ContentValues();
        values.put(strings[0], address);
        UserInfoDao.updateById(values, userId);
        UserTargetInfo user = getCachedUser(userId);
        if(user != null) {
            user.setAddress(address);
        }

        return true;
    }

    public final boolean updateCustomField(long userId, String customField) {
        ContentValues values = new ContentValues();
        values.put(strings[16], customField);
        UserInfoDao.updateById(values, userId);
        UserTargetInfo user = getCachedUser(userId);
        if(user != null) {
            user.setCustomField(customField);
        }

        return true;
    }

    public final boolean updateThumbnail(long userId, String thumbnailMediaId) {
        ContentValues values = new ContentValues();
        values.put(strings[12], thumbnailMediaId);
        UserInfoDao.updateById(values, userId);
        UserTargetInfo user = getCachedUser(userId);
        if(user != null) {
            user.setThumbnailMediaId(thumbnailMediaId);
        }

        return true;
    }

    // XOR-decodes a stored string with a repeating five-value key
    private static String decode(String encoded) {
        // Each char is XORed with a key picked by its index modulo 5: index 7 gives 7 % 5 = 2 and
        // so key 5. XOR with the same key undoes itself. intern returns the pooled instance for
        // the result.
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = 0;
        while (index < length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
            index++;
        }
        return new String(chars).intern();
    }

    // Same scheme as decode, with the key used by the contact info transaction
    private static String decodeContactString(String encoded) {
        // Same loop as decode but with other keys, so a string prepared for one routine does not
        // decode with the other. Index 5 wraps back to key 114.
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = 0;
        while (index < length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
            index++;
        }
        return new String(chars).intern();
    }

    static {
        // Runs once at class load, after the field initializers above. All 18 entries are set
        // before strings is assigned, since the update methods index it up to 17.
        String[] decoded = new String[18];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        decoded[5] = decode("");
        decoded[6] = decode("");
        decoded[7] = decode("");
        decoded[8] = decode("");
        decoded[9] = decode("");
        decoded[10] = decode("");
        decoded[11] = decode("");
        decoded[12] = decode("");
        decoded[13] = decode("");
        decoded[14] = decode("");
        decoded[15] = decode("");
        decoded[16] = decode("");
        decoded[17] = decode("");
        strings = decoded;
    }
}
