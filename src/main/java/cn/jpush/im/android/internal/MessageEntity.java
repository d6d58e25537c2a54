/*
 * Holds one message as its JSON arrives, extending Message so the values Gson reads sit beside the
 * protected Message fields that this class's setters write. The non-transient fields are read from
 * the JSON keys of the same names. The transient fields are skipped by Gson and stay at their
 * defaults until a setter fills them: server id, direction, status, sending options, receipt
 * counts and target object. Version, fromId, fromName and contentJson have getters but no setters,
 * so only the JSON read gives them a value.
 */
package cn.jpush.im.android.internal;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.options.MessageSendingOptions;

import com.google.gson.JsonElement;

/**
 * A message as the server sends it: Gson reads the JSON keys named as the fields below; the rest is filled
 * by MessageFactory.createMessage.
 */
public class MessageEntity extends Message {

    /**
     * Only getVersion reads this field, and no setter exists, so it keeps what the JSON gave or 0
     * when the key is absent.
     */
    private int version;
    private ConversationType targetType;
    private String targetId;
    private String targetAppKey;
    private String targetName;
    private String fromId;
    private String fromAppKey;
    private String fromName;
    private String contentTypeName;
    /**
     * The content stays an unparsed JSON tree, and getContentJson returns that same tree, so a
     * later read can turn it into whatever class the content type needs.
     */
    private JsonElement contentJson;

    /**
     * Transient, like the fields below it: Gson neither reads nor writes these, so each stays
     * null, zero or false until its setter runs.
     */
    private transient Long serverMessageId;
    private transient MessageDirect direct;
    private transient MessageStatus status;
    private transient MessageSendingOptions sendingOptions;
    /**
     * unreceiptCnt, unreceiptMtime, sendingOptions and targetInfo have setters only, and no getter
     * in this class reads them.
     */
    private transient int unreceiptCnt;
    private transient long unreceiptMtime;
    private transient Object targetInfo;
    /** The whole JSON of a message whose content type is unknown. */
    public transient String rawJson;

    public int getVersion() {
        return version;
    }

    public ConversationType getTargetType() {
        return targetType;
    }

    public void setTargetType(ConversationType targetType) {
        this.targetType = targetType;
    }

    /**
     * The getter is spelled getTargetID while the setter is setTargetId; both use the same
     * targetId field.
     */
    public String getTargetID() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetAppKey() {
        return targetAppKey;
    }

    public void setTargetAppKey(String targetAppKey) {
        this.targetAppKey = targetAppKey;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getFromID() {
        return fromId;
    }

    public String getFromAppKey() {
        return fromAppKey;
    }

    public void setFromAppKey(String fromAppKey) {
        this.fromAppKey = fromAppKey;
    }

    public String getFromName() {
        return fromName;
    }

    public String getContentTypeName() {
        return contentTypeName;
    }

    public void setContentTypeName(String contentTypeName) {
        this.contentTypeName = contentTypeName;
    }

    public JsonElement getContentJson() {
        return contentJson;
    }

    /**
     * contentType, content and createTime are declared in Message, and these three setters write
     * them directly on this object.
     */
    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public Long getServerMessageId() {
        return serverMessageId;
    }

    /**
     * A boxed Long, so unlike the primitive fields it stays null, not 0, until a server id is set.
     */
    public void setServerMessageId(Long serverMessageId) {
        this.serverMessageId = serverMessageId;
    }

    public MessageDirect getDirect() {
        return direct;
    }

    public void setDirect(MessageDirect direct) {
        this.direct = direct;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    public void setSendingOptions(MessageSendingOptions sendingOptions) {
        this.sendingOptions = sendingOptions;
    }

    public void setUnreceiptCnt(int unreceiptCnt) {
        this.unreceiptCnt = unreceiptCnt;
    }

    public void setUnreceiptMtime(long unreceiptMtime) {
        this.unreceiptMtime = unreceiptMtime;
    }

    public void setTargetInfo(Object targetInfo) {
        this.targetInfo = targetInfo;
    }
}
