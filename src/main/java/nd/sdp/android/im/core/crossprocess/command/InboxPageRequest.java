/*
 * Requests one page of the conversation inbox from IMCore. The constructor stores a starting inbox
 * ID and a page size, and send() passes them as START_INBOX_ID and LIMIT with operation code
 * 10030.
 */
package nd.sdp.android.im.core.crossprocess.command;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 会话收件箱分页消息请求Request<br/>
 *
 */
public class InboxPageRequest extends CrossProcessRequest {
    /**
     * 会话收件箱的开始id
     */
    private long startInboxId;
    /**
     * 本次同步返回的最大数量
     */
    private int limit;

    /**
     * 构造函数<br/>
     * 构造InboxPageRequest并保存上下文及待发送数据<br/>
     *
     * @param pContext Service Context
     * @param pStartInboxID 会话收件箱的开始id
     * @param pLimit        本次同步返回的最大数量
     */
    public InboxPageRequest(Context pContext, long pStartInboxID, int pLimit) {
        super(pContext);

        startInboxId = 0L;
        limit = 50;
        startInboxId = pStartInboxID;
        // Neither value is validated, so zero or negative IDs and limits reach the service
        // unchanged.
        limit = pLimit;
    }

    /**
     * 调用Context.startService()将数据经IPC发送到IMCore层<br/>
     */
    public void send() {
        Intent in = createIntent();

        Bundle bundle = createBundle(10030);

        bundle.putLong("START_INBOX_ID", startInboxId);
        bundle.putInt("LIMIT", limit);
        in.putExtras(bundle);

        getContext().startService(in);
    }
}
