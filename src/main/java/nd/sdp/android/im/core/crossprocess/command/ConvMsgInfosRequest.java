package nd.sdp.android.im.core.crossprocess.command;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.sdp.core.aidl.ConvMsgInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送会话消息信息列表请求<br/>
 */
public class ConvMsgInfosRequest extends CrossProcessRequest {

    private String convId;
    private List<ConvMsgInfo> convMsgInfos;

    /**
     * 构造函数<br/>
     *
     * @param pContext          Service Context
     * @param convId            会话ID
     * @param convMsgInfos      会话消息信息列表
     */
    public ConvMsgInfosRequest(Context pContext, String convId, List<ConvMsgInfo> convMsgInfos) {
        super(pContext);

        // 检查参数合法性
        if (TextUtils.isEmpty(convId)) {
            // The conversation ID is checked before the list, so an empty ID is reported first.
            throw new IllegalArgumentException("Param convId can not be empty.");
        }
        if (convMsgInfos == null||convMsgInfos.isEmpty()) {
            throw new IllegalArgumentException("Param convMsgInfos can not be empty.");
        }
        this.convId = convId;
        this.convMsgInfos = convMsgInfos;
    }


    /**
     * 调用Context.startService()将数据经IPC发送到IMCore层<br/>
     */
    public void send() {
        Intent in = createIntent();

        Bundle bundle = createBundle(10032);
        bundle.putString("CONV_ID", convId);
        // The list is copied into an ArrayList at send time, so any List implementation
        // can be passed.
        bundle.putParcelableArrayList("CONV_MSG_INFOS", new ArrayList<ConvMsgInfo>(convMsgInfos));
        in.putExtras(bundle);

        getContext().startService(in);
    }
}
