/*
 * Helpers the chat screens share. They convert message times to seconds and place the five-minute
 * time labels, classify messages, round-trip @ mentions between input spans and draft text, and
 * turn messages into display text or into several text messages when too long. Everything is
 * static and stateless. setTimeExtraValue must be fed messages in time order, each time with its
 * own previous return value.
 */
package com.nd.module_im.im.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.nd.module_im.R;
import com.nd.module_im.im.messageDisplay.ContentSupplierFactory;
import com.nd.module_im.im.widget.AtSpan;
import com.nd.sdp.core.aidl.IMOnlineInfo;

import org.jsoup.Jsoup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nd.sdp.android.im.sdk.im.enumConst.ControlType;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.enumConst.RecallFlag;
import nd.sdp.android.im.sdk.im.message.IControlMessage;
import nd.sdp.android.im.sdk.im.message.IRichMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.ITextMessage;
import nd.sdp.android.im.sdk.im.message.SDPMessageFactory;
import nd.sdp.android.im.sdk.im.message.messageHeader.MessageHeader_At;

import rx.Observable;

/**
 * Helpers on messages for the chat screen: the "time" label extra, @ spans in drafts, kinds of messages.
 */
public final class MessageUtils {

    /** A new time label when more than this many seconds passed since the last one. */
    private static final long TIME_GAP_SECONDS = 5 * 60;
    /** An @ span in a draft: "[@uid|name]". */
    private static final Pattern AT = Pattern.compile("\\[@([^|\\]]+)\\|([^\\]]*)]");

    private MessageUtils() {
    }

    /** Seconds of a message time (seconds in the high 32 bits, or plain seconds). */
    public static long toSeconds(long time) {
        // Example: 1,500,000,000 is below the threshold and is returned as is; 1,500,000,000
        // shifted left 32 bits is far above it and shifts back to 1,500,000,000.
        return time > 10000000000L ? time >> 32 : time;
    }

    public static boolean hasKey(ISDPMessage message, String key) {
        // A null message or an empty value counts as absent.
        return message != null && !TextUtils.isEmpty(message.getExtraValue(key));
    }

    /**
     * Gives the message a "time" label (its time in seconds) when it is more than five minutes after lastTime
     * (seconds), else takes the label away. Returns the time of the latest label.
     */
    public static long setTimeExtraValue(ISDPMessage message, long lastTime) {
        long seconds = toSeconds(message.getTime());
        // lastTime 0 means no label yet, so the first message always gets one. Example: with
        // lastTime 1000, a message at 1400 gives 400 > 300, so it gets a label and 1400 is
        // returned; a message at 1200 gives 200, so it gets no label and 1000 is returned.
        if (lastTime == 0 || seconds - toSeconds(lastTime) > TIME_GAP_SECONDS) {
            message.addExtValue("time", String.valueOf(seconds), false);
            return seconds;
        }
        message.removeExtraValue("time", false);
        return lastTime;
    }

    public static long setTimeExtraValue(ISDPMessage message, int lastTime) {
        // Widens the int and follows the long version.
        return setTimeExtraValue(message, (long) lastTime);
    }

    /** Control messages other than the shake show no time. */
    public static boolean isNoNeedShowTime(ISDPMessage message) {
        return message instanceof IControlMessage && !isShakeMessage(message);
    }

    public static boolean isShakeMessage(ISDPMessage message) {
        return message instanceof IControlMessage && isShakeMessage((IControlMessage) message);
    }

    public static boolean isShakeMessage(IControlMessage message) {
        return message.getControlType() == ControlType.SHAKING;
    }

    public static boolean isRecalledMessage(ISDPMessage message) {
        // Both a successful recall by the sender and a received recall count; a null message does
        // not.
        return message != null && (message.getRecallFlag() == RecallFlag.RECALL_SUCCESS.getValue()
                || message.getRecallFlag() == RecallFlag.RECALL_RECEIVED.getValue());
    }

    /** A recalled message carries no read mark. */
    public static boolean isUnEnableReadMessage(ISDPMessage message) {
        return isRecalledMessage(message);
    }

    public static boolean isGroupMessage(ISDPMessage message) {
        // Only the SDK's SDPMessageImpl exposes the entity group type here; any other
        // implementation counts as not a group message.
        return message instanceof nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl
                && ((nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl) message).getEntityGroupType()
                == EntityGroupType.GROUP;
    }

