/*
 * Callback contract that returns a thumbnail file built for a local file path and message id,
 * given an Android context.
 */
package nd.sdp.android.im.sdk.fileTransmit;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;

/**
 * Description
 * 创建缩略图回调接口
 */

public interface CreateThumbCallback {
    File createThumb(@NonNull Context context, @NonNull String filePath, @NonNull String messageId);
}
