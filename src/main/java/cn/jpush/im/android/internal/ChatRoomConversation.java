package cn.jpush.im.android.internal;

/** A chat room's conversation: it has no message table or sync table of its own. */
public class ChatRoomConversation extends InternalConversation {
}
