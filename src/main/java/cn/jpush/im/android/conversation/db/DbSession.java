/*
 * Carries a running transaction's database to its work, so that work reads and writes inside the
 * same transaction.
 */
package cn.jpush.im.android.conversation.db;

import android.database.sqlite.SQLiteDatabase;

/** The open database that a transaction runs on. */
public class DbSession {

    private final SQLiteDatabase database;

    public DbSession(SQLiteDatabase database) {
        this.database = database;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
