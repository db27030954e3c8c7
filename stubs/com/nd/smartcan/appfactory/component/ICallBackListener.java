// Stand-in for the app-factory host's ICallBackListener: who receives the result of a page opened with
// AppFactory.goPageForResult (the Activity and its request code).
package com.nd.smartcan.appfactory.component;

import android.app.Activity;

public interface ICallBackListener {

    Activity getActivityContext();

    int getRequestCode();
}
