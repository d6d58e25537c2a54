/*
 * Content of a prompt message: one text, set at construction and returned unchanged.
 */
package cn.jpush.im.android.api.content;

public class PromptContent extends MessageContent {

    private String promptText;

    public PromptContent(String promptText) {
        this.promptText = promptText;
    }

    public String getPromptText() {
        return promptText;
    }
}
