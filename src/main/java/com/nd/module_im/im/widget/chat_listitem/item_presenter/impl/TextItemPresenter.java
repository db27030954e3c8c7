/*
 * Shows the text of a message and hands a span of the same text to the view for link colouring.
 * setData takes the text directly from text messages, or from MessageUtils' display text for any
 * other type. It cancels the previous subscription first, so results from an earlier message never
 * reach the view. close cancels any load still running.
 */
package com.nd.module_im.im.widget.chat_listitem.item_presenter.impl;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.text.SpannableString;

import com.nd.module_im.im.util.MessageUtils;
import com.nd.module_im.im.widget.chat_listitem.item_presenter.itemStragedy.ITextStragedy;
import com.nd.module_im.im.widget.chat_listitem.item_presenter.itemStragedy.TextReceiveStragedy;
import com.nd.module_im.im.widget.chat_listitem.item_presenter.itemStragedy.TextSendStragedy;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.ITextMessage;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

/**
 * 文本消息显示点击等交互逻辑控制器
 */
public class TextItemPresenter {
    private View mView;
    /**
     * Chosen from isMsgSender in the constructor; it supplies the link colour resource passed to
     * the view.
     */
    private final ITextStragedy mTextStragedy;

    public interface View{
        void setMessageText(String msgText);
        void setTextSpan(SpannableString span,@ColorRes int linkColor);
    }

    public TextItemPresenter(View view,boolean isMsgSender){
        mView = view;
        if (isMsgSender){
            mTextStragedy = new TextSendStragedy();
        }else{
            mTextStragedy = new TextReceiveStragedy();
        }
    }

    /**
     * Set to null on completion or error, so close and the next setData only unsubscribe while a
     * load may still be running.
     */
    private Subscription mSetTextSub;

    /**
     * set数据
     *  @param context 上下文环境
     * @param msg     消息实体
     */
    public void setData(final Context context, ISDPMessage msg) {
        if (mSetTextSub != null) {
            mSetTextSub.unsubscribe();
        }

        Observable<String> replaceObservable;
        // Text messages use their own text, emitted at once. Other types use MessageUtils, whose
        // observable decides the threading.
        if (msg instanceof ITextMessage){
            replaceObservable = Observable.just(((ITextMessage) msg).getText());
        }else{
            replaceObservable = MessageUtils.getDisplayContentObservableByType(context, msg);
        }
        // onNext runs on whatever thread the source emits on; nothing here switches to the main
        // thread.
        mSetTextSub = replaceObservable.subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
                mSetTextSub = null;
            }

            @Override
            public void onError(Throwable e) {
                mSetTextSub = null;
            }

            @Override
            public void onNext(String s) {
                showText(s);
            }

            public void showText(String s){
                //setText时把所有\r替换为\n
                s = s.replace('\r', '\n');
                mView.setMessageText(s);
                SpannableString spannableString = new SpannableString(s);
                // The span is built from the same string as the plain text, so link ranges found
                // in it match what is on screen.
                mView.setTextSpan(spannableString,mTextStragedy.getLinkColor(context));
            }
        });
    }

    /**
     * 重发文本消息
     *
     * @param msg 文本消息实体
     */
    public void doReSend(ISDPMessage msg) {
        // Nothing happens when the conversation is not found. Otherwise the message is checked for
        // read state and then deleted from the conversation.
        Conversation conversation = _IMManager.instance.getConversation(msg.getConversationId());
        if (conversation != null) {
            conversation.isMessageRead(msg);
            conversation.deleteMessage(msg);
        }
    }

    /**
     * Safe to call repeatedly or before setData, because the field is checked for null first.
     */
    public void close(){
        if (mSetTextSub != null){
            mSetTextSub.unsubscribe();
        }
    }
}
