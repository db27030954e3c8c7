/*
 * Contract for reading and toggling burn mode and for getting the matching message factory.
 */
package com.nd.module_im.viewInterface.burn;

import nd.sdp.android.im.sdk.im.message.MessageFactory;

import rx.functions.Action0;

public interface IBurnModeManager {

    boolean isBurn();

    Action0 switchBurn();

    MessageFactory getMessageFactory();

}
