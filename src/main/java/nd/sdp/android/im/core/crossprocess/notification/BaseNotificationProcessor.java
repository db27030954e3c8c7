/*
 * Holds the event code and context shared by the notification processors; the code is the key the
 * factory registers each processor under. A null context is rejected at construction, and
 * isSingleThread returns false unless a subclass overrides it.
 */
package nd.sdp.android.im.core.crossprocess.notification;

import android.content.Context;

import com.nd.sdp.im.transportlayer.crossprocess.notification.INotificationProcessor;

/**
 * BaseNotificationProcessor
 *
 * 各处理类的基类
 *
 */
public abstract class BaseNotificationProcessor implements INotificationProcessor {

    protected int code = 0; //事件码
    protected Context context = null; //相关的上下文

    public BaseNotificationProcessor(Context context, int code) {
        if (context == null) {
            throw new IllegalArgumentException("Param context can not be null.");
        }

        this.context = context;
        this.code = code;
    }

    @Override
    public int getCode() {
        return this.code;
    }

    @Override
    public boolean isSingleThread () {
        return false;
    }
}
