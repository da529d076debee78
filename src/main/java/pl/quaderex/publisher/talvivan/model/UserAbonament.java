/*
 * Holds one subscription record for a user. Gson fills it from the server's snake_case JSON keys,
 * and it is stored as a Sugar ORM row through SugarRecord. Every field is an object wrapper, so a
 * key missing from the JSON leaves the field null, and callers must check for null before
 * unboxing. Values go in and out through plain getters and setters. Most fields also have a with*
 * setter that returns this, so several fields can be set in one chained expression.
 */
package pl.quaderex.publisher.talvivan.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

/**
 * SugarRecord supplies its own local row id, so the server's id is kept separately in apiId and
 * the two never overwrite each other.
 */
public class UserAbonament extends SugarRecord<UserAbonament> {

	@Expose
	@SerializedName("user_id")
	private Integer userId;
	@Expose
	@SerializedName("abonament_id")
	private Integer abonamentId;
	@Expose
	@SerializedName("creation_time")
	private Integer creationTime;
	@Expose
	private Integer count;
	@Expose
	@SerializedName("id")
	private Integer apiId;
	@Expose
	@SerializedName("expiration_time")
	private Integer expirationTime;
	@Expose
	private Boolean enabled;
	@Expose
	@SerializedName("company_id")
	private Integer companyId;
	/**
	 * Declared as Object, so Gson stores whatever JSON value arrives: null, a String, a Boolean, a
	 * map or list, and numbers as Double. Readers must check the runtime type before casting.
	 */
	@Expose
	@SerializedName("close_time")
	private Object closeTime;
	@Expose
	@SerializedName("virtualo_product_id")
	private Integer virtualoProductId;
	@Expose
	@SerializedName("days_left")
	private Integer daysLeft;
	@Expose
	@SerializedName("first_abonament")
	private Boolean firstAbonament;
	@Expose
	@SerializedName("last_abonament_expired")
	private Boolean lastAbonamentExpired;
	@Expose
	@SerializedName("can_give_back")
	private Boolean canGiveBack;
	@Expose
	private Integer usage;

	@Expose
	@SerializedName("abonament_type")
	private String abonamentType;

	@Expose
	@SerializedName("shelf_count")
	private Integer shelfCount;

	/**
	 * 
	 * @return
	 * The userId
	 */
	public Integer getUserId() {
		return userId;
	}

	/**
	 * 
	 * @param userId
	 * The user_id
	 */
	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	/**
	 * Fluent form of setUserId: it makes the same assignment but returns this, so calls chain,
	 * e.g. new UserAbonament().withUserId(5).withCount(1).
	 */
	public UserAbonament withUserId(Integer userId) {
		this.userId = userId;
		return this;
	}

	/**
	 * 
	 * @return
	 * The abonamentId
	 */
	public Integer getAbonamentId() {
		return abonamentId;
	}

	/**
	 * 
	 * @param abonamentId
	 * The abonament_id
	 */
	public void setAbonamentId(Integer abonamentId) {
		this.abonamentId = abonamentId;
	}

	public UserAbonament withAbonamentId(Integer abonamentId) {
		this.abonamentId = abonamentId;
		return this;
	}

	/**
	 * 
	 * @return
	 * The creationTime
	 */
	public Integer getCreationTime() {
		return creationTime;
	}

	/**
	 * 
	 * @param creationTime
	 * The creation_time
	 */
	public void setCreationTime(Integer creationTime) {
		this.creationTime = creationTime;
	}

	public UserAbonament withCreationTime(Integer creationTime) {
		this.creationTime = creationTime;
		return this;
	}

	/**
	 * 
	 * @return
	 * The count
	 */
	public Integer getCount() {
		return count;
	}

	/**
	 * 
	 * @param count
	 * The count
	 */
	public void setCount(Integer count) {
		this.count = count;
	}

	public UserAbonament withCount(Integer count) {
		this.count = count;
		return this;
	}

	/**
	 * 
	 * @return
	 * The id
	 */
	public Integer getApiId() {
		return apiId;
	}

	/**
	 * 
	 * @param id
	 * The id
	 */
	public void setApiId(Integer id) {
		this.apiId = id;
	}

	/**
	 * Named withId, but it writes apiId, the same as setApiId; SugarRecord's row id is left
	 * untouched.
	 */
	public UserAbonament withId(Integer id) {
		this.apiId = id;
		return this;
	}

	/**
	 * 
	 * @return
	 * The expirationTime
	 */
	public Integer getExpirationTime() {
		return expirationTime;
	}

	/**
	 * 
	 * @param expirationTime
	 * The expiration_time
	 */
	public void setExpirationTime(Integer expirationTime) {
		this.expirationTime = expirationTime;
	}

