package nd.sdp.android.im.core.crossprocess.command;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nd.sdp.core.aidl.PartnerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送用户信息列表请求<br/>
 */
public class PartnerInfosRequest extends CrossProcessRequest {


    private List<PartnerInfo> partnerInfos;

    /**
     * 构造函数<br/>
     *
     * @param pContext          Service Context
     * @param partnerInfos      用户信息列表
     */
    public PartnerInfosRequest(Context pContext, List<PartnerInfo> partnerInfos) {
        super(pContext);

        // 检查参数合法性
        if (partnerInfos == null||partnerInfos.isEmpty()) {
            throw new IllegalArgumentException("Param partnerInfos can not be empty.");
        }
        // Any non-empty List is accepted here; send() copies it into an ArrayList.
        this.partnerInfos = partnerInfos;
    }


    /**
     * 调用Context.startService()将数据经IPC发送到IMCore层<br/>
     */
    public void send() {
        Intent in = createIntent();

        Bundle bundle = createBundle(10034);
        bundle.putParcelableArrayList("PARTNER_INFOS", new ArrayList<PartnerInfo>(partnerInfos));
        in.putExtras(bundle);

        getContext().startService(in);
    }

}
