/*
 * One shared instance maps group ids to their GroupTargetInfo in a concurrent map. putGroupInfo
 * replaces any earlier info for the same id, and getGroupInfo gives null for an id never stored.
 */
package cn.jpush.im.android.conversation;

import cn.jpush.im.android.helpers.memory.cache.Cache;
import cn.jpush.im.android.helpers.memory.cache.impl.ConversationMap;
import cn.jpush.im.android.internal.GroupTargetInfo;

/** The groups' infos, by group id, held in memory as the group sync stores them. */
public final class GroupInfoManager {

    private static final GroupInfoManager instance = new GroupInfoManager();

    private final Cache<Long, GroupTargetInfo> groups = new ConversationMap<>();

    private GroupInfoManager() {
    }

    public static GroupInfoManager getInstance() {
        return instance;
    }

    public GroupTargetInfo getGroupInfo(long groupId) {
        return groups.get(groupId);
    }

    public void putGroupInfo(GroupTargetInfo groupInfo) {
        groups.put(groupInfo.getGroupID(), groupInfo);
    }
}
