/*
 * Maps one blacklisted user to a row of the black_list table, keyed by the user id held in the
 * _fid column.
 */
package nd.sdp.android.im.contact.friend.model;

import nd.sdp.android.im.core.orm.frame.annotation.Id;
import nd.sdp.android.im.core.orm.frame.annotation.NoAutoIncrement;
import nd.sdp.android.im.core.orm.frame.annotation.Table;

/**
 * A unique index on _fid is created after the table, so each id can appear in only one row.
 */
@Table(name="black_list",execAfterTableCreated="CREATE UNIQUE INDEX IF NOT EXISTS black_list_idx ON black_list(_fid ASC)")
public class BlackListEntry {
	/**
	 * The caller supplies the id; it is never generated, because auto-increment is turned off.
	 */
	@Id(column = "_fid")
	@NoAutoIncrement
	private String fid;

	public String getFid() {
		return fid;
	}

	public void setFid(String fId) {
		this.fid = fId;
	}

}
