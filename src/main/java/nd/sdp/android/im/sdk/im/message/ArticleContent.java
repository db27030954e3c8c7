package nd.sdp.android.im.sdk.im.message;

import java.util.ArrayList;

/**
 * 图文消息接口
 *
 */
public interface ArticleContent {

    /**
     * 获得图文消息
     */
    ArrayList<ArticleItem> getItems();

    /**
     * 获得要显示消息
     */
    String getDisplayText();
}
