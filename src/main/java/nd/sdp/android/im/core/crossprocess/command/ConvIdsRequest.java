/*
 * Sends a non-empty list of conversation IDs to IMCore. The constructor validates and keeps the
 * list, and send() puts it under CONV_IDS in a Bundle carrying operation code 10029, attaches that
 * Bundle to the base class's Intent and starts the service.
 */
package nd.sdp.android.im.core.crossprocess.command;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * 会话ID列表Request<br/>
 *
 */
public class ConvIdsRequest extends CrossProcessRequest {
    /**
     * 会话ID列表
     */
    private ArrayList<String> convIds;

    /**
     * 构造函数<br/>
     * 构造ConvIdsRequest并保存上下文及待发送数据<br/>
     *
     * @param pContext Service Context
     * @param pList    会话ID列表
     */
    public ConvIdsRequest(Context pContext, ArrayList<String> pList) {
        super(pContext);

        // A null or empty list is rejected here, so send() never ships an empty CONV_IDS extra.
        if (pList == null || pList.size() <= 0) {
            throw new IllegalArgumentException("");
        }
        convIds = pList;
    }

    /**
     * 调用Context.startService()将数据经IPC发送到IMCore层<br/>
     */
    public void send() {
        Intent in = createIntent();

        Bundle bundle = createBundle(10029);
        bundle.putStringArrayList("CONV_IDS", convIds);
        in.putExtras(bundle);

        getContext().startService(in);
    }
}
