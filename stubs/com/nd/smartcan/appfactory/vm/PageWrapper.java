// Stand-in for the app-factory host's PageWrapper: the Activity class that a component's getPage names for a page.
package com.nd.smartcan.appfactory.vm;

public class PageWrapper {

    private final String mClassName;

    public PageWrapper(String className) {
        mClassName = className;
    }

    public String getClassName() {
        return mClassName;
    }
}
