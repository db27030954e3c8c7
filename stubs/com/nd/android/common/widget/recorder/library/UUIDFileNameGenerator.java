// Stands in for the maker's audio recorder library's UUIDFileNameGenerator: a new random file in the given folder.
package com.nd.android.common.widget.recorder.library;

import java.io.File;
import java.util.UUID;

public class UUIDFileNameGenerator implements IFileNameGenerator {
    private final String mParent;

    public UUIDFileNameGenerator(String parent) {
        mParent = parent;
    }

    @Override
    public String generate() {
        return new File(mParent, UUID.randomUUID() + ".amr").getAbsolutePath();
    }
}
