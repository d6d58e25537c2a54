/*
 * Reads and writes the users table, which DbOperations.init creates from CREATE_TABLE. Most reads
 * go through DbOperations, where a rejected statement gives a null cursor that readFirst and
 * queryWhere treat as no rows, so results become 0, null or an empty list. Single values are read
 * from the first column of the first row. fromCursor maps whole rows to UserTargetInfo and mirrors
 * the columns that saveUser writes.
 */
package cn.jpush.im.android.conversation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.model.UserInfo.Gender;
import cn.jpush.im.android.model.UserTargetInfo;
import cn.jpush.im.android.utils.JsonUtils;
import cn.jpush.im.android.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The users table. The columns that updateUserInfo writes are named as UserInfo.Field's constants; the
 * region holds the user's area codes, comma-separated.
 */
final class UserInfoDao {

    private static final String TAG = "UserInfoDao";
    private static final String TABLE = "users";
    private static final String WHERE_UID = "uid=?";

    /**
     * uid is the primary key, so saving a user twice under one id leaves one row; the flag, status
     * and gender columns default to 0.
     */
    static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + "uid INTEGER PRIMARY KEY, username TEXT, appkey TEXT, nickname TEXT, notename TEXT, note_text TEXT, "
            + "note_flag INTEGER DEFAULT 0, star_flag INTEGER DEFAULT 0, blocked_flag INTEGER DEFAULT 0, "
            + "status INTEGER DEFAULT 0, gender INTEGER DEFAULT 0, signature TEXT, address TEXT, birthday TEXT, "
            + "region TEXT, extras TEXT, custom_field TEXT, avatar TEXT)";

    private UserInfoDao() {
    }

    static long queryUserId(SQLiteDatabase db, String username) {
        try {
            // Runs on the given database directly rather than through DbOperations, so it catches
            // SQLException itself; 0 means no such user or a failed query.
            return readUserId(db.rawQuery("SELECT uid FROM " + TABLE + " WHERE username=?", new String[]{username}));
        } catch (SQLException e) {
            Logger.error(TAG, "query of user id failed", e);
            return 0;
        }
    }

    static long queryUserIdByName(String appKey, String username) {
        // Unlike queryUserId, this also matches the app key, so the same user name under another
        // app key is not found.
        return readUserId(DbOperations.query(TABLE, new String[]{"uid"}, "appkey=? AND username=?",
                new String[]{appKey, username}, null, null));
    }

    static int queryGender(long userId) {
        return queryInt("gender", userId);
    }

    static int queryStatus(long userId) {
        return queryInt("status", userId);
    }

    static int queryNoteFlag(long userId) {
        return queryInt("note_flag", userId);
    }

    static String queryNoteText(long userId) {
        return queryValue("note_text", userId);
    }

    static String querySignature(long userId) {
        return queryValue("signature", userId);
    }

    static String[] queryAreaCodes(long userId) {
        String region = queryValue("region", userId);
        // Splits the region on commas: "86,852" gives two codes, while null or "" gives an empty
        // array rather than one empty code.
        return TextUtils.isEmpty(region) ? new String[0] : region.split(",");
    }

    static UserTargetInfo queryUser(long userId) {
        List<UserTargetInfo> users = queryWhere(WHERE_UID, new String[]{String.valueOf(userId)});
        // uid is unique, so at most one row matches; the result is null when none does.
        return users.isEmpty() ? null : users.get(0);
    }

    /** Fills the map's values with the users stored under its keys. */
    static void queryUsers(Map<Long, UserTargetInfo> users) {
        // The IN clause and its arguments come from the same key set, so placeholders and values
        // agree in count and order. A key with no stored row keeps its old value.
        for (UserTargetInfo user : queryWhere(inClause(users.keySet()), idArgs(users.keySet()))) {
            users.put(user.getUserID(), user);
        }
    }

    static List<UserInfo> queryAllUsers() {
        // A null selection reads every row, ordered by uid.
        return new ArrayList<UserInfo>(queryWhere(null, null));
    }

    static boolean updateById(ContentValues values, long userId) {
        return DbOperations.update(TABLE, values, WHERE_UID, new String[]{String.valueOf(userId)});
    }

    static boolean updateByIds(Collection<Long> userIds, ContentValues values) {
        return DbOperations.update(TABLE, values, inClause(userIds), idArgs(userIds));
    }

