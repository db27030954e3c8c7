/*
 * Tracks burn-after-reading mode for each contact as a flag in Remember preferences, keyed by the
 * current user id and the contact id. The switch action flips the stored flag and asks the
 * callback to reset the activity with the new state. The message factory is chosen once in the
 * constructor from the state at that moment.
 */
package com.nd.module_im.viewInterface.burn;

import android.support.annotation.NonNull;

import com.nd.module_im.IMGlobalVariable;
import com.nd.module_im.appFactoryComponent.IMComConfig;
import com.tumblr.remember.Remember;

import java.util.Locale;

import nd.sdp.android.im.sdk.im.message.BurnMessageFactory;
import nd.sdp.android.im.sdk.im.message.PlainMessageFactory;
import nd.sdp.android.im.sdk.im.message.MessageFactory;

import rx.functions.Action0;

public class DefaultBurnModeManager implements IBurnModeManager{

    @NonNull
    private String mContactId;
    private BurnCallback mChatUIInterface;
    private final MessageFactory mMessageFactory;

    public DefaultBurnModeManager(@NonNull String contactId, BurnCallback chatUIInterface){
        mContactId = contactId;
        mChatUIInterface = chatUIInterface;
        // Fixed at construction; a later switchBurn does not replace it.
        mMessageFactory = isBurn() ? new BurnMessageFactory() : new PlainMessageFactory();
    }

    @Override
    public boolean isBurn() {
        // Reads as off whenever the config does not support burn, whatever is stored; a missing
        // key also reads as off.
        return IMComConfig.isSupportMsgBurn() && Remember
                .getBoolean(getKeyFromUserId(mContactId),false);
    }

    @Override
    public Action0 switchBurn() {
        return new Action0() {
            @Override
            public void call() {
                if (isBurn()){
                    // Turning off removes the key instead of storing false, which isBurn reads the
                    // same way.
                    Remember.remove(getKeyFromUserId(mContactId));
                    mChatUIInterface.resetActivity(false);
                }else {
                    Remember.putBoolean(getKeyFromUserId(mContactId), true);
                    mChatUIInterface.resetActivity(true);
                }
            }
        };
    }

    @Override
    public MessageFactory getMessageFactory() {
        return mMessageFactory;
    }

    @NonNull
    private String getKeyFromUserId(String userId) {
        // For example, current uid 1001 and contact "abc" give "burn_1001_abc", so each logged-in
        // user keeps separate flags per contact.
        return String.format(Locale.CHINA,"burn_%d_%s", IMGlobalVariable.getCurrentUid(),userId);
    }

}
