// Stands in for the maker's emotion library's IEmotionEventV2: the smiley keyboard's "send this GIF smiley" call.
package com.nd.android.sdp.im.common.emotion.library;

public interface IEmotionEventV2 {
    void onEmotionSend(String encode, int width, int height, long size);
}
