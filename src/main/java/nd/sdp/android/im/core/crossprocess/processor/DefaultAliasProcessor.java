/*
 * Adds no behaviour of its own and handles its code exactly as ReceiptSummaryHandler does.
 */
package nd.sdp.android.im.core.crossprocess.processor;

import android.content.Context;

/**
 * 消息通知处理
 */
public class DefaultAliasProcessor extends ReceiptSummaryHandler {

    public DefaultAliasProcessor(Context context, int code) {
        super(context, code);
    }
}