    public static String[] getAtUids(ISDPMessage message) {
        // A null message, or one with no @ header, gives null rather than an empty array.
        if (message == null) {
            return null;
        }
        MessageHeader_At at = message.getHeader(MessageHeader_At.class);
        return at == null ? null : at.getAtUids();
    }

    /** The input box's text with each @ span written as "[@uid|name]". */
    public static String encodeAtSpannable(Spannable text) {
        StringBuilder out = new StringBuilder(text.toString());
        AtSpan[] spans = text.getSpans(0, text.length(), AtSpan.class);
        // Spans are rewritten from the last to the first, so each replacement leaves the offsets
        // of the earlier spans valid.
        java.util.Arrays.sort(spans, (a, b) -> text.getSpanStart(b) - text.getSpanStart(a));
        for (AtSpan span : spans) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // The span text is trimmed and its leading @ dropped. Example: "@Ann" over uid u1
            // becomes "[@u1|Ann] ", with a space appended after the bracket.
            String name = text.subSequence(start, end).toString().trim();
            if (name.startsWith("@")) {
                name = name.substring(1);
            }
            out.replace(start, end, "[@" + span.uid + "|" + name + "] ");
        }
        return out.toString();
    }

    /** The reverse of encodeAtSpannable: "@name " under an AtSpan for each "[@uid|name]". */
    public static Spannable decodeAtSpannable(String text) {
        SpannableStringBuilder out = new SpannableStringBuilder();
        // A null text decodes to an empty spannable. The uid may hold neither | nor ], and the
        // name may not hold ].
        Matcher m = AT.matcher(text == null ? "" : text);
        int last = 0;
        while (m.find()) {
            out.append(text, last, m.start());
            int start = out.length();
            out.append("@").append(m.group(2));
            out.setSpan(new AtSpan(m.group(1)), start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            last = m.end();
            // One space right after a match is copied outside the span, matching the space
            // encodeAtSpannable appends. Example: "hi [@u1|Ann] x" becomes "hi @Ann x", with the
            // span over "@Ann".
            if (last < text.length() && text.charAt(last) == ' ') {
                out.append(' ');
                last++;
            }
        }
        if (text != null) {
            out.append(text, last, text.length());
        }
        return out;
    }

    /** What a message shows as text (the content supplier of its type). */
    public static Observable<String> getDisplayContentObservableByType(Context context, ISDPMessage message) {
        // The type's supplier gives a CharSequence, which is flattened to a String, dropping any
        // spans.
        return ContentSupplierFactory.INSTANCE.getContentSupplier(message)
                .getContentForChatObservable(context, message).map(CharSequence::toString);
    }

    public static String getMessageTime(long time) {
        // Seconds are turned into milliseconds for Date and formatted in the device's default time
        // zone.
        return DateFormat.format("yyyy-MM-dd HH:mm", new Date(toSeconds(time) * 1000)).toString();
    }

    public static String getOnlineStatusDesc(Context context, IMOnlineInfo info) {
        // No info gives an empty string, so callers need not check.
        if (info == null) {
            return "";
        }
        return context.getString(info.online ? R.string.im_chat_online : R.string.im_chat_offline);
    }

    /** The plain text of a text or rich message. */
    public static String rich2Text(ISDPMessage message) {
        if (message instanceof ITextMessage) {
            return ((ITextMessage) message).getText();
        }
        if (message instanceof IRichMessage) {
            // Rich bodies are parsed as HTML and only their text is kept; a message of neither
            // type gives "".
            return Jsoup.parse(message.getRawMessage()).text();
        }
        return "";
    }

    /** A text longer than maxLength is sent as several text messages; any other message as it is. */
    public static List<ISDPMessage> splitLongMessage(ISDPMessage message, int maxLength) {
        List<ISDPMessage> list = new ArrayList<>();
        if (!(message instanceof ITextMessage) || ((ITextMessage) message).getText().length() <= maxLength) {
            list.add(message);
            return list;
        }
        String text = ((ITextMessage) message).getText();
        // Cuts at fixed character offsets. Example: 2500 characters with maxLength 1000 give three
        // new text messages of 1000, 1000 and 500 characters.
        for (int i = 0; i < text.length(); i += maxLength) {
            list.add(SDPMessageFactory.createTextMessage(text.substring(i, Math.min(text.length(), i + maxLength))));
        }
        return list;
    }
}
