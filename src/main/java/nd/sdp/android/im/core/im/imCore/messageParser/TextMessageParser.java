/*
 * Treats the whole content as plain text. parse stores it as the raw message, then fillText copies
 * it into the text field, so both hold the same string even when it is null or empty. serialize
 * returns the text field rather than the raw message.
 */
package nd.sdp.android.im.core.im.imCore.messageParser;

import nd.sdp.android.im.core.im.messageImpl.TextMessageImpl;

public class TextMessageParser implements MessageParser<TextMessageImpl> {

    @Override
    public TextMessageImpl parse(String content) {
        TextMessageImpl message = new TextMessageImpl();
        message.setRawMessage(content);
        fillText(message);
        return message;
    }

    @Override
    public String serialize(TextMessageImpl message) {
        if (message == null) {
            return "";
        }
        // The text field is returned, so any change made through setText after parsing is what
        // gets sent.
        return message.getText();
    }

    /**
     * 根据原始的消息内容重新填充每个字段属性
     *
     * @param message 待重新填充的消息对象
     */
    private void fillText(TextMessageImpl message) {
        String text = message.getRawMessage();
        message.setText(text);
    }
}
