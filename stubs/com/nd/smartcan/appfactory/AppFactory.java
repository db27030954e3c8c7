// Stand-in for the app-factory host (com.nd.smartcan.appfactory.AppFactory): an in-process registry that creates the
// components named in the settings ("components=<id>:<class>,...") or registered by class, starts them (onInit,
// afterInit, then loginInEvent when a user is signed in), routes cmp://<component id>/<page>?k=v to the component's
// pages, delivers events to the component methods registered for them, and serves each component's configuration
// from the settings (component.<id>.<key>) and the environment from the setting "environment".
package com.nd.smartcan.appfactory;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nd.smartcan.accountclient.CurrentUser;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.appfactory.Config.Bean.IConfigBean;
import com.nd.smartcan.appfactory.Config.IConfigManager;
import com.nd.smartcan.appfactory.component.ComponentBase;
import com.nd.smartcan.appfactory.component.ICallBackListener;
import com.nd.smartcan.appfactory.dataProvider.DataCenter;
import com.nd.smartcan.appfactory.keying.ProtocolConstant;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.appfactory.vm.PageUri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Settings;

public final class AppFactory {

    private static final String TAG = "AppFactory";
    private static final AppFactory INSTANCE = new AppFactory();

    private final Map<String, String> mRegisteredClasses = new LinkedHashMap<>();
    private final Map<String, ComponentBase> mComponents = new LinkedHashMap<>();
    private final List<EventHandler> mHandlers = new ArrayList<>();
    private final IConfigManager mConfigManager = new SettingsConfigManager();
    private DataCenter mDataCenter = new DataCenter();
    private Context mApplicationContext;

    private AppFactory() {
    }

    public static AppFactory instance() {
        return INSTANCE;
    }

    /** Adds a component class under an id: created by init, or at once when the host has started. */
    public void registerComponent(String id, Class<? extends ComponentBase> componentClass) {
        ComponentBase component;
        synchronized (this) {
            mRegisteredClasses.put(id, componentClass.getName());
            if (mApplicationContext == null) {
                return;
            }
            component = create(id, componentClass.getName());
        }
        if (component != null) {
            start(Collections.singletonList(component));
        }
    }

    /**
     * Starts the host for the application: destroys the components of an earlier start, creates the components
     * of the settings and the registered ones, calls onInit on each, then afterInit on each, then, when a user is
     * signed in, loginInEvent on each.
     */
    public void init(Context context) {
        destroy();
        List<ComponentBase> created = new ArrayList<>();
        synchronized (this) {
            mApplicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            Map<String, String> classes = new LinkedHashMap<>();
            for (String entry : Settings.get("components", "").split(",")) {
                int colon = entry.indexOf(':');
                if (colon > 0) {
                    classes.put(entry.substring(0, colon).trim(), entry.substring(colon + 1).trim());
                }
            }
            classes.putAll(mRegisteredClasses);
            for (Map.Entry<String, String> entry : classes.entrySet()) {
                ComponentBase component = create(entry.getKey(), entry.getValue());
                if (component != null) {
                    created.add(component);
                }
            }
        }
        start(created);
    }

    /** Destroys the components (onDestroy) and forgets them, their events and data providers. */
    public void destroy() {
        List<ComponentBase> components;
        synchronized (this) {
            components = new ArrayList<>(mComponents.values());
            mComponents.clear();
            mHandlers.clear();
            mDataCenter = new DataCenter();
        }
        for (ComponentBase component : components) {
            component.onDestroy();
        }
    }

    private ComponentBase create(String id, String className) {
        try {
            ComponentBase component = (ComponentBase) Class.forName(className).newInstance();
            component.attach(id, mApplicationContext);
            mComponents.put(id, component);
            return component;
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.e(TAG, "component " + id + " (" + className + ") can't be created", e);
            return null;
        }
    }

    private void start(List<ComponentBase> components) {
        for (ComponentBase component : components) {
            component.onInit();
        }
        for (ComponentBase component : components) {
            component.afterInit();
        }
        CurrentUser user = UCManager.getInstance().getCurrentUser();
        if (user != null) {
            for (ComponentBase component : components) {
                component.loginInEvent(loginParam(user));
            }
        }
    }

    /** Tells every component that this user has signed in. */
    public void notifyLogin(CurrentUser user) {
        for (ComponentBase component : components()) {
            component.loginInEvent(loginParam(user));
        }
    }

    /** Tells every component that the user has signed out. */
    public void notifyLogout() {
        for (ComponentBase component : components()) {
            component.logOutEvent(new MapScriptable());
        }
    }

