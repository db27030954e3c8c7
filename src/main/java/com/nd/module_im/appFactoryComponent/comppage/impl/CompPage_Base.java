package com.nd.module_im.appFactoryComponent.comppage.impl;

import android.content.Context;

import com.nd.smartcan.appfactory.vm.PageUri;

/**
 * A page of the IM component that other components open by cmp://&lt;IM component id&gt;/&lt;page name&gt;.
 */
public abstract class CompPage_Base {
    public abstract String getPageName();

    public abstract void goPage(Context context, PageUri pageUri);
}
