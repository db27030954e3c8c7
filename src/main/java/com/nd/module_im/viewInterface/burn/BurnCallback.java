/*
 * Lets the chat activity restyle itself when burn mode changes.
 */
package com.nd.module_im.viewInterface.burn;

/**
 * Implemented by the chat host Activity: rebuilds its look when burn mode is switched on or off.
 */
public interface BurnCallback {
    void resetActivity(boolean isBurn);
}
