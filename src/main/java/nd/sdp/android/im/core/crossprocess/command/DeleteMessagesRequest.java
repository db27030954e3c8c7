/*
 * Asks IMCore to delete specific messages of one conversation. The constructor requires a
 * non-empty conversation ID and at least one message ID, and send() ships both as CONV_ID and
 * CONV_MSG_IDS with operation code 10033.
 */
package nd.sdp.android.im.core.crossprocess.command;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * 删除会话中的消息<br/>
 */
public class DeleteMessagesRequest extends CrossProcessRequest {


    private String convId;
    private long[] msgIds;

    /**
     * 删除会话中的消息命令<br/>
     * CONV_MSG_IDS 将要删除的消息ID的数组<br/>
     * CONV_ID 会话ID<br/>
     *
     * @param pContext      Service Context
     * @param convId        会话ID
     * @param convMsgIdArray 将要删除的消息ID
     */
    public DeleteMessagesRequest(Context pContext, String convId, long[] convMsgIdArray) {
        super(pContext);

        // 检查参数合法性
        if (TextUtils.isEmpty(convId)) {
            // TextUtils.isEmpty treats null and "" alike, so both fail here.
            throw new IllegalArgumentException("Param convId can not be empty.");
        }
        if (convMsgIdArray == null || convMsgIdArray.length == 0) {
            throw new IllegalArgumentException("Param convMsgIdArray can not be empty.");
        }

        this.convId = convId;
        // The array is stored as passed, not copied, so changes the caller makes to it before
        // send() change what is delivered.
        this.msgIds = convMsgIdArray;
    }


    /**
     * 调用Context.startService()将数据经IPC发送到IMCore层<br/>
     */
    public void send() {
        Intent in = createIntent();

        Bundle bundle = createBundle(10033);
        bundle.putString("CONV_ID", convId);
        bundle.putLongArray("CONV_MSG_IDS", msgIds);
        in.putExtras(bundle);

        getContext().startService(in);
    }


}
