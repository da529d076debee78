/*
 * Account record: Gson fills the exposed fields from the server's JSON and SugarRecord stores them
 * locally. The server id goes into apiId, kept apart from SugarRecord's own row id. Creation and
 * last login times stay as raw text, and a few values are typed Object, so their shape depends on
 * the JSON. serverTime is the only field without @Expose and is set by callers. The click limit is
 * a primitive int and defaults to 0.
 */
package pl.quaderex.publisher.talvivan.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

public class User extends SugarRecord<User> {

    /**
     * Not SugarRecord's id: that one stays the local row key, while this holds the id that the
     * server sent.
     */
    @Expose
    @SerializedName("id")
    private Integer apiId;
    @Expose
    private String name;
    /**
     * Kept as the text the server sent; nothing here parses it into a time.
     */
    @Expose
    @SerializedName("creation_time")
    private String creationTime;
    @Expose
    @SerializedName("parent_id")
    private Integer parentId;
    /**
     * Declared Object, so Gson picks the Java type from the JSON value: String for text, Double
     * for numbers, Boolean, a map for an object, a list for an array, or null.
     */
    @Expose
    @SerializedName("expiration_time")
    private Object expirationTime;
    @Expose
    private Boolean enabled;
    @Expose
    private Boolean newsletter;
    @Expose
    @SerializedName("is_company")
    private Boolean isCompany;
    @Expose
    private Boolean deleted;
    /**
     * Also Object, so callers must check the runtime type before using it, for example a number
     * arriving as Double.
     */
    @Expose
    @SerializedName("transaction_id")
    private Object transactionId;
    @Expose
    @SerializedName("is_deletable")
    private Boolean isDeletable;
    /**
     * Same untyped mapping as transactionId; a numeric JSON value arrives as Double.
     */
    @Expose
    @SerializedName("max_discount")
    private Object maxDiscount;
    /**
     * Primitive int, so a JSON reply without max_click_count leaves it at 0 rather than null.
     */
    @Expose
    @SerializedName("max_click_count")
    private int maxClickCount;
    /**
     * Raw text like creationTime, with no parsing in this class.
     */
    @Expose
    @SerializedName("last_login")
    private String lastLogin;

    private long serverTime;

    /**
     * No-argument constructor through which Sugar ORM creates instances when it loads rows.
     */
    public User() {
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(String last) {
        this.lastLogin = last;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }
    /**
     *
     * @return
     *     The apiId
     */
    public Integer getApiId() {
        return apiId;
    }

    /**
     *
     * @param id
     *     The id
     */
    public void setApiId(Integer id) {
        this.apiId = id;
    }

    /**
     *
     * @return
     *     The name
     */
    public String getName() {
        return name;
    }

    /**
     *
     * @param name
     *     The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     *
     * @return
     *     The creationTime
     */
    public String getCreationTime() {
        return creationTime;
    }

    /**
     *
     * @param creationTime
     *     The creation_time
     */
    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    /**
     *
     * @return
     *     The parentId
     */
    public Integer getParentId() {
        return parentId;
    }

    /**
     *
     * @param parentId
     *     The parent_id
     */
    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    /**
     *
     * @return
     *     The expirationTime
     */
    public Object getExpirationTime() {
        return expirationTime;
    }

    /**
     *
     * @param expirationTime
     *     The expiration_time
     */
    public void setExpirationTime(Object expirationTime) {
        this.expirationTime = expirationTime;
    }

    /**
     *
     * @return
     *     The enabled
     */
    public Boolean getEnabled() {
        return enabled;
    }

    /**
     *
     * @param enabled
     *     The enabled
     */
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     *
     * @return
     *     The newsletter
     */
    public Boolean getNewsletter() {
        return newsletter;
    }

    /**
     *
     * @param newsletter
     *     The newsletter
     */
    public void setNewsletter(Boolean newsletter) {
        this.newsletter = newsletter;
    }

    /**
     *
     * @return
     *     The isCompany
     */
    public Boolean getIsCompany() {
        return isCompany;
    }

    /**
     *
     * @param isCompany
     *     The is_company
     */
    public void setIsCompany(Boolean isCompany) {
        this.isCompany = isCompany;
    }

    /**
     *
     * @return
     *     The deleted
     */
    public Boolean getDeleted() {
        return deleted;
    }

    /**
     *
     * @param deleted
     *     The deleted
     */
    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    /**
     *
     * @return
     *     The transactionId
     */
    public Object getTransactionId() {
        return transactionId;
    }

    /**
     *
     * @param transactionId
     *     The transaction_id
     */
    public void setTransactionId(Object transactionId) {
        this.transactionId = transactionId;
    }

    /**
     *
     * @return
     *     The isDeletable
     */
    public Boolean getIsDeletable() {
        return isDeletable;
    }

    /**
     *
     * @param isDeletable
     *     The is_deletable
     */
    public void setIsDeletable(Boolean isDeletable) {
        this.isDeletable = isDeletable;
    }

    /**
     *
     * @return
     *     The maxDiscount
     */
    public Object getMaxDiscount() {
        return maxDiscount;
    }

    /**
     *
     * @param maxDiscount
     *     The max_discount
     */
    public void setMaxDiscount(Object maxDiscount) {
        this.maxDiscount = maxDiscount;
    }

    public int getMaxClickCount() {
        return maxClickCount;
    }

    /**
     * Overwrites the value from JSON; this class applies no range check, so 0 or a negative number
     * is stored as given.
     */
    public void setMaxClickCount(int maxClicks) {
        this.maxClickCount = maxClicks;
    }

}
