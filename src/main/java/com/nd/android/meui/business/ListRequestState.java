/*
 * Two plain constants; ordinal order follows declaration, NORMAL first.
 */
package com.nd.android.meui.business;

/**
 * What the page's list is doing: resting, or reloading after a pull down.
 */
public enum ListRequestState {
    NORMAL, PULL_DOWN_REFRESH
}
