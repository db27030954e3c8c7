/*
 * Bottom-menu entry that, when tapped, asks the contact cache for a display name for the
 * conversation's id and passes the id and that name to IMComponent.notifyPlaceErpOrder. The
 * conversation is fixed at construction, and the label and icon come from resources. Because the
 * lookup is asynchronous, the notification is sent from onNext rather than inside onClick, so
 * onClick returns before anything is posted.
 */
package com.nd.module_im.viewInterface.chat.bottomMenu;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.nd.android.sdp.im_plugin_sdk.IBottomFunction;
import com.nd.module_im.R;
import com.nd.module_im.appFactoryComponent.IMComponent;
import com.nd.module_im.contactCache.ContactCacheManager;
import com.nd.module_im.contactCache.ContactCacheType;

import nd.sdp.android.im.sdk.im.conversation.Conversation;

import rx.Subscriber;

public class BottomFunction_Assignment implements IBottomFunction {

    /**
     * Non-null because onClick reads its id, which serves both as the user-cache key and as the
     * fallback name.
     */
    @NonNull
    private Conversation mConversation;

    public BottomFunction_Assignment(@NonNull Conversation conversation) {
        this.mConversation = conversation;
    }

    @Override
    public String getLabel(Context ctx) {
        return ctx.getString(R.string.im_chat_attach_assignment);
    }

    @Override
    public int getAppResId() {
        return R.drawable.chat_bottom_icon_erp;
    }

    @Override
    public void onClick(final Context context) {
       ContactCacheManager.getInstance()
           .getDisplayNameExceptKey(ContactCacheType.USER, mConversation.getConversationId())
           .subscribe(new Subscriber<CharSequence>() {
               @Override
               public void onCompleted() {

               }

               @Override
               public void onError(Throwable e) {

               }

               @Override
               public void onNext(CharSequence charSequence) {
                   handleName(charSequence);
               }

               public void handleName(CharSequence charSequence){
                   // If the cache gives a null or empty name, the raw id is used instead, so an id
                   // u1 with no cached name is sent as name u1. The last argument is always an
                   // empty string.
                   String name = mConversation.getConversationId();
                   if (!TextUtils.isEmpty(charSequence)) {
                       name = charSequence.toString();
                   }

                   IMComponent.notifyPlaceErpOrder(context,mConversation.getConversationId(),name,"");
               }
           });

    }
}
