/*
 * Small string helpers: building an SQL where clause of equality placeholders, and a null-or-empty
 * check.
 */
package cn.jpush.im.android.util;

import android.text.TextUtils;

public final class StringUtil {

    private StringUtil() {
    }

    /** "a=? AND b=?" for the columns a and b. */
    public static String buildWhereClause(String[] columns) {
        // Each column gets its own placeholder, so the caller's argument array must list its
        // values in the same column order. An empty array gives an empty clause.
        String[] conditions = new String[columns.length];
        for (int index = 0; index < columns.length; index++) {
            conditions[index] = columns[index] + "=?";
        }
        return TextUtils.join(" AND ", conditions);
    }

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }
}
