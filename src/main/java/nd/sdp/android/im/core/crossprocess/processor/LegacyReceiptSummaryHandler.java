package nd.sdp.android.im.core.crossprocess.processor;

import android.content.Context;

/**
 * 回执摘要通知处理器，沿用ReceiptSummaryHandler的处理逻辑<br/>
 */
public class LegacyReceiptSummaryHandler extends ReceiptSummaryHandler {
    /**
     * 构造函数<br/>
     *
     * @param pContext Service Context
     * @param pCode    服务端请求码
     */
    public LegacyReceiptSummaryHandler(Context pContext, int pCode) {
        // Adds no behavior. Notifications given to this handler run the ReceiptSummaryHandler
        // logic unchanged.
        super(pContext, pCode);
    }
}
