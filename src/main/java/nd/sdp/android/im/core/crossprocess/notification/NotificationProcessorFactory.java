/*
 * Maps integer event codes from cross-process notification Bundles to the processor that handles
 * them. A lazily created singleton is built from the app context and the SDK message cache. Its
 * constructor registers the built-in processors under fixed codes from 20001 to 20045 and hands
 * the cache to the ones that resolve original messages. getProcessor reads the "CODE" int from a
 * Bundle and looks it up in the map. register adds processors later and rejects a code already
 * held by a different class; the map is a plain HashMap with no locking of its own.
 */
package nd.sdp.android.im.core.crossprocess.notification;

import android.content.Context;
import android.os.Bundle;

import com.nd.sdp.im.transportlayer.crossprocess.notification.INotificationProcessor;

import java.util.HashMap;
import java.util.Map;

import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.crossprocess.processor.ConnectionStatusProcessor;
import nd.sdp.android.im.core.crossprocess.processor.ConvMessageResponseProcessor;
import nd.sdp.android.im.core.crossprocess.processor.ConvReadCursorBatchHandler;
import nd.sdp.android.im.core.crossprocess.processor.ConvReadCursorListHandler;
import nd.sdp.android.im.core.crossprocess.processor.DefaultAliasProcessor;
import nd.sdp.android.im.core.crossprocess.processor.DelayedStartIMProcessor;
import nd.sdp.android.im.core.crossprocess.processor.ForceOfflineHandler;
import nd.sdp.android.im.core.crossprocess.processor.HistoryMessageProcessor;
import nd.sdp.android.im.core.crossprocess.processor.IdleProcessor;
import nd.sdp.android.im.core.crossprocess.processor.InboxMessageProcessor;
import nd.sdp.android.im.core.crossprocess.processor.LegacyReceiptSummaryHandler;
import nd.sdp.android.im.core.crossprocess.processor.MessageArrivalHandler;
import nd.sdp.android.im.core.crossprocess.processor.MessageCompleteProcessor;
import nd.sdp.android.im.core.crossprocess.processor.MessageErrorHandler;
import nd.sdp.android.im.core.crossprocess.processor.NoopCodecProcessor;
import nd.sdp.android.im.core.crossprocess.processor.NoopMessageProcessor;
import nd.sdp.android.im.core.crossprocess.processor.OfflineMessageProcessor;
import nd.sdp.android.im.core.crossprocess.processor.OnlineInfoHandler;
import nd.sdp.android.im.core.crossprocess.processor.PartnerReadCursorHandler;
import nd.sdp.android.im.core.crossprocess.processor.PlaceholderProcessor;
import nd.sdp.android.im.core.crossprocess.processor.RecallMessageFailedHandler;
import nd.sdp.android.im.core.crossprocess.processor.RefreshTokenProcessor;
import nd.sdp.android.im.core.crossprocess.processor.ReservedProcessor;
import nd.sdp.android.im.core.crossprocess.processor.RestartIMProcessor;
import nd.sdp.android.im.core.crossprocess.processor.SendFailProcessor;
import nd.sdp.android.im.core.crossprocess.processor.SendForbiddenProcessor;
import nd.sdp.android.im.core.crossprocess.processor.SendSuccessProcessor;
import nd.sdp.android.im.core.crossprocess.processor.ServerTimeProcessor;
import nd.sdp.android.im.core.crossprocess.processor.ServerTimeSyncHandler;
import nd.sdp.android.im.core.crossprocess.processor.StopIMProcessor;
import nd.sdp.android.im.core.crossprocess.processor.TransportExceptionProcessor;
import nd.sdp.android.im.core.im.imCore.codec.manager.MessageCache;
import nd.sdp.android.im.sdk._IMManager;

public class NotificationProcessorFactory {
    /**
     * Set once by getInstance; the public constructor can still build independent factories with
     * their own maps.
     */
    private static NotificationProcessorFactory instance = null;

    //所有已注册的Processor集合
    private Map<Integer, INotificationProcessor> processors = new HashMap<>();

    private Context context = null;
    private MessageCache cache = null;

    /**
     * Synchronized so concurrent first calls build only one instance; the cache comes from
     * _IMManager at that moment.
     */
    public static synchronized NotificationProcessorFactory getInstance() {
        if (instance == null) {
            instance = new NotificationProcessorFactory(SdkContext.getAppContext(),
                    _IMManager.instance.getCache());
        }

        return instance;
    }

