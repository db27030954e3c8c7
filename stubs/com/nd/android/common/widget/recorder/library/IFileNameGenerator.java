// Stands in for the maker's audio recorder library's IFileNameGenerator: where the next recording is written.
package com.nd.android.common.widget.recorder.library;

public interface IFileNameGenerator {
    String generate();
}
