/*
 * Holds a synced message as fixed values. The outer object gives the sender, id and create time,
 * and nests Options, which says whether the message is silent, and a Payload. The Payload pairs
 * the message's JSON bytes with a Notification. The Notification keeps its title, text and
 * at-prefix as ByteString, so readers decode the bytes themselves when they need text. Every field
 * is final, and the constructors accept any value without checking it.
 */
package cn.jpush.im.android.proto.im.message;

import com.google.protobuf.ByteString;

/** A message as the server syncs it: sender, id, create time, options and payload. */
public class MessageProto {

    private final long fromUid;
    private final long msgId;
    private final long createTime;
    private final Options options;
    private final Payload payload;

    public MessageProto(long fromUid, long msgId, long createTime, Options options, Payload payload) {
        this.fromUid = fromUid;
        this.msgId = msgId;
        this.createTime = createTime;
        this.options = options;
        this.payload = payload;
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

    public Options getOptions() {
        return options;
    }

    public Payload getPayload() {
        return payload;
    }

    /**
     * Holds the silent flag alone; isSilent returns it exactly as the constructor was given it.
     */
    public static class Options {
        private final boolean silent;

        public Options(boolean silent) {
            this.silent = silent;
        }

        public boolean isSilent() {
            return silent;
        }
    }

    /** The message's JSON and its notification. */
    public static class Payload {
        /**
         * The JSON stays as bytes; nothing here parses it or checks it for null.
         */
        private final ByteString json;
        private final Notification notification;

        public Payload(ByteString json, Notification notification) {
            this.json = json;
            this.notification = notification;
        }

        public ByteString getJson() {
            return json;
        }

        public Notification getNotification() {
            return notification;
        }
    }

    /**
     * Title, text and at-prefix are kept as bytes. customEnabled is a separate flag, returned as
     * given by isCustomEnabled.
     */
    public static class Notification {
        private final boolean customEnabled;
        private final ByteString title;
        private final ByteString text;
        private final ByteString atPrefix;

        public Notification(boolean customEnabled, ByteString title, ByteString text, ByteString atPrefix) {
            this.customEnabled = customEnabled;
            this.title = title;
            this.text = text;
            this.atPrefix = atPrefix;
        }

        public boolean isCustomEnabled() {
            return customEnabled;
        }

        public ByteString getTitle() {
            return title;
        }

        public ByteString getText() {
            return text;
        }

        public ByteString getAtPrefix() {
            return atPrefix;
        }
    }
}