    /**
     * Both arguments are required; the exception text includes their values to show which one was
     * null.
     */
    public NotificationProcessorFactory(Context pContext, MessageCache pCache) {
        if (pContext == null || pCache == null) {
            throw new IllegalArgumentException("NotifyProcessorFactory Context:" + pContext + " Cache:"
                    + pCache);
        }
        this.context = pContext;
        this.cache = pCache;

        //注册系统广播
        register(new RestartIMProcessor(context, 20001));
        register(new StopIMProcessor(context, 20002));
        register(new ServerTimeProcessor(context, 20003));
        register(new RefreshTokenProcessor(context, 20005));
        register(new DelayedStartIMProcessor(context, 20004));

        //注册网络状态相关广播事件
        register(new ConnectionStatusProcessor(context, 20020));

        //注册消息收发状态变更事件
        register(new SendFailProcessor(context, cache, 20021));
        register(new SendForbiddenProcessor(context, cache, 20022));
        register(new SendSuccessProcessor(context, cache, 20023));

        register(new ConvReadCursorListHandler(context, 20024));
        register(new ForceOfflineHandler(context, 20025));
        register(new ServerTimeSyncHandler(context, 20026));

        //注册消息收发相关广播事件
        register(new PlaceholderProcessor(context, 20027));
        register(new MessageArrivalHandler(context, 20028));
        register(new OfflineMessageProcessor(context, 20029));
        register(new InboxMessageProcessor(context, 20030));
        register(new MessageCompleteProcessor(context, 20031));
        register(new MessageErrorHandler(context, cache, 20032));

        //注册消息撤回失败回调
        register(new RecallMessageFailedHandler(context, cache, 20033));

        // Registration order does not affect lookup, so 20039 before 20038 and 20044 before 20040
        // are harmless.
        register(new NoopCodecProcessor(context, cache, 20039));
        register(new NoopMessageProcessor(context, cache, 20038));

        //注册上下线通知
        register(new OnlineInfoHandler(context, 20034));
        //注册服务器ack消息
        register(new ConvMessageResponseProcessor(context, 20035));

        //注册历史消息通知
        register(new HistoryMessageProcessor(context, 20036));

        //注册通信层异常通用处理
        register(new TransportExceptionProcessor(context, 20037));

        register(new LegacyReceiptSummaryHandler(context, 20044));

        // 重新设置备注名
        register(new DefaultAliasProcessor(context,20040));

        // 通知idle
        register(new IdleProcessor(context,20041));

        //注册通用已读广播事件
        register(new ConvReadCursorBatchHandler(context, 20042));
        register(new ReservedProcessor(context, 20043));

        register(new PartnerReadCursorHandler(context, 20045));
    }

    /**
     * 根据广播内容获得其对应通知处理类，若找不到则返回null
     *
     * @return 所需的INotificationProcessor对象，如果未找到则返回null
     */
    public INotificationProcessor getProcessor(Bundle bundle) {
        INotificationProcessor processor = null;
        if (bundle == null) {
            return processor;
        }

        // A missing CODE defaults to 0, and any code of 0 or less returns null without a lookup;
        // an unregistered positive code also yields null. For example, CODE=20023 returns the
        // SendSuccessProcessor.
        int code = bundle.getInt("CODE", 0);
        if (code > 0) {
            processor = processors.get(code);
        }
        return processor;
    }

    /**
     * 注册一个自定义通知处理对象，若该事件码已注册给其他处理类则抛出异常
     *
     * @param processor 要注册的处理类
     */
    public void register(INotificationProcessor processor) {
        if (processor == null)
            throw new IllegalArgumentException("RegisterEvent Argument Error");

        // Registering the same class again for a code is silently ignored and keeps the first
        // instance, comparing canonical names without case; e.g. a second SendSuccessProcessor for
        // 20023 is dropped, while a different class for 20023 throws.
        INotificationProcessor opExist = processors.get(processor.getCode());
        if (opExist != null) {
            if (!opExist.getClass().getCanonicalName()
                    .equalsIgnoreCase(processor.getClass().getCanonicalName())) {
                throw new IllegalArgumentException("This code" + processor.getCode()
                        + " is Already Register to Another Processor:"
                        + opExist.getClass().getCanonicalName());
            }
        } else {
            processors.put(processor.getCode(), processor);
        }
    }
}
