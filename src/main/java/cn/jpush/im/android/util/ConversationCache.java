/*
 * Keeps conversations in one static map shared by the whole process. Each conversation sits under
 * a string key built from its type, its target id and, for single conversations only, its app key.
 * put, get and remove all build the same key, so a conversation is found only with the values it
 * was stored under.
 */
package cn.jpush.im.android.util;

import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.helpers.memory.cache.Cache;
import cn.jpush.im.android.helpers.memory.cache.impl.ConversationMap;
import cn.jpush.im.android.internal.InternalConversation;

/** Conversations in memory, by type, target id and (for a single conversation) app key. */
public final class ConversationCache {

    private static final Cache<String, InternalConversation> conversations = new ConversationMap<>();

    private ConversationCache() {
    }

    public static InternalConversation get(ConversationType type, String targetId, String targetAppKey) {
        return conversations.get(key(type, targetId, targetAppKey));
    }

    /** Keeps the conversation; none is ignored. */
    public static void put(InternalConversation conversation) {
        if (conversation != null) {
            conversations.put(key(conversation.getType(), conversation.getTargetId(),
                    conversation.getTargetAppKey()), conversation);
        }
    }

    public static void remove(ConversationType type, String targetId, String targetAppKey) {
        conversations.remove(key(type, targetId, targetAppKey));
    }

    private static String key(ConversationType type, String targetId, String targetAppKey) {
        // Example: a single conversation with target "alice" and app key "k" gets the type, then
        // ":alice:k"; a group "100" drops the app key and gets the type, then ":100".
        return ConversationType.single == type ? type + ":" + targetId + ":" + targetAppKey : type + ":" + targetId;
    }
}
