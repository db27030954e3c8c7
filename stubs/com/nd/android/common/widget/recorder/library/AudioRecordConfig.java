// Stands in for the maker's audio recorder library's AudioRecordConfig: limits, file names and the callback of a
// press-to-talk recording.
package com.nd.android.common.widget.recorder.library;

public class AudioRecordConfig {
    int maxRecordTime;
    int minRecordTime;
    int volumeChangeDuration;
    IFileNameGenerator generator;
    DefaultAudioRecordCallback callback;

    public static class Builder {
        private final AudioRecordConfig c = new AudioRecordConfig();

        public Builder setMaxRecordTime(int ms) {
            c.maxRecordTime = ms;
            return this;
        }

        public Builder setMinRecordTime(int ms) {
            c.minRecordTime = ms;
            return this;
        }

        public Builder setRecrodPathGenerator(IFileNameGenerator generator) {
            c.generator = generator;
            return this;
        }

        public Builder setVolumeChangeDuration(int ms) {
            c.volumeChangeDuration = ms;
            return this;
        }

        public Builder setCallback(DefaultAudioRecordCallback callback) {
            c.callback = callback;
            return this;
        }

        public AudioRecordConfig build() {
            return c;
        }
    }
}
