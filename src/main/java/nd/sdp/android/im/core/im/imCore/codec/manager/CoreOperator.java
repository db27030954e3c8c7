/*
 * Operations that the IM layer calls on the core service connection: service binding and
 * lifecycle, message send, ack, save and delete, inbox, history and conversation sync, partner
 * updates and status queries. CoreLayerConnector implements it, and IMAckPoster and
 * MessageCompleteManager reach it through _IMManager.instance.getCoreOperator().
 */
package nd.sdp.android.im.core.im.imCore.codec.manager;

import com.nd.sdp.core.aidl.ConvMsgInfo;
import com.nd.sdp.core.aidl.IMessage;
import com.nd.sdp.core.aidl.PartnerInfo;
import com.nd.sdp.im.transportlayer.enumConst.IMConnectionLayerStatus;

import java.util.ArrayList;
import java.util.List;

public interface CoreOperator {

    void syncConversation(String uid, List<ConvMsgInfo> list);

    /**
     * MessageCompleteManager passes the first inbox id to fetch and a count of 20, or at most 100
     * when filling a gap.
     */
    void loadInboxRange(long lStartInboxID, int nLimit);

    void deleteMessage(IMessage msg);

    void saveMessage(IMessage msg);
    void ackMessage(IMessage msg);

    void bindService();

    void clearSession();

    void unbindService();

    void stopService();

    /**
     * 删除消息
     * @param strUid 会话id
     * @param msgIDList 消息集
     */
    void deleteMessages(String strUid, long[] msgIDList);

    void markConversationsRead(ArrayList<String> listUid);

    void clearAll();

    void sendMessage(IMessage msg);
    void loadHistory(String strUid, long nStartID, int nLimit);

    /**
     * 获取发送消息的状态
     * @param strMessageId 消息id
     * @return 消息的发送状态
     */
    int getMessageSendStatus(String strMessageId);

    IMConnectionLayerStatus getConnectionStatus();

    void resendMessage(IMessage msg);
    void fetchUserInfo(ArrayList<String> strArrUid);

    void updatePartners(List<PartnerInfo> partnerInfos);

    void startService();
}
