package pl.quaderex.publisher.talvivan.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

/**
 * Account record mapped from API JSON. The JSON "id" lands in apiId; getId() is the record's local
 * database key, a separate value.
 */
public class Parent extends SugarRecord<Parent> {

    @Expose
    @SerializedName("id")
    private Integer apiId;
    @Expose
    private String name;
    @Expose
    @SerializedName("parent_id")
    private Integer parentId;
    /**
     * Boolean wrappers stay null when the key is absent, so callers must check before unboxing.
     */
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
     * Typed Object, so Gson yields whatever JSON value arrives: a map, a list, a string, a Double
     * for any number, a Boolean or null.
     */
    @Expose
    @SerializedName("transaction_id")
    private Object transactionId;
    @Expose
    @SerializedName("is_deletable")
    private Boolean isDeletable;
    /**
     * Same untyped handling as transactionId; numbers arrive as Double.
     */
    @Expose
    @SerializedName("max_discount")
    private Object maxDiscount;
    @Expose
    @SerializedName("company_name")
    private String companyName;

    public Parent() {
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

    /**
     *
     * @return
     *     The companyName
     */
    public String getCompanyName() {
        return companyName;
    }

    /**
     *
     * @param companyName
     *     The company_name
     */
    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

}
