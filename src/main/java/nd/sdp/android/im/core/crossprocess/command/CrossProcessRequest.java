/*
 * Common base of every request sent to IMCore. It holds the caller's Context and supplies the two
 * pieces that each send() implementation combines: an Intent for the "com.nd.sdp.im.core" action
 * limited to this app's package, and a Bundle already holding the operation code under "CODE".
 * Subclasses fill the Bundle, attach it and call startService.
 */
package nd.sdp.android.im.core.crossprocess.command;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Request基类<br/>
 *
 */

public abstract class CrossProcessRequest {
    /**
     * 服务上下文环境
     */
    protected Context context = null;

    /**
     * 构造函数<br/>
     * 构造Request并保存上下文<br/>
     *
     * @param pContext Service Context
     */
    public CrossProcessRequest(Context pContext) {
        // Rejecting null here lets getContext() and createIntent() use the context without checks.
        if (pContext == null) {
            throw new IllegalArgumentException("Context can not be null");
        }
        this.context = pContext;
    }

    /**
     * 获取Request所引用的上下文环境<br/>
     *
     * @return 上下文环境
     */
    protected Context getContext() {
        return context;
    }


    /**
     * 将请求发给IMCore层<br/>
     */
    public abstract void send();

    /**
     * 获取Intent实例<br/>
     *
     * @return Intent 实例
     */
    protected Intent createIntent() {
        Intent in = new Intent("com.nd.sdp.im.core");
        // Android rejects implicit service Intents from API 21 on; setting the package makes this
        // one acceptable and keeps delivery inside this application.
        in.setPackage(context.getPackageName());

        return in;
    }

    /**
     * 创建与Intent配套的Bundle<br/>
     *
     * @param pOperationCode 请求代码
     * @return bundle
     */
    protected Bundle createBundle(int pOperationCode) {
        Bundle bundle = new Bundle();
        // Subclasses add their payload extras to this same Bundle before attaching it with
        // putExtras.
        bundle.putInt("CODE", pOperationCode);
        return bundle;
    }

}
