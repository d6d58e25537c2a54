/*
 * Wraps one process-wide SQLite database opened by init, which must run before any other call.
 * Synchronous methods run on the caller's thread and go through attempt, which turns a rejected
 * statement into a logged failure value. The async variants queue the same work on one daemon
 * thread, so it runs one at a time in submission order. Queries are run eagerly by executed, so
 * that their failures surface inside attempt.
 */
package cn.jpush.im.android.conversation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.jpush.im.android.api.exceptions.JMessageException;
import cn.jpush.im.android.conversation.db.DbSession;
import cn.jpush.im.android.tasks.Task;
import cn.jpush.im.android.utils.Logger;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

/**
 * The IM store's database. A statement that SQLite rejects is logged and answered as failure (false, -1, a
 * null cursor). Async calls run in order on one background thread.
 */
public final class DbOperations {

    private static final String TAG = "DbOperations";
    private static final String DATABASE_NAME = "im_store.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * One thread keeps async work strictly ordered; because it is a daemon thread, it does not
     * keep the process alive.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "im-store");
        thread.setDaemon(true);
        return thread;
    });
    private static volatile SQLiteDatabase database;

    /** Work that runs inside one transaction. */
    public interface Transaction {
        Object execInTransaction(DbSession dbSession) throws JMessageException;
    }

    private DbOperations() {
    }

    /** Opens the store in the given context's database folder, creating its schema the first time. */
    public static synchronized void init(Context context) {
        String path = context.getDatabasePath(DATABASE_NAME).getPath();
        // A second init with the same database file does nothing, so callers may call it on every
        // start.
        if (isOpen() && path.equals(database.getPath())) {
            return;
        }
        // Must come before any avatar lookup, since FileManager's folder stays null until this
        // runs.
        FileManager.init(context);
        // The application context keeps the helper from holding an activity; getWritableDatabase
        // opens the file, or creates it and runs onCreate.
        database = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // onCreate runs only for a new file, so a table added here never reaches an
                // existing store.
                db.execSQL(UserInfoDao.CREATE_TABLE);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public static boolean isOpen() {
        SQLiteDatabase db = database;
        return db != null && db.isOpen();
    }

    public static Cursor rawQuery(String sql, String[] selectionArgs) {
        return attempt(sql, null, () -> executed(database.rawQuery(sql, selectionArgs)));
    }

    public static Task<Cursor> rawQueryAsync(final String sql, final String[] selectionArgs) {
        return async(() -> rawQuery(sql, selectionArgs));
    }

    public static Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                               String orderBy, String limit) {
        return attempt(table, null, () -> executed(
                database.query(table, columns, selection, selectionArgs, null, null, orderBy, limit)));
    }

    public static long insert(String table, ContentValues values) {
        // insertOrThrow raises a failed insert, such as one with a duplicate primary key, as an
        // SQLException; attempt logs it and answers -1.
        return attempt(table, -1L, () -> database.insertOrThrow(table, null, values));
    }

    /** Whether any row was updated. */
    public static boolean update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // False both when no row matched and when the statement was rejected, and callers cannot
        // tell the two apart.
        return attempt(table, false, () -> database.update(table, values, whereClause, whereArgs) > 0);
    }

    public static Task<Boolean> updateAsync(final String table, final ContentValues values,
                                            final String whereClause, final String[] whereArgs) {
        return async(() -> update(table, values, whereClause, whereArgs));
    }

    /** Whether any row was deleted. */
    public static Task<Boolean> deleteAsync(final String table, final String whereClause, final String[] whereArgs) {
        return async(() -> attempt(table, false, () -> database.delete(table, whereClause, whereArgs) > 0));
    }

    public static boolean execSQL(String sql) {
        return attempt(sql, false, () -> {
            database.execSQL(sql);
            return true;
        });
    }

    /** Runs each statement; whether all of them ran. */
    public static boolean execBatch(List<String> statements) {
        boolean allRan = true;
        for (String statement : statements) {
            // &= does not short-circuit, so every statement runs even after one fails: the results
            // true, false, true give false, with all three run.
            allRan &= execSQL(statement);
        }
        return allRan;
    }

    public static Task<Object> runInTransactionAsync(final Transaction transaction) {
        return async(() -> {
            SQLiteDatabase db = database;
            // Runs on the store thread outside attempt. An exception from execInTransaction skips
            // setTransactionSuccessful, so endTransaction in finally rolls back every write the
            // work made.
            db.beginTransaction();
            try {
                Object result = transaction.execInTransaction(new DbSession(db));
                db.setTransactionSuccessful();
                return result;
            } finally {
                db.endTransaction();
            }
        });
    }

    private static <T> Task<T> async(Callable<T> work) {
        return Task.call(work, executor);
    }

    /** The work's answer; the failure answer, logged, where SQLite (or Android's checks before it) rejects it. */
    private static <T> T attempt(String statement, T failure, Supplier<T> work) {
        try {
            return work.get();
        } catch (SQLException | IllegalStateException | IllegalArgumentException e) {
            Logger.error(TAG, "statement rejected: " + statement, e);
            return failure;
        }
    }

    /** Runs the query now, so that a rejected one fails here rather than in the cursor's reader. */
    private static Cursor executed(Cursor cursor) {
        try {
            // Android runs a query only when its cursor is first read; getCount forces that to
            // happen here.
            cursor.getCount();
            return cursor;
        } catch (RuntimeException e) {
            // Closes the cursor before rethrowing, so a failed query leaves nothing open; attempt
            // then answers null.
            cursor.close();
            throw e;
        }
    }
}
