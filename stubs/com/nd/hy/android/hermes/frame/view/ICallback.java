// Stands in for the hy hermes frame's ICallback: what a page delegate calls back (the page's creation work).
package com.nd.hy.android.hermes.frame.view;

public interface ICallback<T> {

    void callback(T t);
}
