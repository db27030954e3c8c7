/*
 * Bridges IM calls to CoreService, which runs behind an AIDL binder. Most operations wrap their
 * arguments in a cross-process request or command object and call send() on it, passing the
 * Context and, for message operations, this connector as the MessageCache. Only
 * getMessageSendStatus and getConnectionStatus call the remote ICoreLayerOperator directly.
 * bindService binds and, until onServiceConnected stores a binder, runs a watchdog that restarts
 * the service and rebinds. Messages are also cached in memory by local id, with a database
 * fallback on lookup.
 */
package nd.sdp.android.im.core.im.imCore.codec.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.nd.sdp.core.CoreService;
import com.nd.sdp.core.aidl.ConvMsgInfo;
import com.nd.sdp.core.aidl.ICoreLayerOperator;
import com.nd.sdp.core.aidl.IMessage;
import com.nd.sdp.core.aidl.PartnerInfo;
import com.nd.sdp.im.transportlayer.Utils.TransportLogUtils;
import com.nd.sdp.im.transportlayer.enumConst.IMConnectionLayerStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nd.sdp.android.im.core.crossprocess.command.ConvIdsRequest;
import nd.sdp.android.im.core.crossprocess.command.ConvMsgInfosRequest;
import nd.sdp.android.im.core.crossprocess.command.DeleteMessagesRequest;
import nd.sdp.android.im.core.crossprocess.command.InboxPageRequest;
import nd.sdp.android.im.core.crossprocess.command.LoginCommand;
import nd.sdp.android.im.core.crossprocess.command.LogoutCommand;
import nd.sdp.android.im.core.crossprocess.command.MessageReadReceiptRequest;
import nd.sdp.android.im.core.crossprocess.command.PartnerInfosRequest;
import nd.sdp.android.im.core.crossprocess.command.QueryOnlineInfoRequest;
import nd.sdp.android.im.core.crossprocess.command.SendAckMessageRequest;
import nd.sdp.android.im.core.crossprocess.command.SendBurnMessageRequest;
import nd.sdp.android.im.core.crossprocess.command.SendMarkReadConvRequest;
import nd.sdp.android.im.core.crossprocess.command.SendMessageCommand;
import nd.sdp.android.im.core.crossprocess.command.SendRecallMessageRequest;
import nd.sdp.android.im.core.orm.message.MessageDbUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class CoreLayerConnector implements MessageCache, CoreOperator{

    /**
     * Set in onServiceConnected and cleared by binderDied or unbindService; null means no remote
     * call can be made.
     */
    private ICoreLayerOperator operator = null;
    /**
     * Besides isServiceAlive, the watchdog in bindService polls this field and stops restarting
     * the service once it is non-null.
     */
    private IBinder binder = null;
    private Context context = null;
    /**
     * Keyed by local message id; filled and emptied through the MessageCache methods and emptied
     * wholesale by clearSession.
     */
    private Map<String, IMessage> messageCache = new HashMap<>();

	/**
	 * 构造函数
	 * 
	 * @param pContext
	 *            上下文
	 */
	public CoreLayerConnector(Context pContext) {
		context = pContext;
	}

	@Override
	public void clearAll() {
		// Only dispatches a LoginCommand; unlike clearSession it leaves messageCache as it is.
		new LoginCommand(getContext()).send();
	}

	@Override
	public void clearSession() {
		new LogoutCommand(getContext()).send();
        messageCache.clear();
	}

	@Override
	public int getMessageSendStatus(String localMsgId)  {
		// 2 is returned when the remote call throws RemoteException or no operator is set. The call needs a
		// connected operator, which is null before onServiceConnected and after binder death.
		int sendStatus = 2;
		// Read once into a local so that binderDied nulling the field on another thread cannot
		// land between the null check and the call.
		ICoreLayerOperator op = operator;
		try {
			if (op != null)
				sendStatus = op.getMessageSendStatus(localMsgId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return sendStatus;
	}

	@Override
	public IMConnectionLayerStatus getConnectionStatus() {
		IMConnectionLayerStatus status;
		// With no live binder it starts a bind, including the restart watchdog, and reports
		// Disconnected at once rather than waiting.
		if (!isServiceAlive())
		{
			bindService();
			status = IMConnectionLayerStatus.Disconnected;
		}
		else
		{
			int nValue;
			try
			{
				// Any exception here, a RemoteException included, maps to Disconnected below.
				nValue = operator.getConnectionStatus();
				status = IMConnectionLayerStatus.getType(nValue);
			} catch (Exception e)
			{
				e.printStackTrace();
				status = IMConnectionLayerStatus.Disconnected;
			}
		}
		return status;
	}

	@Override
	public void sendMessage(IMessage msg) {
		new SendMessageCommand(getContext(), this, msg).send();
	}

	@Override
	public void markConversationsRead(ArrayList<String> listUid) {
	    new QueryOnlineInfoRequest(getContext(), listUid).send();
	}

	@Override
	public void resendMessage(IMessage msg) {
	    // Sends a SendAckMessageRequest; IMAckPoster reaches this method with the latest message
	    // it has batched.
	    new SendAckMessageRequest(getContext(), this, msg).send();
	}

	@Override
	public void ackMessage(IMessage msg)
	{
		// Messages with a negative msg id are skipped; zero and above get a
		// SendMarkReadConvRequest.
		if(msg.getMsgId()>=0)
			new SendMarkReadConvRequest(getContext(), this, msg).send();
	}

    @Override
    public void loadHistory(String conversationId, long msgId, int count) {
        new MessageReadReceiptRequest(getContext(), conversationId, msgId, count).send();
    }

    @Override
    public void fetchUserInfo(ArrayList<String> listConvID) {
        new ConvIdsRequest(getContext(), listConvID).send();
    }

    @Override
    public void loadInboxRange(long lStartInboxID, int nLimit)
    {
        new InboxPageRequest(getContext(), lStartInboxID, nLimit).send();
    }

    @Override
    public void saveMessage(IMessage msg) {
        new SendRecallMessageRequest(getContext(), this, msg).send();
    }

    @Override
    public void deleteMessage(IMessage msg) {
        new SendBurnMessageRequest(getContext(), this, msg).send();
    }

    private Context getContext() {
		return context;
	}

	/**
	 * Non-null while the watchdog from bindService runs; while it is set, bindService starts
	 * neither a second watchdog nor the one-shot retry thread.
	 */
	Subscription subscription = null;
	/**
	 * 功能描述：绑定Service
	 *
	 */
	@Override
	public void bindService() {
		Intent binderIntent = new Intent(context, CoreService.class);
		Bundle bundle = new Bundle();
		binderIntent.putExtras(bundle);
		context.bindService(binderIntent, serviceConnection, Context.BIND_IMPORTANT);

		// A watchdog starts only when none is running and no binder has been stored.
		if(subscription == null && binder == null) {
			subscription = Observable.create(new Observable.OnSubscribe<Object>() {
				@Override
				public void call(Subscriber<? super Object> subscriber) {
					try {
						while (true){
							// Every 2 seconds it completes if a binder has arrived, otherwise it
							// emits to trigger a restart; onNext runs on this same io thread and
							// pauses another 2 seconds, so one cycle takes about 4 seconds.
							Thread.sleep(2000);
							if (binder!=null){
								subscriber.onCompleted();
								return;
							}
							subscriber.onNext(null);
						}
					}catch (Exception e){
						e.printStackTrace();
						subscriber.onError(e);
					}
				}
			}).subscribeOn(Schedulers.io())
					.subscribe(new Subscriber<Object>() {
						@Override
						public void onCompleted() {
							subscription = null;
						}

						@Override
						public void onError(Throwable e) {
							subscription = null;
						}

						@Override
						public void onNext(Object o) {
							// Stops CoreService, waits 2 seconds, starts it again and rebinds.
							Intent in = new Intent(context, CoreService.class);
							context.stopService(in);
							try {
								Thread.sleep(2000);
							}catch (Exception e) {}
							context.startService(in);
							// subscription is still non-null here, so this call only rebinds.
							bindService();
						}
					});
		}

		// 两秒后仍未连上服务时，重启服务并重新绑定
		if (subscription == null) {
		// Runs when no watchdog exists, for instance when bindService is called with a binder
		// already stored; after 2 seconds it restarts and rebinds only if the binder was cleared
		// meanwhile, and that nested bindService can then start a watchdog.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				}catch (Exception e) {}

				if (binder==null) {
					Intent in = new Intent(context, CoreService.class);
					context.stopService(in);
					try {
						Thread.sleep(2000);
					}catch (Exception e) {}
					context.startService(in);
					bindService();
				}
			}
		}).start();
		}
	}

	/**
	 * Kept as one instance because Context.unbindService must receive the same connection object
	 * that was bound.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		// Leaves binder and operator set; only binderDied and unbindService clear them.
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			TransportLogUtils.UploadLogE("CoreService", "onServiceConnected");
			binder = service;

			operator = ICoreLayerOperator.Stub.asInterface(service);
			try {
				// When the service process dies both fields become null, so isServiceAlive turns
				// false and the next getConnectionStatus rebinds.
				binder.linkToDeath(new IBinder.DeathRecipient() {
					@Override
					public void binderDied() {
						binder = null;
						operator = null;
					}
				}, 0);
			}
			catch (RemoteException e)
			{
				// If linkToDeath fails because the binder is already dead, the fields stay set,
				// but isServiceAlive still reports false through isBinderAlive.
				e.printStackTrace();
			}
		}
	};

	/**
	 * 功能描述：取消绑定
	 *
	 */
	@Override
	public void unbindService() {
		if (isServiceAlive()) {
			// Both the normal path and the failure path clear binder and operator, e.g. when
			// unbindService throws for a connection that is not registered.
			try {
				context.unbindService(serviceConnection);
				binder = null;
				operator = null;
			} catch (Exception ex) {
				binder = null;
				operator = null;
			}
		}
	}

	@Override
	public void stopService() {
		Intent intent = new Intent(context, CoreService.class);
		context.stopService(intent);
	}

	@Override
	public void syncConversation(String conversationId, List<ConvMsgInfo> infos)
	{
		new ConvMsgInfosRequest(context, conversationId, infos).send();
	}

	@Override
	public void deleteMessages(String convId, long[] msgIdList) {
        new DeleteMessagesRequest(context, convId, msgIdList).send();
    }

	@Override
	public void updatePartners(List<PartnerInfo> partnerInfos) {
		new PartnerInfosRequest(context, partnerInfos).send();
	}

	/**
	 * 功能描述：判断Service是否Alive
	 * 
	 * @return true有效，false无效
	 */
	public boolean isServiceAlive() {
		return (binder != null && binder.isBinderAlive());
	}

	@Override
	public void startService() {
		Intent intent = new Intent(context, CoreService.class);
		context.startService(intent);
	}

	@Override
	public void addMessage(IMessage msg) {
	    // Null messages and empty local ids are ignored, since the id is the map key.
	    if (msg == null || TextUtils.isEmpty(msg.getLocalMsgID())) {
	        return;
        }
        // A message whose local id is already cached does not replace the existing entry.
        if (!messageCache.containsKey(msg.getLocalMsgID())) {
	        messageCache.put(msg.getLocalMsgID(), msg);
        }
    }

    @Override
    public void removeMessage(IMessage msg) {
        if (msg == null || TextUtils.isEmpty(msg.getLocalMsgID())) {
            return;
        }
        if (messageCache.containsKey(msg.getLocalMsgID())) {
            messageCache.remove(msg.getLocalMsgID());
        }
    }

    @Override
    public IMessage getMessage(String pLocalMsgID) {
	    // Memory is checked first; on a miss, including after removeMessage or clearSession, it
	    // returns whatever MessageDbUtils.getMessageByLocalId gives for a null first argument,
	    // possibly null.
	    IMessage msg = messageCache.get(pLocalMsgID);
	    if (msg == null) {
            msg = MessageDbUtils.getMessageByLocalId(null, pLocalMsgID);
        }
        return msg;
    }
}
