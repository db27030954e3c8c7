// Stand-in for the app-factory host's ComponentBase: the base of a component that the host (AppFactory) creates,
// starts (onInit, afterInit), tells of sign-in and sign-out, asks for its pages, and hands its events to.
package com.nd.smartcan.appfactory.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.keying.ProtocolConstant;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.appfactory.vm.PageUri;
import com.nd.smartcan.appfactory.vm.PageWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class ComponentBase {

    private static final String TAG = "ComponentBase";

    private String mId;
    private Context mContext;

    /** Called by the host right after it creates the component. */
    public final void attach(String id, Context context) {
        mId = id;
        mContext = context;
    }

    public String getId() {
        return mId;
    }

    public Context getContext() {
        return mContext;
    }

    public ProtocolConstant.ENV_TYPE getEnvironment() {
        return AppFactory.instance().getConfigManager().getEnvironment();
    }

    public abstract void onInit();

    /** Called once every component has had onInit. */
    public void afterInit() {
    }

    public void onDestroy() {
    }

    public void loginInEvent(MapScriptable param) {
    }

    public void logOutEvent(MapScriptable param) {
    }

    /** The Activity of a page of this component, or null when the component has no such page. */
    public PageWrapper getPage(Context context, PageUri pageUri) {
        return null;
    }

    /** Opens the page that getPage names, with the page's parameters as String extras. */
    public void goPage(Context context, PageUri pageUri) {
        Intent intent = pageIntent(context, pageUri);
        if (intent == null) {
            Log.w(TAG, mId + " has no page " + pageUri);
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the page that getPage names for a result that goes back to the listener's Activity. */
    public void goPageForResult(PageUri pageUri, ICallBackListener callBackListener) {
        Activity activity = callBackListener.getActivityContext();
        Intent intent = pageIntent(activity, pageUri);
        if (intent == null) {
            Log.w(TAG, mId + " has no page " + pageUri);
            return;
        }
        activity.startActivityForResult(intent, callBackListener.getRequestCode());
    }

    private Intent pageIntent(Context context, PageUri pageUri) {
        PageWrapper page = getPage(context, pageUri);
        if (page == null || page.getClassName() == null) {
            return null;
        }
        Intent intent = new Intent();
        intent.setClassName(context, page.getClassName());
        Map<String, String> param = pageUri.getParam();
        if (param != null) {
            for (Map.Entry<String, String> entry : param.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        return intent;
    }

    /**
     * Delivers an event that this component registered (AppFactory.registerEvent) to its method of that name,
     * taking (Context, MapScriptable); returns what the method returns when that is a MapScriptable, else null.
     */
    protected MapScriptable receiveEvent(Context context, String methodName, MapScriptable param) {
        for (Class<?> type = getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            Method method;
            try {
                method = type.getDeclaredMethod(methodName, Context.class, MapScriptable.class);
            } catch (NoSuchMethodException e) {
                continue;
            }
            method.setAccessible(true);
            try {
                Object result = method.invoke(this, context, param);
                return result instanceof MapScriptable ? (MapScriptable) result : null;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new IllegalStateException(cause);
            }
        }
        Log.w(TAG, mId + " has no event method " + methodName + "(Context, MapScriptable)");
        return null;
    }

    /** The host's way in to receiveEvent. */
    public final MapScriptable dispatchEvent(Context context, String methodName, MapScriptable param) {
        return receiveEvent(context, methodName, param);
    }
}
