/*
 * Asks IMCore for the online status of a set of users. The constructor requires at least one UID,
 * and send() puts the list under UIDS with operation code 10024.
 */
package nd.sdp.android.im.core.crossprocess.command;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * 发送查询在线状态请求消息<br/>
 */
public class QueryOnlineInfoRequest extends CrossProcessRequest {

    public QueryOnlineInfoRequest(Context pContext,ArrayList<String> listUid) {
        super(pContext);
        if(listUid== null || listUid.size() <=0){
            throw new IllegalArgumentException("Can not Query Online Info with Empty UID");
        }
        uids = listUid;
    }
    /**
     * 发送请求的UID<br/>
     *
     */
    private ArrayList<String> uids = null;

    /**
     * 发送操作请求到IMCore上层<br/>
     */
    public void send() {
        Intent in = createIntent();

        Bundle bundle = createBundle(10024);
        bundle.putStringArrayList("UIDS", uids);
        in.putExtras(bundle);

        // Uses the inherited context field directly; it is the same object that getContext()
        // returns.
        context.startService(in);
    }
}
