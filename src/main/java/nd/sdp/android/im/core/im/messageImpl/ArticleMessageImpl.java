/*
 * Article message: tagged with the ARTICLE content type, it holds a list of article items kept out
 * of the database (transient), and it defers equality and hashing to the base message after an
 * exact-type check.
 */
package nd.sdp.android.im.core.im.messageImpl;

import java.util.ArrayList;

import nd.sdp.android.im.core.orm.frame.annotation.Transient;
import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.message.ArticleItem;
import nd.sdp.android.im.sdk.im.message.ArticleContent;

public class ArticleMessageImpl extends SDPMessageImpl implements ArticleContent {

    @Transient
    private ArrayList<ArticleItem> mArticleItems = new ArrayList<>();

    public ArticleMessageImpl()
    {
        this.contentType = ContentType.ARTICLE.getStringValue();
    }

    @Override
    public ArrayList<ArticleItem> getItems() {
        return mArticleItems;
    }

    public void setItems(ArrayList<ArticleItem> pItems) {
        mArticleItems = pItems;
    }

    @Override
    public String getDisplayText() {
        // An empty list falls back to the raw message text; otherwise only the first article's
        // title is shown, so items [A, B] display A's title.
        return mArticleItems.isEmpty()? rawMessage:mArticleItems.get(0).title;
    }

    @Override
    public boolean equals(Object o) {
        if (o==null)
        {
            return  false;
        }
        if (!(o instanceof ArticleMessageImpl))
        {
            return false;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
