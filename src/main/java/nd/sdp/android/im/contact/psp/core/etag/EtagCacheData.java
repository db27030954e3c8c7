/*
 * The ORM maps each field to the column named in its annotation of table etag_cache_data, one row
 * per url, with plain accessors for the ETag, the response body and the expiry.
 */
package nd.sdp.android.im.contact.psp.core.etag;

import nd.sdp.android.im.core.orm.frame.annotation.Column;
import nd.sdp.android.im.core.orm.frame.annotation.Id;
import nd.sdp.android.im.core.orm.frame.annotation.NoAutoIncrement;
import nd.sdp.android.im.core.orm.frame.annotation.Table;

/**
 * The last response of a GET, kept under its url with the ETag it came with. An expiredDate of
 * zero or less never expires.
 */
@Table(name = "etag_cache_data")
public class EtagCacheData {
    /**
     * The caller supplies the key instead of the table generating it, so saving the same url again
     * addresses the same row.
     */
    @Id(column = "url")
    @NoAutoIncrement
    private String url;

    @Column(column = "etag")
    private String eTag;

    @Column(column = "response")
    private String response;

    /**
     * A new object holds 0 here, which counts as never expiring.
     */
    @Column(column = "expired_date")
    private long expiredDate;

    public void setUrl(String url) {
        this.url = url;
    }

    public String geteTag() {
        return eTag;
    }

    public void seteTag(String eTag) {
        this.eTag = eTag;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public long getExpiredDate() {
        return expiredDate;
    }
}
