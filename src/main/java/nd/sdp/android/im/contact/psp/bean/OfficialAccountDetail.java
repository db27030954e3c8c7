/*
 * Represents one official account both as a JSON-mapped bean and as a row of the
 * official_account_detail table, keyed by the account id. Most fields are plain data copied in by
 * Jackson or the ORM. The menu is the exception: it is cached as JSON text in menu_obj, and when
 * that cache is empty it is fetched through an account service on first use. Equality and hashing
 * use only the id, so two copies of one account with different field values still match in sets
 * and maps.
 */
package nd.sdp.android.im.contact.psp.bean;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.smartcan.core.restful.ResourceException;

import java.io.Serializable;
import java.util.List;

import nd.sdp.android.im.contact.psp.core.OfficialAccountOperatorFactory;
import nd.sdp.android.im.contact.psp.core.OfficialAccountService;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.orm.frame.annotation.Column;
import nd.sdp.android.im.core.orm.frame.annotation.Id;
import nd.sdp.android.im.core.orm.frame.annotation.NoAutoIncrement;
import nd.sdp.android.im.core.orm.frame.annotation.NotNull;
import nd.sdp.android.im.core.orm.frame.annotation.Table;
import nd.sdp.android.im.core.orm.frame.annotation.Transient;

/**
 * The index on the id column is created right after the table itself, as a separate statement run
 * once at creation.
 */
@Table(name = "official_account_detail", execAfterTableCreated = "CREATE INDEX official_account_idx on official_account_detail " + "(" + OfficialAccountDetail.COLUMN_PSP_ID+ " ASC);")
public class OfficialAccountDetail  implements Serializable {
	/**
	 * These are the two values expected in is_auth.
	 */
	public static final int UNAUTHED = 0;
	public static final int AUTHED = 1;
	/**
	 * These are the values compared against status.
	 */
	public static final String STATUS_VERIFIED = "VERIFIED";
	public static final String STATUS_FORBIDDEN = "FORBIDDEN";
	public static final String STATUS_CANCELLED = "CANCELLED";
	/**
	 * These are the values compared against type; getFollowInfo skips the ENT type.
	 */
	public static final String TYPE_ENT = "ENT";
	public static final String TYPE_SUB = "SUB";
	public static final String COLUMN_PSP_ID = "_psp_id";
	public static final String COLUMN_PSP_URI = "_uri";
	public static final String COLUMN_PSP_NAME = "_psp_name";
	public static final String COLUMN_PSP_TYPE = "_type";
	public static final String COLUMN_PSP_CONVID = "_conv_id";
	public static final String COLUMN_IS_VISIBLE = "_is_visible";
	public static final String COLUMN_PSP_NOTICE = "_notice";
	public static final String COLUMN_PSP_SPELL = "_spell";
	public static final String COLUMN_PSP_SPELL_IDX = "_spell_idx";
	
	public enum IS_FOLLOWED{
		FOLLOWED, // 已关注
		UN_FOLLOWED, // 未关注
		UN_INIT // 未初始化
	}
	
	/**
	 * The id comes from the server's oa_id and is stored as given, with no auto-increment, so it
	 * must be set before saving. A value of 0 means it was never set.
	 */
	@JsonProperty("oa_id")
	@Id(column = COLUMN_PSP_ID)
	@NoAutoIncrement
	@NotNull
	private long psp_id = 0;
	
	@JsonProperty("uri")
	@Column(column = COLUMN_PSP_URI)
	private long uri;

	@JsonProperty("oa_name")
	@Column(column = COLUMN_PSP_NAME)
	private String psp_name = "";
	
	@JsonProperty("type")
	@Column(column = COLUMN_PSP_TYPE)
	private String type; // SUB公众号; ENT企业
	
	@JsonProperty("is_auth")
	@Column(column = "_is_auth")
	private int is_auth = 0; // 是否认证，0未认证，1已认证
	
	@JsonProperty("auth_tips")
	@Column(column = "_auth_tips")
	private String auth_tips;
	
	@JsonProperty("description")
	@Column(column = "_description")
	private String description = "";
	
	@JsonProperty("reg_type")
	@Column(column = "_reg_type")
	private String reg_type = "";
	
	@JsonProperty("app_id")
	@Column(column = "_app_id")
	private String app_id = "";
	
	@JsonProperty("conv_id")
	@Column(column = COLUMN_PSP_CONVID)
	private String conv_id = "";
	
	@JsonProperty("status")
	@Column(column = "_status")
	private String status = ""; // 公众账号的状态
	
	@JsonProperty("spell")
	@Column(column = COLUMN_PSP_SPELL)
    private String spell;
    @JsonProperty("spell_index")
    @Column(column = COLUMN_PSP_SPELL_IDX)
    private String spell_idx;
    @JsonProperty("is_visible")
    @Column(column = COLUMN_IS_VISIBLE)
    private int is_visible;
    
    @JsonProperty("notice")
    @Column(column = COLUMN_PSP_NOTICE)
    private String notice = "";
    /**
     * This is marked transient, so it is never written to the database and must be filled in again
     * after each load.
     */
    @Transient
    private String nameFullSequencer;
    
    /**
     * This holds the menu response serialized as JSON. It is stored in the database but left out
     * of JSON mapping, so server data never overwrites it.
     */
    @JsonIgnore
    @Column(column = "menu_obj")
    private String menu_obj;
    
