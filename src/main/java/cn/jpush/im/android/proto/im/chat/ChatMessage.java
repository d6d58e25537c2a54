/*
 * Carries one chat message as received: the sender uid, message id and create time, plus the
 * message body as JSON bytes in a ByteString. All fields are final and set once in the
 * constructor, so an instance never changes after it is built.
 */
package cn.jpush.im.android.proto.im.chat;

import com.google.protobuf.ByteString;

/** An online chat message packet: its sender, id, create time and the message's JSON. */
public class ChatMessage {

    private final long fromUid;
    private final long msgId;
    private final long createTime;
    private final ByteString content;

    public ChatMessage(long fromUid, long msgId, long createTime, ByteString content) {
        this.fromUid = fromUid;
        this.msgId = msgId;
        this.createTime = createTime;
        this.content = content;
    }

    public long getFromUid() {
        return fromUid;
    }

    public long getMsgId() {
        return msgId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public ByteString getContent() {
        return content;
    }
}
