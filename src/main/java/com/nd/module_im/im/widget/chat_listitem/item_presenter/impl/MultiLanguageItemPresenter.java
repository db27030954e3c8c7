/*
 * Shows message content and titles in the display language by passing the message's language
 * headers to LanguageManager. replaceRawMessage and replaceTitle follow the same path: cancel
 * their own earlier subscription, build the stream with getReplaceObservable, keep only the text,
 * bind it to the target view's lifecycle, and hand the result to that view. Content and titles
 * have separate subscriptions, so one never cancels the other. A null message skips
 * LanguageManager and returns the base text unchanged.
 */
package com.nd.module_im.im.widget.chat_listitem.item_presenter.impl;

import android.support.v4.util.Pair;

import com.nd.module_im.common.utils.RxUtils;

import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.messageHeader.MessageHeader_LanguageResource;
import nd.sdp.android.im.sdk.im.message.messageHeader.MessageHeader_LanguageTemplate;
import nd.sdp.android.im.sdk.im.message.messageHeader.MessageHeader_SupportLanguage;
import nd.sdp.android.im.sdk.multiLanguage.LanguageManager;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 多语言显示逻辑控制类
 */
public class MultiLanguageItemPresenter {

    /**
     * Null when the one-argument constructor is used; the null check in replaceTitle's callback
     * then drops any title result.
     */
    private ITitleView mTitleView;
    /**
     * Subscription of the content lookup in flight, so the next replaceRawMessage can cancel it
     * before starting a new one.
     */
    private Subscription mSubscribe;
    private Subscription mTitleSubscribe;
    private View mView;

    public MultiLanguageItemPresenter(View view) {
        this(null, view);
    }

    public MultiLanguageItemPresenter(ITitleView titleView, View view) {
        mTitleView = titleView;
        mView = view;
    }

    /**
     * 展示消息数据
     */
    public void replaceRawMessage(ISDPMessage sdpMessage, CharSequence baseContent) {
        // Cancelling first means a late result for an earlier message cannot arrive after this
        // call and overwrite the newer content.
        if (mSubscribe != null && !mSubscribe.isUnsubscribed()) {
            mSubscribe.unsubscribe();
        }
        mSubscribe = getReplaceObservable(sdpMessage, baseContent)
                .map(new Func1<Pair<Boolean, CharSequence>, CharSequence>() {
                    @Override
                    public CharSequence call(Pair<Boolean, CharSequence> pair) {
                        return pair.second;
                    }
                })
                .compose(RxUtils.<CharSequence>getLifeCycleComposer(mView))
                .subscribe(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence result) {
                        // mView is only assigned in the constructor; this guard covers a null view
                        // passed there.
                        if (mView != null) {
                            mView.setRealContent(result);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only printed, so the view keeps whatever content it showed
                        // before.
                        throwable.printStackTrace();
                    }
                });

    }

    /**
     * The subscription is kept here, so a later call cancels a title lookup that is still running.
     */
    public void replaceTitle(ISDPMessage sdpMessage, String baseTitle) {
        if (mTitleSubscribe != null && !mTitleSubscribe.isUnsubscribed()) {
            mTitleSubscribe.unsubscribe();
        }
        mTitleSubscribe = getReplaceObservable(sdpMessage, baseTitle)
                .map(new Func1<Pair<Boolean, CharSequence>, CharSequence>() {
                    @Override
                    public CharSequence call(Pair<Boolean, CharSequence> pair) {
                        return pair.second;
                    }
                })
                .compose(RxUtils.<CharSequence>getLifeCycleComposer(mTitleView))
                .subscribe(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence result) {
                        if (mTitleView != null) {
                            mTitleView.setRealTitle(result);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 替换消息
     */
    public static Observable<Pair<Boolean, CharSequence>> getReplaceObservable(
            ISDPMessage sdpMessage, CharSequence baseContent) {
        Observable<Pair<Boolean, CharSequence>> replaceObservable;
        // With no message, the pair is (true, baseContent). The immediate schedulers keep the work
        // on the calling thread, so subscribers receive it during subscribe.
        if (sdpMessage == null) {
            replaceObservable = Observable.just(Pair.create(true, baseContent))
                    .subscribeOn(Schedulers.immediate())
                    .observeOn(Schedulers.immediate());
        } else {
            // The support-language, resource and template headers are read from the message and
            // all passed to LanguageManager, which decides the resulting text and the threading.
            MessageHeader_SupportLanguage msgSupportLanguage =
                    sdpMessage.getHeader(MessageHeader_SupportLanguage.class);
            MessageHeader_LanguageResource msgLanguageResource =
                    sdpMessage.getHeader(MessageHeader_LanguageResource.class);
            MessageHeader_LanguageTemplate msglanguageTemplate =
                    sdpMessage.getHeader(MessageHeader_LanguageTemplate.class);
            replaceObservable = LanguageManager.getInstance()
                    .formatMessage(msglanguageTemplate,
                            baseContent,
                            msgSupportLanguage,
                            msgLanguageResource);
        }
        return replaceObservable;
    }

    /**
     * Target for replaceTitle; receives the text from the second half of the pair.
     */
    public interface ITitleView {
        void setRealTitle(CharSequence title);
    }

    /**
     * Target for replaceRawMessage; receives the text from the second half of the pair.
     */
    public interface View {
        void setRealContent(CharSequence content);
    }
}
