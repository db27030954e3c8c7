// Stands in for the maker's virtual-organization library (com.nd.android.smartcan.vorg.VORGManager): the name of the
// virtual organization the user is in, from the setting vorg.name (empty: none).
package com.nd.android.smartcan.vorg;

import standin.Settings;

public final class VORGManager {
    private static final VORGManager INSTANCE = new VORGManager();

    private VORGManager() {
    }

    public static VORGManager getInstance() {
        return INSTANCE;
    }

    public String getVORGName() {
        return Settings.get("vorg.name", "");
    }
}
