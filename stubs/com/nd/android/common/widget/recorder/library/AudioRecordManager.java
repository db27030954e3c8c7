// Stands in for the maker's audio recorder library's AudioRecordManager: the press-to-talk touch listener records
// with MediaRecorder from the press to the release, into the generator's file (made at the press); released outside
// the button cancels, shorter than the minimum fails, longer than the maximum ends as too long.
package com.nd.android.common.widget.recorder.library;

import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.nd.android.common.widget.recorder.library.player.AudioRecordPlayer;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeoutException;

public final class AudioRecordManager {

    private AudioRecordManager() {
    }

    public static void stopPlayer() {
        AudioRecordPlayer.stop();
    }

    public static View.OnTouchListener getTouchListener(final AudioRecordConfig config) {
        return new View.OnTouchListener() {
            private MediaRecorder mRecorder;
            private String mPath;
            private long mStart;
            private boolean mOutside;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPath = config.generator.generate();
                        new File(mPath).getParentFile().mkdirs();
                        mOutside = false;
                        mStart = SystemClock.uptimeMillis();
                        config.callback.startRecord();
                        try (RandomAccessFile out = new RandomAccessFile(mPath, "rw")) {
                            mRecorder = new MediaRecorder();
                            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                            mRecorder.setOutputFile(out.getFD());
                            mRecorder.prepare();
                            mRecorder.start();
                        } catch (Exception e) {
                            release();
                            config.callback.recordError(e);
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        boolean outside = event.getY() < 0;
                        if (outside != mOutside) {
                            mOutside = outside;
                            if (outside) {
                                config.callback.tryToCancelRecord();
                            } else {
                                config.callback.normalRecord();
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (mRecorder == null) {
                            return true;
                        }
                        release();
                        long length = SystemClock.uptimeMillis() - mStart;
                        if (mOutside || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            new File(mPath).delete();
                            config.callback.recordError(new InterruptedException("cancelled"));
                        } else if (length < config.minRecordTime) {
                            new File(mPath).delete();
                            config.callback.recordError(new IllegalStateException("too short"));
                        } else if (config.maxRecordTime > 0 && length > config.maxRecordTime) {
                            config.callback.recordTooLong(mPath, new TimeoutException());
                        } else {
                            config.callback.recordSuccess(mPath);
                        }
                        return true;
                    default:
                        return false;
                }
            }

            private void release() {
                if (mRecorder != null) {
                    try {
                        mRecorder.stop();
                    } catch (RuntimeException ignored) {
                        // nothing was recorded
                    }
                    mRecorder.release();
                    mRecorder = null;
                }
            }
        };
    }
}
