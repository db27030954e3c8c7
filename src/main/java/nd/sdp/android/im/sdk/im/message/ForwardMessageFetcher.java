/*
 * Supplies the forwarded messages inside an associate message as an Observable. A non-empty list
 * already on the message is emitted once. Otherwise an empty list is emitted first, and when the
 * message has a resource id a remote fetch follows. The fetch result is stored on the message and
 * saved to the database, so the next call takes the cached path.
 */
package nd.sdp.android.im.sdk.im.message;

import android.support.annotation.NonNull;

import com.nd.smartcan.core.restful.ResourceException;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.core.entityGroup.EntityGroupRepository;
import nd.sdp.android.im.core.entityGroup.ForwardMessageBeanList;
import nd.sdp.android.im.core.entityGroup.ForwardMessageList;
import nd.sdp.android.im.core.im.conversation.ForwardMessageFactory;
import nd.sdp.android.im.core.im.messageImpl.AssociateMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.orm.message.MessageDbUtils;

import rx.Observable;
import rx.Subscriber;

public class ForwardMessageFetcher {

    /**
     * 获取转发消息
     */
    public static Observable<List<ForwardMessage>> fetchForwardMessages(@NonNull IAssociateMessage message) {
        List<ForwardMessage> resultList = new ArrayList<>();
        // The casts require the message to be an AssociateMessageImpl, and the save below also
        // needs it to be an SDPMessageImpl; other IAssociateMessage types throw
        // ClassCastException.
        ForwardMessageList list = ((AssociateMessageImpl) message).getMessageList();
        Observable<List<ForwardMessage>> result;
        if (list != null && list.messages != null && list.messages.size() > 0) {
            result = Observable.just(list.messages);
        } else {
            result = Observable.just(resultList);
            String rid = ((AssociateMessageImpl) message).getRid();
            // Without a resource id the caller only ever gets the empty list.
            if (rid != null) {
                Observable<List<ForwardMessage>> ob = Observable.create(new Observable.OnSubscribe<List<ForwardMessage>>() {
                    @Override
                    public void call(Subscriber<? super List<ForwardMessage>> subscriber) {
                        // This body runs on each subscription, on whichever scheduler the caller
                        // subscribes on, so two subscribers fetch twice.
                        try {
                            ForwardMessageBeanList messageList = EntityGroupRepository.getForwardMessages(rid);
                            int entityGroupType = ((AssociateMessageImpl) message).getEntityGroupType().getValue();
                            List<ForwardMessage> forwardMessages = ForwardMessageFactory.createForwardMessages(messageList, entityGroupType);
                            ForwardMessageList cacheList = new ForwardMessageList();
                            cacheList.messages = forwardMessages;
                            ((AssociateMessageImpl) message).setMessageList(cacheList);
                            MessageDbUtils.saveMessage((SDPMessageImpl) message); // 保存到数据库
                            subscriber.onNext(forwardMessages);
                            subscriber.onCompleted();
                        } catch (ResourceException e) {
                            e.printStackTrace();
                            // The empty list has already been delivered by this point, so a failed
                            // fetch ends the merged stream with onError rather than a second list.
                            subscriber.onError(e);
                        }
                    }
                });
                // merge subscribes to the empty list first, so subscribers see it before the
                // fetched list.
                result = Observable.merge(result, ob);
            }
        }
        return result;
    }
}
