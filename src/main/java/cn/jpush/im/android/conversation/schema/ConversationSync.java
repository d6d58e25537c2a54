/*
 * Builds the name and SQL for a conversation's one-row sync table.
 */
package cn.jpush.im.android.conversation.schema;

import java.util.Arrays;
import java.util.List;

/** A conversation's sync table, named by its storage key: one row holding the last synced sequence id. */
public final class ConversationSync {

    public static final String SEQID = "seqid";

    private ConversationSync() {
    }

    public static String tableName(String storageKey) {
        // Double quotes make the name one SQL identifier, so a key such as "a-b" can be used as
        // is.
        return "\"sync_" + storageKey + "\"";
    }

    public static List<String> buildStatements(String storageKey) {
        String table = tableName(storageKey);
        // CHECK (id = 0) allows only row 0, and INSERT OR IGNORE adds it once, so running the
        // statements again changes nothing and an update without a where clause hits exactly that
        // row.
        return Arrays.asList(
                "CREATE TABLE IF NOT EXISTS " + table
                        + " (id INTEGER PRIMARY KEY CHECK (id = 0), " + SEQID + " INTEGER NOT NULL DEFAULT 0)",
                "INSERT OR IGNORE INTO " + table + " (id) VALUES (0)");
    }
}