    private static MapScriptable loginParam(CurrentUser user) {
        MapScriptable<String, Object> param = new MapScriptable<>();
        param.put("uid", user.getUser().getUid());
        return param;
    }

    private synchronized List<ComponentBase> components() {
        return new ArrayList<>(mComponents.values());
    }

    public synchronized ComponentBase getComponent(String id) {
        return id == null ? null : mComponents.get(id);
    }

    public synchronized Context getApplicationContext() {
        return mApplicationContext;
    }

    public IConfigManager getConfigManager() {
        return mConfigManager;
    }

    public synchronized DataCenter getDataCenter() {
        return mDataCenter;
    }

    /** Opens the page cmp://<component id>/<page>?k=v through its component's goPage. */
    public void goPage(Context context, String pageUrl) {
        PageUri pageUri = new PageUri(pageUrl);
        ComponentBase component = getComponent(pageUri.getComponentId());
        if (component == null) {
            Log.w(TAG, "no component for page " + pageUrl);
            return;
        }
        component.goPage(context, pageUri);
    }

    /** Opens the page through its component's goPageForResult; the result goes to the listener's Activity. */
    public void goPageForResult(PageUri pageUri, ICallBackListener callBackListener) {
        ComponentBase component = getComponent(pageUri.getComponentId());
        if (component == null) {
            Log.w(TAG, "no component for page " + pageUri);
            return;
        }
        component.goPageForResult(pageUri, callBackListener);
    }

    /**
     * Registers the method (taking Context and MapScriptable) of a component as a receiver of the event. A sync
     * receiver runs on the caller's thread and answers triggerEventSync; the others run later on the main thread.
     */
    public synchronized void registerEvent(Context context, String eventName, String componentId, String methodName,
                                           boolean sync) {
        for (EventHandler handler : mHandlers) {
            if (handler.event.equals(eventName) && handler.componentId.equals(componentId)
                    && handler.method.equals(methodName)) {
                handler.sync = sync;
                return;
            }
        }
        mHandlers.add(new EventHandler(eventName, componentId, methodName, sync));
    }

    /** Delivers the event to each receiver registered for it. */
    public void triggerEvent(final Context context, String eventName, final MapScriptable param) {
        for (final EventHandler handler : handlers(eventName, false)) {
            final ComponentBase component = getComponent(handler.componentId);
            if (component == null) {
                continue;
            }
            if (handler.sync) {
                component.dispatchEvent(context, handler.method, param);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        component.dispatchEvent(context, handler.method, param);
                    }
                });
            }
        }
    }

    /** Delivers the event to each sync receiver registered for it, on this thread; returns their answers. */
    public MapScriptable[] triggerEventSync(Context context, String eventName, MapScriptable param) {
        List<MapScriptable> results = new ArrayList<>();
        for (EventHandler handler : handlers(eventName, true)) {
            ComponentBase component = getComponent(handler.componentId);
            if (component != null) {
                MapScriptable result = component.dispatchEvent(context, handler.method, param);
                if (result != null) {
                    results.add(result);
                }
            }
        }
        return results.toArray(new MapScriptable[0]);
    }

    private synchronized List<EventHandler> handlers(String eventName, boolean syncOnly) {
        List<EventHandler> result = new ArrayList<>();
        for (EventHandler handler : mHandlers) {
            if (handler.event.equals(eventName) && (handler.sync || !syncOnly)) {
                result.add(handler);
            }
        }
        return result;
    }

    private static final class EventHandler {
        final String event;
        final String componentId;
        final String method;
        boolean sync;

        EventHandler(String event, String componentId, String method, boolean sync) {
            this.event = event;
            this.componentId = componentId;
            this.method = method;
            this.sync = sync;
        }
    }

    /** The configuration from the settings: component.<id>.<key>, and the environment from "environment". */
    private static final class SettingsConfigManager implements IConfigManager {

        @Override
        public IConfigBean getServiceBean(final String componentId) {
            return new IConfigBean() {
                @Override
                public String getProperty(String key, String defaultValue) {
                    return Settings.get("component." + componentId + "." + key, defaultValue);
                }

                @Override
                public int getPropertyInt(String key, int defaultValue) {
                    try {
                        return Settings.getInt("component." + componentId + "." + key, defaultValue);
                    } catch (NumberFormatException e) {
                        return defaultValue;
                    }
                }
            };
        }

        @Override
        public ProtocolConstant.ENV_TYPE getEnvironment() {
            return ProtocolConstant.ENV_TYPE.valueOf(Settings.get("environment", "TEST").trim());
        }
    }
}
