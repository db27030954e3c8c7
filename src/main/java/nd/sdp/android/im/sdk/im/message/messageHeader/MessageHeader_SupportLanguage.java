/*
 * Parses the Support-Language header into a trimmed array of language tags. setValue rebuilds the
 * array every time, and the two queries compare against it without regard to case, with the first
 * tag treated as the message's original language.
 */
package nd.sdp.android.im.sdk.im.message.messageHeader;

import android.text.TextUtils;

import nd.sdp.android.im.core.im.messageImpl.messageHeader.BaseMessageHeader;

/**
 * 消息头：消息支持的语言, a comma-separated list such as "zh-CN,en-US". The first one is the
 * language the message text is written in (the default).
 */
public class MessageHeader_SupportLanguage extends BaseMessageHeader {

    private static final String KEY = "Support-Language";

    /**
     * Starts empty, so both queries return false before any value is set.
     */
    private String[] mLanguages = new String[0];

    public MessageHeader_SupportLanguage() {
        mKey = KEY;
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // String.split drops trailing empty strings, so "zh-CN,en-US," gives two tags. An empty or
        // null value gives no tags.
        mLanguages = TextUtils.isEmpty(value) ? new String[0] : value.split(",");
        // Trimming lets "zh-CN, en-US" match "en-US" despite the space after the comma.
        for (int i = 0; i < mLanguages.length; i++) {
            mLanguages[i] = mLanguages[i].trim();
        }
    }

    /**
     * 是否为消息原文的语言. Language tags compare ignoring case.
     */
    public boolean isDefaultLocale(String language) {
        // Checks the length first so an empty header answers false and never indexes an empty
        // array. equalsIgnoreCase(null) is false, so a null language also answers false.
        return mLanguages.length > 0 && mLanguages[0].equalsIgnoreCase(language);
    }

    /**
     * 消息是否支持该语言
     */
    public boolean isSupportLocal(String language) {
        // Example: with the value "zh-CN,en-US", asking for "EN-us" returns true, and asking for
        // "fr" returns false.
        for (String lan : mLanguages) {
            if (lan.equalsIgnoreCase(language)) {
                return true;
            }
        }
        return false;
    }
}
