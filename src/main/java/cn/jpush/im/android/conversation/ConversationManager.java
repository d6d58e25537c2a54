/*
 * One shared instance looks up a conversation by type, target id and app key: first in the cache,
 * then in the store, and the store's answer is put in the cache. createConversation uses the same
 * lookup and asks the store to create a row only when both miss. It caches the new row, so a
 * repeated call returns the same conversation.
 */
package cn.jpush.im.android.conversation;

import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.internal.InternalConversation;
import cn.jpush.im.android.util.ConversationCache;

/** Finds conversations in the cache, else in the store, and creates the ones that are missing. */
public final class ConversationManager {

    private static final ConversationManager instance = new ConversationManager();

    private ConversationManager() {
    }

    public static ConversationManager getInstance() {
        return instance;
    }

    public InternalConversation getConversation(ConversationType type, String targetId, String targetAppKey) {
        InternalConversation conversation = ConversationCache.get(type, targetId, targetAppKey);
        if (conversation == null) {
            conversation = ConversationDao.queryConversation(type, targetId, targetAppKey);
            // Caching here lets the next lookup of the same target skip the store.
            ConversationCache.put(conversation);
        }
        return conversation;
    }

    public InternalConversation createConversation(ConversationType type, String targetId, String targetAppKey,
                                                   String title, long lastMsgDate) {
        InternalConversation conversation = getConversation(type, targetId, targetAppKey);
        if (conversation == null) {
            conversation = ConversationDao.createOrUpdateConversation(type, targetId, targetAppKey, title,
                    lastMsgDate, true);
            ConversationCache.put(conversation);
        }
        return conversation;
    }
}
