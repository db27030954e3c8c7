/*
 * Callback run with the clicked row's view, the chosen result and the extras bundle, which is null
 * when the host passed none.
 */
package com.nd.module_im.search_v2.action;

import android.os.Bundle;
import android.view.View;

import com.nd.module_im.search_v2.pojo.SearchResult;

/**
 * What choosing a search result does; created by reflection from its class, so implementations
 * have a public no-argument constructor. The bundle is the extras of the picker.
 */
public interface OnSearchResultClick<T extends SearchResult> {
    void onClick(View view, T result, Bundle bundle);
}
