// Stands in for the maker's content-service library (com.nd.smartcan.content.CsManager): the thumbnail sizes of images
// in the content service, and the service's address (setting content.url, the stub server's content endpoints).
package com.nd.smartcan.content;

import standin.Settings;

public final class CsManager {

    public enum CS_FILE_SIZE {
        SIZE_80(80), SIZE_160(160), SIZE_240(240), SIZE_320(320), SIZE_640(640);

        private final int size;

        CS_FILE_SIZE(int size) {
            this.size = size;
        }

        public int getSize() {
            return size;
        }
    }

    private CsManager() {
    }

    public static String getBaseUrl() {
        return Settings.get("content.url", Settings.serverUrl() + "/cs/v0.1");
    }
}
