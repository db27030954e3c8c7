/*
 * The constructor keeps the conversation id, starting message id and page size; send packs them
 * into a bundle under command 10027 and starts the service, so the answer arrives later through
 * the processors named above, never as a return value.
 */
package nd.sdp.android.im.core.crossprocess.command;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 会话历史消息请求Request<br/>
 * A page of a conversation's messages from a message id down (0: the latest), answered by 20035
 * (ConvMessageResponseProcessor) or, when there is none, 20036 (HistoryMessageProcessor).
 */
public class HistoryMessageRequest extends CrossProcessRequest {

    private final String convId;
    private final long convMsgId;
    private final int limit;

    public HistoryMessageRequest(Context pContext, String pConvID, long pConvMsgID, int pLimit) {
        super(pContext);
        convId = pConvID;
        convMsgId = pConvMsgID;
        limit = pLimit;
    }

    @Override
    public void send() {
        Intent in = createIntent();
        Bundle bundle = createBundle(10027);
        // These key strings are what the receiving side reads, so renaming one here breaks the
        // request.
        bundle.putString("CONV_ID", convId);
        bundle.putLong("CONV_MSG_ID", convMsgId);
        bundle.putInt("LIMIT", limit);
        in.putExtras(bundle);
        // Fire-and-forget: startService returns before any answer exists.
        getContext().startService(in);
    }
}