	public UserAbonament withExpirationTime(Integer expirationTime) {
		this.expirationTime = expirationTime;
		return this;
	}

	/**
	 * 
	 * @return
	 * The enabled
	 */
	public Boolean getEnabled() {
		return enabled;
	}

	/**
	 * 
	 * @param enabled
	 * The enabled
	 */
	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public UserAbonament withEnabled(Boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	/**
	 * 
	 * @return
	 * The companyId
	 */
	public Integer getCompanyId() {
		return companyId;
	}

	/**
	 * 
	 * @param companyId
	 * The company_id
	 */
	public void setCompanyId(Integer companyId) {
		this.companyId = companyId;
	}

	public UserAbonament withCompanyId(Integer companyId) {
		this.companyId = companyId;
		return this;
	}

	/**
	 * 
	 * @return
	 * The closeTime
	 */
	public Object getCloseTime() {
		return closeTime;
	}

	/**
	 * 
	 * @param closeTime
	 * The close_time
	 */
	public void setCloseTime(Object closeTime) {
		this.closeTime = closeTime;
	}

	public UserAbonament withCloseTime(Object closeTime) {
		this.closeTime = closeTime;
		return this;
	}

	/**
	 * 
	 * @return
	 * The virtualoProductId
	 */
	public Integer getVirtualoProductId() {
		return virtualoProductId;
	}

	/**
	 * 
	 * @param virtualoProductId
	 * The virtualo_product_id
	 */
	public void setVirtualoProductId(Integer virtualoProductId) {
		this.virtualoProductId = virtualoProductId;
	}

	public UserAbonament withVirtualoProductId(Integer virtualoProductId) {
		this.virtualoProductId = virtualoProductId;
		return this;
	}

	/**
	 * 
	 * @return
	 * The daysLeft
	 */
	public Integer getDaysLeft() {
		return daysLeft;
	}

	/**
	 * 
	 * @param daysLeft
	 * The days_left
	 */
	public void setDaysLeft(Integer daysLeft) {
		this.daysLeft = daysLeft;
	}

	public UserAbonament withDaysLeft(Integer daysLeft) {
		this.daysLeft = daysLeft;
		return this;
	}

	/**
	 * 
	 * @return
	 * The firstAbonament
	 */
	public Boolean getFirstAbonament() {
		return firstAbonament;
	}

	/**
	 * 
	 * @param firstAbonament
	 * The first_abonament
	 */
	public void setFirstAbonament(Boolean firstAbonament) {
		this.firstAbonament = firstAbonament;
	}

	public UserAbonament withFirstAbonament(Boolean firstAbonament) {
		this.firstAbonament = firstAbonament;
		return this;
	}

	/**
	 * 
	 * @return
	 * The lastAbonamentExpired
	 */
	public Boolean getLastAbonamentExpired() {
		return lastAbonamentExpired;
	}

	/**
	 * 
	 * @param lastAbonamentExpired
	 * The last_abonament_expired
	 */
	public void setLastAbonamentExpired(Boolean lastAbonamentExpired) {
		this.lastAbonamentExpired = lastAbonamentExpired;
	}

	public UserAbonament withLastAbonamentExpired(Boolean lastAbonamentExpired) {
		this.lastAbonamentExpired = lastAbonamentExpired;
		return this;
	}

	/**
	 * 
	 * @return
	 * The canGiveBack
	 */
	public Boolean getCanGiveBack() {
		return canGiveBack;
	}

	/**
	 * 
	 * @param canGiveBack
	 * The can_give_back
	 */
	public void setCanGiveBack(Boolean canGiveBack) {
		this.canGiveBack = canGiveBack;
	}

	public UserAbonament withCanGiveBack(Boolean canGiveBack) {
		this.canGiveBack = canGiveBack;
		return this;
	}

	/**
	 * 
	 * @return
	 * The usage
	 */
	public Integer getUsage() {
		return usage;
	}

	/**
	 * 
	 * @param usage
	 * The usage
	 */
	public void setUsage(Integer usage) {
		this.usage = usage;
	}

	public UserAbonament withUsage(Integer usage) {
		this.usage = usage;
		return this;
	}


	/**
	 * abonamentType and shelfCount have only plain getters and setters, with no with* variant.
	 */
	public String getAbonamentType() {
		return abonamentType;
	}

	public void setAbonamentType(String abonamentType) {
		this.abonamentType = abonamentType;
	}


	public Integer getShelfCount() {
		return shelfCount;
	}

	public void setShelfCount(Integer shelfCount) {
		this.shelfCount = shelfCount;
	}
}
