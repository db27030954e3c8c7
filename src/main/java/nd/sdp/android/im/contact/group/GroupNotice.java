package nd.sdp.android.im.contact.group;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The server's answer to posting or changing a group notice; no caller reads its fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupNotice {
}