    /**
     * This is neither stored nor mapped, so every freshly loaded or parsed instance starts as
     * UN_INIT until a caller sets it.
     */
    @JsonIgnore
    @Transient
    private IS_FOLLOWED isFollowed = IS_FOLLOWED.UN_INIT;

	public IS_FOLLOWED getIsFollowed() {
		return isFollowed;
	}

	public void setIsFollowed(IS_FOLLOWED isFollowed) {
		this.isFollowed = isFollowed;
	}

	public String getNameFullSequencer(){
        return nameFullSequencer;
    }
    
    public void setNameFullSequencer(String nameFullSequencer){
        this.nameFullSequencer = nameFullSequencer;
    }

	public String getMenu_obj() {
		return menu_obj;
	}

	public void setMenu_obj(String menu_obj) {
		this.menu_obj = menu_obj;
	}

	public long getUri() {
		return uri;
	}

	public void setUri(long uri) {
		this.uri = uri;
	}

	public long getPsp_id() {
		return psp_id;
	}

	public void setPsp_id(long psp_id) {
		this.psp_id = psp_id;
	}

	public String getPsp_name() {
		return psp_name;
	}

	public void setPsp_name(String psp_name) {
		this.psp_name = psp_name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getIs_auth() {
		return is_auth;
	}

	public void setIs_auth(int is_auth) {
		this.is_auth = is_auth;
	}

	public String getAuth_tips() {
		return auth_tips;
	}

	public void setAuth_tips(String auth_tips) {
		this.auth_tips = auth_tips;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getReg_type() {
		return reg_type;
	}

	public void setReg_type(String reg_type) {
		this.reg_type = reg_type;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getConv_id() {
		return conv_id;
	}

	public void setConv_id(String conv_id) {
		this.conv_id = conv_id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSpell() {
		return spell;
	}

	public void setSpell(String spell) {
		this.spell = spell;
	}

	public String getSpell_idx() {
		return spell_idx;
	}

	public void setSpell_idx(String spell_idx) {
		this.spell_idx = spell_idx;
	}

	public int getIs_visible() {
		return is_visible;
	}

	public void setIs_visible(int is_visible) {
		this.is_visible = is_visible;
	}
	
    public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	/**
	 * Returns the top-level menu buttons. A ResourceException from a network fetch reaches the
	 * caller, while a cache that fails to parse yields null instead.
	 */
	public List<OfficialAccountMenu> getMenu() throws ResourceException{
    	List<OfficialAccountMenu> list = null;
    	// An empty cache means the menu was never fetched for this account, so it is fetched now,
    	// and this also fills menu_obj for the next call.
    	if(TextUtils.isEmpty(menu_obj)){
    		ResultOfficialAccountMenu result = getAndSaveMenu(getPsp_id());
            list = result.getButtons();
    	}else{
    		// Otherwise the cached text is parsed back into the same response type that
    		// getAndSaveMenu serialized.
    		try {
                ObjectMapper mapper=new ObjectMapper();   
    			ResultOfficialAccountMenu result = mapper.readValue(menu_obj, ResultOfficialAccountMenu.class);
                list = result.getButtons();
			} catch (Exception e) {
				e.printStackTrace();
			} 
    	}
    	
		return list;
	}
    /**
     * Fetches the menu from the server, caches its JSON in this instance, and writes that JSON
     * into the stored account so the cache outlives this object. If serializing or saving fails,
     * the error is printed and the fetched result is still returned.
     */
    private ResultOfficialAccountMenu getAndSaveMenu(long psp_id) throws ResourceException{
    	OfficialAccountService mOper = OfficialAccountOperatorFactory.createOperator(SdkContext.getAppContext(), SdkContext.getUidString());
    	ResultOfficialAccountMenu result = mOper.getMenu(Long.valueOf(psp_id));
    	
		try {
			ObjectMapper mapper=new ObjectMapper();
			menu_obj = mapper.writeValueAsString(result);
			
			// The stored record is reloaded by id and saved with the new menu, rather than this
			// instance itself.
			OfficialAccountDetail account = mOper.getLocalOfficialAccount(getPsp_id());
			account.setMenu_obj(menu_obj);
			mOper.saveOfficialAccount(account);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
    }

    /**
     * Two accounts are equal only when they share a class and an id; every other field is ignored.
     */
    @Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		OfficialAccountDetail that = (OfficialAccountDetail) o;

		if (psp_id != that.psp_id)
			return false;

		return true;
	}
    
    /**
     * Asks the account service for follow counts. It returns null for ENT accounts (matched
     * case-insensitively) or when the request fails; a null type is not ENT, so it is still
     * queried.
     */
    public OfficialAccountFollowInfo getFollowInfo(){
    	OfficialAccountFollowInfo info = null;
        if(!TYPE_ENT.equalsIgnoreCase(type)){
        	OfficialAccountService mOper = OfficialAccountOperatorFactory.createOperator(SdkContext.getAppContext(), SdkContext.getUidString());

        	try {
        		info = mOper.getFollowCounts(psp_id);
        	} catch (ResourceException e) {
        		e.printStackTrace();
        	}
        }
        
    	return info;
    }
	/**
	 * This folds the high and low 32 bits of the id together, matching equals. For example, id
	 * 0x1_00000002 becomes 0x1_00000002 ^ 1 = 0x1_00000003, which casts to 3.
	 */
	@Override
	public int hashCode() {
		return (int) (psp_id ^ (psp_id >>> 32));
	}
    
}
