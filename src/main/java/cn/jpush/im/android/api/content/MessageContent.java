/*
 * Base of a message's content. fromJson picks the concrete class from the content type and lets
 * JsonUtils build it from the JSON; custom and unknown types give null, so callers must allow for
 * a null content. Subclasses may override needAutoDownloadWhenRecv, which is false here.
 */
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.utils.JsonUtils;

import com.google.gson.JsonElement;

public abstract class MessageContent {

    /** The content of the given type read from its JSON; null for a type that has no content class. */
    public static MessageContent fromJson(JsonElement json, ContentType contentType) {
        switch (contentType) {
            case text:
                return JsonUtils.fromJson(json, TextContent.class);
            case prompt:
                return JsonUtils.fromJson(json, PromptContent.class);
            default:
                return null;
        }
    }

    /** Whether a received message of this content has a file to fetch first. */
    public boolean needAutoDownloadWhenRecv() {
        return false;
    }
}
