/*
 * Reports to IMCore that a conversation has been read up to a given message. The constructor
 * requires a non-empty conversation ID and a positive message ID, and send() ships the ID, the
 * message ID and the unread count with operation code 10028.
 */
package nd.sdp.android.im.core.crossprocess.command;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * 会话已读消息请求Request<br/>
 */
public class MessageReadReceiptRequest extends CrossProcessRequest {


    /**
     * 消息发送的会话ID
     */
    private String convId;
    /**
     * 消息ID
     */
    private long msgId = 0L;
    /**
     * 会话中未读的消息数量
     */
    private int count = 0;

    /**
     * 构造函数<br/>
     * 构造MessageReadReceiptRequest并保存上下文及待发送数据<br/>
     *
     * @param pContext Service Context
     * @param pConvID  会话ID
     * @param pMsgID   会话中最后一个已读的消息mid
     * @param pCount   未读的消息数量
     */
    public MessageReadReceiptRequest(Context pContext, String pConvID, long pMsgID, int pCount) {
        super(pContext);
        // 检查参数合法性
        if (TextUtils.isEmpty(pConvID) || pMsgID <= 0L) {
            // A message ID of 0 or less fails: pMsgID = 0 throws, while 1 passes.
            throw new IllegalArgumentException("");
        }
        convId = pConvID;
        msgId = pMsgID;
        // The count is not checked, so zero or negative values are sent as given.
        count = pCount;
    }


    /**
     * 调用Context.startService()将数据经IPC发送到IMCore层<br/>
     */
    public void send() {
        Intent in = createIntent();

        Bundle bundle = createBundle(10028);
        bundle.putString("CONV_ID", convId);
        bundle.putLong("MSG_ID", msgId);
        bundle.putInt("COUNT", count);
        in.putExtras(bundle);
        getContext().startService(in);
    }
}
