/*
 * Resolves avatar files as the avatars folder under the app's files folder plus the media id, so
 * media id "abc" maps to avatars/abc. Lookups give null until DbOperations.init has called init.
 */
package cn.jpush.im.android.conversation;

import android.content.Context;

import java.io.File;

/** The store's files: downloaded avatars, kept in the app's files folder under their media ids. */
public final class FileManager {

    private static volatile File avatarDir;

    private FileManager() {
    }

    static void init(Context context) {
        avatarDir = new File(context.getFilesDir(), "avatars");
    }

    /** Where the avatar with the given media id is kept; null for none. */
    public static File getAvatarFile(String mediaId) {
        return mediaId == null || avatarDir == null ? null : new File(avatarDir, mediaId);
    }

    public static boolean deleteFile(String path) {
        // False when nothing was deleted, as when no file exists at the path.
        return new File(path).delete();
    }
}
