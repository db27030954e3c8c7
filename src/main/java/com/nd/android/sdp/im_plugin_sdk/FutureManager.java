/*
 * Singleton registry that builds optional feature implementations from class names and forwards
 * calls to them. regFuture loads a class reflectively, creates an instance and stores it under the
 * contract Class the caller gives. Each forwarding method looks up its own contract type, casts
 * the stored instance and skips the call when nothing is registered, so registration must come
 * first.
 */
package com.nd.android.sdp.im_plugin_sdk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.nd.android.sdp.im_plugin_sdk.group_ad.IGroupAdFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * 提前需求管理器  用来集中管理提前需求接口
 */
public enum FutureManager {
    INSTANCE;

    private final static String TAG = "FutureManager";
    /**
     * One instance per contract type; registering the same contract again replaces the earlier
     * instance.
     */
    private HashMap<Class, Object> mFunctionMap;

    FutureManager() {
        mFunctionMap = new HashMap<>();
    }

    /**
     * 添加方法(注册的方法需要遵守下方类的约定)
     * @param function  约定类
     * @param className 实现类
     */
    public void regFuture(@NonNull Class function, @NonNull String className) {
        // A load or construction failure is only printed and leaves the map unchanged. The
        // instance is not checked against the contract here, so a mismatched type shows up only
        // when a forwarding method casts it.
        try {
            Class<?> clazz = Class.forName(className);
            Object future = clazz.newInstance();
            mFunctionMap.put(function, future);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    //===========下方为约定类===================================
    public void onUserInteraction(PluginClass pluginClass) {
        try {
            // Exceptions from the lookup, the cast or the implementation are swallowed, so callers
            // never see a failure from this hook.
            IGroupAdFunction iGroupAdFunction = (IGroupAdFunction) mFunctionMap.get(IGroupAdFunction.class);
            if (iGroupAdFunction != null) {
                iGroupAdFunction.onUserInteraction(pluginClass);
            }
        } catch (Exception e) {

        }
    }

    @Nullable
    public void afterCheckNoTip(Context context, PluginClass pluginClass, String gid) {
        try {
            IGroupAdFunction iGroupAdFunction = (IGroupAdFunction) mFunctionMap.get(IGroupAdFunction.class);
            if (iGroupAdFunction != null) {
                iGroupAdFunction.afterCheckNoTip(context, pluginClass, gid);
            }
        } catch (Exception e) {

        }
    }
    /**
     * 同步方法调用监听事件
     * @param eventId 事件唯一ID
     * @param param 参数
     */
    public Map[] triggerEventSync(Context context, String eventId, Map param) {
        // Unlike the hooks above, this path catches nothing. A null result also means that no
        // handler is registered.
        ITriggerEventAction triggerEventAction = (ITriggerEventAction) mFunctionMap.get(ITriggerEventAction.class);
        if(triggerEventAction == null){
            Log.e(TAG,"not register triggerEventAction!");
            return null;
        }
        return triggerEventAction.triggerEventSync(context,eventId,param);
    }

}
