/*
 * Plain holders with public fields, which Gson fills by field name. The outer class has a private
 * constructor, so it cannot be built.
 */
package cn.jpush.im.android.tasks;

/** Objects that the server's JSON replies are read into. */
public final class JsonModels {

    private JsonModels() {
    }

    /** A contact's note: its note name and note text. */
    public static class ContactInfoEntity {
        public String memo_name;
        public String memo_others;
    }
}
