/*
 * Returns the shared SQLite-backed UploadDentryDbOperator singleton typed as IUploadDbOperator, so
 * callers depend only on the interface.
 */
package com.nd.module_im.chatfilelist.interfaces.impl;

import com.nd.module_im.chatfilelist.db.UploadDentryDbOperator;
import com.nd.module_im.chatfilelist.interfaces.IUploadDbOperator;

/**
 * Gives the store of uploads that Upload uses.
 */
public final class UploadDbOperatorProvider {
    private UploadDbOperatorProvider() {
    }

    public static IUploadDbOperator getInstance() {
        return UploadDentryDbOperator.getInstance();
    }
}
