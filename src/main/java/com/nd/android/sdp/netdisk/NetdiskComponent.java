/*
 * Connects the net-disk module to the host app framework. afterInit resolves the server from the
 * service configuration, falling back to the environment. It then seeds the SDK context and
 * preferences and registers the save-to-disk event. goPage and goPageForResult both resolve pages
 * through getPage, so a name it does not recognise opens nothing. Login passes the current user id
 * to the SDK. Logout and destroy both clear the tracked activities, the SDK session and the stored
 * preferences.
 */
package com.nd.android.sdp.netdisk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.nd.android.sdp.netdisk.sdk.NetDiskConfig;
import com.nd.android.sdp.netdisk.sdk.NetDiskSdk;
import com.nd.android.sdp.netdisk.sdk.NetDiskSdkGlobalParam;
import com.nd.android.sdp.netdisk.ui.activity.ChooseNetDiskFileActivity;
import com.nd.android.sdp.netdisk.ui.activity.DirectoryListActivity;
import com.nd.android.sdp.netdisk.ui.activity.FileListActivity;
import com.nd.android.sdp.netdisk.ui.pref.NetdiskPreference;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.Config.Bean.IConfigBean;
import com.nd.smartcan.appfactory.Config.IConfigManager;
import com.nd.smartcan.appfactory.component.ComponentBase;
import com.nd.smartcan.appfactory.component.ICallBackListener;
import com.nd.smartcan.appfactory.keying.ProtocolConstant;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.appfactory.vm.PageUri;
import com.nd.smartcan.appfactory.vm.PageWrapper;

import java.util.Map;
import java.util.Set;

import utils.ActivityLifecycleHelper;

/**
 * 网盘组件
 */
public class NetdiskComponent extends ComponentBase {

    public static final String PAGE_DIRECTORY_LIST = "netdisk_page_directory_list";
    public static final String PAGE_FILE_LIST = "netdisk_main";
    /**
     * Handler name sent with the save event to registerEvent; it spells the name of
     * saveFileToNetdisk below.
     */
    private static final String DISPOSE_JUPMT_TO_SAVEFILE = "saveFileToNetdisk";

    private static final String TAG = NetdiskComponent.class.getCanonicalName();
    private static final String EVENT_SAVE_TO_NETDISK = "event_save_to_netdisk";

    public NetdiskComponent() {
    }

    @Override
    public void onInit() {

    }
    @Override
    public void afterInit() {
        super.afterInit();
        setHostUrl();
        NetDiskSdkGlobalParam.setContext(getContext());
        NetdiskPreference.init(getContext());
        AppFactory.instance().registerEvent(getContext(), EVENT_SAVE_TO_NETDISK, getId(), DISPOSE_JUPMT_TO_SAVEFILE, true);
    }

    @Override
    public void onDestroy() {
        // Destroy reuses the logout cleanup, so no session state or cached preferences outlive the
        // component.
        onLogout();
    }

    @Override
    public void goPage(Context pContext, PageUri pPageUri) {
        // A null context or uri is ignored silently, because goPage has no return value to report
        // it.
        if (pPageUri == null || pContext == null) {
            return;
        }
        String pageName = pPageUri.getPageName();
        Log.i(TAG, "goPage, pageName: " + pageName);

        PageWrapper pw = getPage(pContext, pPageUri);
        if (pw == null) {
            return;
        }
        // The wrapper's class name picks the target, so only the two pages that getPage knows can
        // open here. The file list is started without forwarding any uri parameters.
        if (pw.getClassName().equals(FileListActivity.class.getCanonicalName())) {
            if (pPageUri.getParam() != null) {
                FileListActivity.start(pContext);
            } else {
                FileListActivity.start(pContext);
            }
        } else if (pw.getClassName().equals(DirectoryListActivity.class.getCanonicalName())) {
            // The directory page gets each uri parameter copied into the intent as a string extra
            // under the same key.
            Intent intent = new Intent();
            intent.setClassName(pContext, pw.getClassName());
            Map<String, String> param = pPageUri.getParam();
            if (param != null) {
                Set<String> strings = param.keySet();
                for (String name : strings) {
                    intent.putExtra(name, param.get(name));
                }
            }
            pContext.startActivity(intent);
        }
    }

