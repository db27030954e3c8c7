package com.nd.module_im.im.widget.chat_bottom.editStyle;

/** Chooses the look of the chat's input box. */
public interface IEditTextStyleFilter {
    /**
     * Returns the style to apply to the input box.
     */
    IEditTextStyle getStyle();
}
