/*
 * Lets a page report whether it is showing and receive a notice together with its message.
 */
package com.nd.ele.android.view.base.notice;

/**
 * A page that shows notices itself while it is shown.
 */
public interface INoticePage {

    boolean isPageShow();

    void onShowProjectNotice(EleNotice.INotice iNotice, String msg);
}