    /** Writes the user's row, replacing the one stored before. */
    static boolean saveUser(UserTargetInfo user) {
        ContentValues values = new ContentValues();
        values.put("uid", user.getUserID());
        values.put("username", user.getUserName());
        values.put("appkey", user.getAppKey());
        values.put("nickname", user.getNickname());
        values.put("notename", user.getNotename());
        values.put("note_text", user.getNoteText());
        // Stored as 1 or 0; fromCursor reads only 1 back as true.
        values.put("note_flag", user.getNoteFlag() ? 1 : 0);
        values.put("star_flag", user.getStarFlag());
        values.put("blocked_flag", user.getBlockedFlag());
        values.put("status", user.getFlag());
        // A null gender is stored as 0, which reads back as unknown.
        values.put("gender", user.getGender() == null ? 0 : user.getGender().ordinal());
        values.put("signature", user.getSignature());
        values.put("address", user.getAddress());
        values.put("birthday", user.getBirthday());
        values.put("region", user.getRegion());
        // Extras are kept as JSON text, and fromCursor parses them back into a map.
        values.put("extras", user.getExtras() == null ? null : JsonUtils.toJson(user.getExtras()));
        values.put("custom_field", user.getCustomField());
        values.put("avatar", user.getThumbnailMediaId());
        // Update comes first, so an existing row with this uid is replaced in place. The insert
        // runs only when no row changed, which adds one row for a new uid; a rejected update also
        // falls through to the insert.
        return updateById(values, user.getUserID()) || DbOperations.insert(TABLE, values) != -1;
    }

    private static List<UserTargetInfo> queryWhere(String selection, String[] selectionArgs) {
        List<UserTargetInfo> users = new ArrayList<>();
        Cursor cursor = DbOperations.query(TABLE, null, selection, selectionArgs, "uid", null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    users.add(fromCursor(cursor));
                }
            } finally {
                // Closing in finally keeps the cursor from staying open when fromCursor throws on
                // a missing column.
                cursor.close();
            }
        }
        return users;
    }

    @SuppressWarnings("unchecked")
    private static UserTargetInfo fromCursor(Cursor cursor) {
        UserTargetInfo user = new UserTargetInfo(cursor.getLong(cursor.getColumnIndexOrThrow("uid")),
                string(cursor, "username"), string(cursor, "appkey"));
        user.setNickname(string(cursor, "nickname"));
        user.setNotename(string(cursor, "notename"));
        user.setNoteText(string(cursor, "note_text"));
        user.setNoteFlag(integer(cursor, "note_flag") == 1);
        user.setStarFlag(integer(cursor, "star_flag"));
        user.setBlockedFlag(integer(cursor, "blocked_flag"));
        user.setFlag(integer(cursor, "status"));
        user.setGender(Gender.get(integer(cursor, "gender")));
        user.setSignature(string(cursor, "signature"));
        user.setAddress(string(cursor, "address"));
        user.setBirthday(string(cursor, "birthday"));
        user.setRegion(string(cursor, "region"));
        // Parsed as a raw Map, which is why the method suppresses unchecked warnings.
        user.setUserExtras(JsonUtils.fromJson(string(cursor, "extras"), Map.class));
        user.setCustomField(string(cursor, "custom_field"));
        user.setThumbnailMediaId(string(cursor, "avatar"));
        return user;
    }

    private static String string(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static int integer(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    private static String queryValue(String column, long userId) {
        return readFirst(DbOperations.query(TABLE, new String[]{column}, WHERE_UID,
                new String[]{String.valueOf(userId)}, null, null));
    }

    private static int queryInt(String column, long userId) {
        String value = queryValue(column, userId);
        // A missing row or failed query gives 0, which matches the columns' defaults.
        return value == null ? 0 : Integer.parseInt(value);
    }

    private static long readUserId(Cursor cursor) {
        String value = readFirst(cursor);
        return value == null ? 0 : Long.parseLong(value);
    }

    /** The first row's first column, closing the cursor; null for none. */
    private static String readFirst(Cursor cursor) {
        String value = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // getString on an integer column returns its text, which queryInt and
                    // readUserId parse back into numbers.
                    value = cursor.getString(0);
                }
            } finally {
                // The cursor is always closed here, so callers hand it over and never close it
                // themselves.
                cursor.close();
            }
        }
        return value;
    }

    private static String inClause(Collection<Long> userIds) {
        // One placeholder per id: three ids give "uid IN (?,?,?)".
        return "uid IN (" + TextUtils.join(",", Collections.nCopies(userIds.size(), "?")) + ")";
    }

    private static String[] idArgs(Collection<Long> userIds) {
        String[] args = new String[userIds.size()];
        int index = 0;
        // Each id becomes a string argument, in the collection's iteration order.
        for (Long userId : userIds) {
            args[index++] = String.valueOf(userId);
        }
        return args;
    }
}
