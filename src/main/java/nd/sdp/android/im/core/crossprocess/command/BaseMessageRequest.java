/*
 * Base for requests that carry one message to IMCore: it checks and keeps the message and the
 * message cache, so each subclass's send() can wrap the message, optionally cache it, and start
 * the service.
 */
package nd.sdp.android.im.core.crossprocess.command;

import android.content.Context;

import com.nd.sdp.core.aidl.IMessage;

import nd.sdp.android.im.core.im.imCore.codec.manager.MessageCache;

/**
 * 消息请求基类<br/>
 *
 */
public abstract class BaseMessageRequest extends CrossProcessRequest {

    /**
     * 待发送的消息
     */
    protected IMessage message = null;
    /**
     * 消息缓存管理器
     */
    protected MessageCache codecManager = null;

    /**
     * 构造器<br/>
     * 消息请求基本构造器<br/>
     *
     * @param pContext 应用上下文对象
     * @param pCache 消息编解码管理器
     * @param msg    待发送的消息
     */
    public BaseMessageRequest(Context pContext, MessageCache pCache, IMessage msg) {
        super(pContext);
        // Both are required because subclasses use them in send() without checking; the exception
        // carries no message text.
        if (msg == null || pCache == null) {
            throw new IllegalArgumentException("");
        }
        message = msg;
        codecManager = pCache;
    }
}