    @Override
    public PageWrapper getPage(Context pContext, PageUri pPageUri) {
        if (pPageUri == null) {
            return null;
        }
        String pageName = pPageUri.getPageName();
        Log.i(TAG, "getPage, pageName: " + pageName);

        // Page names are compared ignoring case. Example: "NETDISK_MAIN" matches PAGE_FILE_LIST
        // and yields a wrapper for FileListActivity. Any other name leaves clazz null, and the
        // method returns null.
        Class clazz = null;
        if (PAGE_FILE_LIST.equalsIgnoreCase(pageName)) {
            clazz = FileListActivity.class;
        } else if (PAGE_DIRECTORY_LIST.equalsIgnoreCase(pageName)) {
            clazz = DirectoryListActivity.class;
        }

        if (clazz != null) {
            return new PageWrapper(clazz.getCanonicalName());
        }

        return null;
    }

    @Override
    public void goPageForResult(PageUri pPageUri, ICallBackListener pICallBackListener) {
        // pPageUri and pICallBackListener must be non-null, since both are dereferenced before any
        // check.
        Log.i(TAG, "goPageForResult, pageUri: " + pPageUri.getPageUrl());

        Activity activity = pICallBackListener.getActivityContext();

        PageWrapper pw = getPage(activity, pPageUri);
        // Only the file-list page supports a result, and it opens the file chooser with the
        // listener's request code. A directory-list uri opens nothing here.
        if (pw != null && pw.getClassName().equals(FileListActivity.class.getCanonicalName())) {
            ChooseNetDiskFileActivity.start(activity, pICallBackListener.getRequestCode());
        }
    }

    @Override
    protected MapScriptable receiveEvent(Context context, String methodName, MapScriptable param) {

        return super.receiveEvent(context, methodName, param);
    }

    @Override
    public void logOutEvent(MapScriptable param) {
        super.logOutEvent(param);
        onLogout();
    }

    @Override
    public void loginInEvent(MapScriptable param) {
        super.loginInEvent(param);
        // A current user must exist, because the whole chain is dereferenced without checks. The
        // numeric uid reaches the SDK as a decimal string.
        long mid = UCManager.getInstance().getCurrentUser().getUser().getUid();
        NetDiskSdk.instance.onLogin(String.valueOf(mid), AppFactory.instance().getApplicationContext());
    }

    /**
     * 设置host地址
     */
    private void setHostUrl() {
        // Starts from the component's own environment. If a config manager exists, its environment
        // replaces that one, and its service bean, when present, is handed to NetDiskConfig.
        ProtocolConstant.ENV_TYPE env = getEnvironment();
        IConfigManager configManager = AppFactory.instance().getConfigManager();
        if (configManager != null) {
            IConfigBean serviceBean = configManager.getServiceBean(getId());
            if (serviceBean != null) {
                NetDiskConfig.INSTANCE.setConfigBean(serviceBean);
            }
            env = configManager.getEnvironment();
            Log.i(TAG, "Environment in assets is: " + env.name());
        }
        // The environment decides the server only when NetDiskConfig still has none after the step
        // above.
        if (TextUtils.isEmpty(NetDiskConfig.INSTANCE.getServer())) {
            NetDiskConfig.INSTANCE.setServer(env);
            Log.i(TAG, "Getting assets environment failed. Current evironment is: " + env.name());
        }
    }

    private void onLogout() {
        Log.d(TAG, "onLogout");
        ActivityLifecycleHelper.clear();
        NetDiskSdk.instance.onLogout();
        NetdiskPreference.clear();
    }

    public MapScriptable saveFileToNetdisk(Context context, MapScriptable par){
        // Reads the md5 and filename entries as strings and opens the quick-upload screen. It
        // always returns null, so the event caller gets no result back.
        DirectoryListActivity.startQuickUpload(context,(String)par.get("md5"),(String) par.get("filename"));
        return null;
    }

}
