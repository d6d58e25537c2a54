/*
 * An immutable group record. The member names are copied at construction, the avatar is found
 * through FileManager by media id, and composeName joins the members into a title.
 */
package cn.jpush.im.android.internal;

import android.text.TextUtils;

import cn.jpush.im.android.conversation.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A group as the group sync gives it: its id, name, avatar and its members' names. */
public class GroupTargetInfo {

    private final long groupId;
    private final String groupName;
    private final String avatarMediaID;
    private final List<String> memberNames;

    public GroupTargetInfo(long groupId, String groupName, String avatarMediaID, List<String> memberNames) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.avatarMediaID = avatarMediaID;
        // Copying keeps later changes to the caller's list out of this object; memberNames must be
        // non-null.
        this.memberNames = new ArrayList<>(memberNames);
    }

    public long getGroupID() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public File getAvatarFile() {
        return FileManager.getAvatarFile(avatarMediaID);
    }

    /** A name made of the members' names; the given fallback for a group without members. */
    public String composeName(String fallback) {
        // Members "ann" and "bo" give "ann,bo", while an empty list gives the fallback.
        return memberNames.isEmpty() ? fallback : TextUtils.join(",", memberNames);
    }
}
