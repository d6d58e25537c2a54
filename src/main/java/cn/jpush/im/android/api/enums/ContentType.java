/*
 * Kinds of message content; MessageContent.fromJson builds a class only for text and prompt.
 */
package cn.jpush.im.android.api.enums;

public enum ContentType {
    text,
    prompt,
    custom,
    unknown
}
