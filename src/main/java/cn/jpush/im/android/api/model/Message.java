/*
 * Read-only view of a chat message's type, content and create time; subclasses fill the protected
 * fields.
 */
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;

/** A chat message. Its state is filled after parsing, so it is kept out of the message JSON (transient). */
public abstract class Message {

    protected transient ContentType contentType;
    protected transient MessageContent content;
    /**
     * When this message is made a conversation's latest, this value becomes that conversation's
     * lastMsgDate.
     */
    protected transient long createTime;

    public ContentType getContentType() {
        return contentType;
    }

    public MessageContent getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }
}
