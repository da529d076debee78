/*
 * Library entry that Gson fills from JSON and Sugar ORM stores, mixing server fields (ids,
 * category ids, rent end, cover, metadata, content and fragment sources) with local state such as
 * the download and shelf flags, user and abonament ids. save writes the nested metadata and both
 * sources before the item row, and writes nothing when apiId is null. Reading progress is not held
 * on the item: it lives in UserAbonamentItemProgress rows keyed by an identifier string, the apiId
 * and a type code, 1 for content and 2 for fragment. beforeSaved merges local state from an older
 * row for the same item, user and abonament, then deletes that row.
 */
package pl.quaderex.publisher.talvivan.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class LibraryItem extends SugarRecord<LibraryItem> {

    public static final String TYPE_EMBUK = "Embuk";

    public static final String ID = "id";
    public static final String REAL_ID = "real_db_id";
    /**
     * The JSON id goes into apiId, because SugarRecord keeps its own id for the local row key; the
     * two must not be mixed in queries.
     */
    @Expose
    @SerializedName("id")
    private Integer apiId;
    @Expose
    private String type;
    @Expose
    private Integer timestamp;
    @Expose
    private Boolean abonament;
    @Expose
    @SerializedName("is_free")
    private Boolean isFree;
    /**
     * JSON arrays kept as is; the getters return the array itself, so a caller that edits it
     * changes this item.
     */
    @Expose
    @SerializedName("category_id")
    private Integer[] categoryId;
    @Expose
    @SerializedName("parent_category_id")
    private Integer[] parentCategoryId;
    @Expose
    @SerializedName("readed_time")
    private Long readedTime;
    /**
     * In seconds: getRemaningRentDays multiplies it by 1000 before comparing it with
     * System.currentTimeMillis.
     */
    @Expose
    @SerializedName("rented_till")
    private Long rentedTill;
    @Expose
    @SerializedName("cover_url")
    private String coverUrl;
    @Expose
    @SerializedName("content_progress")
    private Double contentProgress;
    @Expose
    private Metadata metadata;

    @Expose
    @SerializedName("content_source")
    private ContentSource contentSource;

    @Expose
    @SerializedName("fragment_source")
    private ContentSource fragmenttSource;

    // user local information
    private boolean downloaded;
    private String pageInfo;
    private float mProgress;
    private float mFragmentProgress;
    private int booklet;
    private long local_time;

    private boolean myshelf;
    private int userId;
    /**
     * Exposed to callers as the company id through setCompanyId and getCompanyId, and queried in
     * beforeSaved by its column name abonament_id.
     */
    private int abonamentId;
    private String contentType;


    private String mFragmentContentType;

    public LibraryItem() {

    }

    /**
     * Copies org's local state into item: shelf flag, page info, download flag, user, company,
     * content types, booklet and read time. Progress is read and written under an identifier built
     * from org's user and company ids, e.g. user 7 and company 3 give "_7_3_". When called from
     * beforeSaved both share one apiId, so the progress setters write back to the same rows the
     * getters just read. org is deleted last, after every value has been taken from it.
     */
    protected void updateItem(LibraryItem org, LibraryItem item) {
        String identifier = String.format("_%s_%s_", org.getUserId(), org.getCompanyId());
        item.setIsMyShelf(org.isMyShelf());
        item.setPageInfo(org.getPageInfo());
        item.setDownloaded(org.isDownloaded());
        item.setProgress(org.getProgress(identifier), identifier);
        item.setFragmentProgress(org.getFragmentProgress(identifier), identifier);
        item.setUserId(org.getUserId());
        item.setFragmentContentType(org.getFragmentContentType());
        item.setCompanyId(org.getCompanyId());
        item.setContentType(org.getContentType());
        item.setBooklet(org.getBooklet());
        item.setReadedTime(org.getReadedTime());
        org.delete();
    }

    /**
     * Looks for other rows with the same apiId, userId and abonamentId but another database id,
     * ordered by id so the oldest comes first, and merges only that first one through updateItem,
     * which deletes it. With three such rows, one call merges and removes the oldest and leaves
     * the other two. Nothing happens when none match.
     */
    public void beforeSaved() {
        List<LibraryItem> orgList = LibraryItem.find(LibraryItem.class,
                "api_id = ? AND user_id = ? AND abonament_id=? AND id <> ? ORDER BY id ASC",
                new String[] { "" + this.apiId, "" + this.userId, "" + this.abonamentId, "" + this.getId() });
        if (orgList != null && orgList.size() > 0) {
            LibraryItem org = orgList.get(0);
            updateItem(org, this);
        }
    }

    @Override
    public void save() {
        // An item with no apiId is not written at all, and neither are its metadata or sources.
        if (apiId != null) {
            // The nested records are saved first so that each has a database id when super.save
            // writes the item row that refers to them.
            if (metadata != null) {
                metadata.save();
            }
            if (this.contentSource != null) {
                this.contentSource.save();
            }
            if (this.fragmenttSource != null) {
                this.fragmenttSource.save();
            }
            super.save();
        }
    }

    @Override
    public Long getId() {
        return super.getId();
    }

    /**
     * Chains to the no-argument constructor, then sets only the API id and the cover URL.
     */
    public LibraryItem(int id, String coverUrl) {
        this();
        this.setApiId(id);
        this.setCoverUrl(coverUrl);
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

    public LibraryItem withId(Integer id) {
        this.apiId = id;
        return this;
    }

    /**
     *
     * @return
     *     The type
     */
    public String getType() {
        return type;
    }

    /**
     *
     * @param type
     *     The type
     */
    public void setType(String type) {
        this.type = type;
    }

    public LibraryItem withType(String type) {
        this.type = type;
        return this;
    }

    /**
     *
     * @return
     *     The timestamp
     */
    public Integer getTimestamp() {
        return timestamp;
    }

    /**
     *
     * @param timestamp
     *     The timestamp
     */
    public void setTimestamp(Integer timestamp) {
        this.timestamp = timestamp;
    }

    public LibraryItem withTimestamp(Integer timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    /**
     *
     * @return
     *     The abonament
     */
    public Boolean getAbonament() {
        return abonament;
    }

    /**
     *
     * @param abonament
     *     The abonament
     */
    public void setAbonament(Boolean abonament) {
        this.abonament = abonament;
    }

    public LibraryItem withAbonament(Boolean abonament) {
        this.abonament = abonament;
        return this;
    }

    /**
     *
     * @return
     *     The isFree
     */
    public Boolean getIsFree() {
        return isFree;
    }

    /**
     *
     * @param isFree
     *     The is_free
     */
    public void setIsFree(Boolean isFree) {
        this.isFree = isFree;
    }

    public LibraryItem withIsFree(Boolean isFree) {
        this.isFree = isFree;
        return this;
    }

    /**
     *
     * @return
     *     The categoryId
     */
    public Integer[] getCategoryId() {
        return categoryId;
    }

    /**
     *
     * @param categoryId
     *     The category_id
     */
    public void setCategoryId(Integer[] categoryId) {
        this.categoryId = categoryId;
    }

    public LibraryItem withCategoryId(Integer[] categoryId) {
        this.categoryId = categoryId;
        return this;
    }

    /**
     *
     * @return
     *     The parentCategoryId
     */
    public Integer[] getParentCategoryId() {
        return parentCategoryId;
    }

    /**
     *
     * @param parentCategoryId
     *     The parent_category_id
     */
    public void setParentCategoryId(Integer[] parentCategoryId) {
        this.parentCategoryId = parentCategoryId;
    }

    public LibraryItem withParentCategoryId(Integer[] parentCategoryId) {
        this.parentCategoryId = parentCategoryId;
        return this;
    }

    /**
     *
     * @return
     *     The readedTime
     */
    public Long getReadedTime() {
        return readedTime;
    }

    /**
     *
     * @param readedTime
     *     The readed_time
     */
    public void setReadedTime(Long readedTime) {
        this.readedTime = readedTime;
    }

    public LibraryItem withReadedTime(Long readedTime) {
        this.readedTime = readedTime;
        return this;
    }

    /**
     *
     * @return
     *     The rentedTill
     */
    public Long getRentedTill() {
        return rentedTill;
    }

    /**
     *
     * @param rentedTill
     *     The rented_till
     */
    public void setRentedTill(Long rentedTill) {
        this.rentedTill = rentedTill;
    }

    public LibraryItem withRentedTill(Long rentedTill) {
        this.rentedTill = rentedTill;
        return this;
    }

    /**
     *
     * @return
     *     The coverUrl
     */
    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     *
     * @param coverUrl
     *     The cover_url
     */
    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public LibraryItem withCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
        return this;
    }

    /**
     *
     * @return
     *     The contentProgress
     */
    public Double getContentProgress() {
        return contentProgress;
    }

    /**
     *
     * @param contentProgress
     *     The contentProgress
     */
    public void setContentProgress(Double contentProgress) {
        this.contentProgress = contentProgress;
    }

    public LibraryItem withContentProgress(Double contentProgress) {
        this.contentProgress = contentProgress;
        return this;
    }

    /**
     *
     * @return
     *     The metadata
     */
    public Metadata getMetadata() {
        return metadata;
    }

    /**
     *
     * @param metadata
     *     The metadata
     */
    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public LibraryItem withMetadata(Metadata metadata) {
        this.metadata = metadata;
        return this;
    }

    /**
     *
     * @return
     *     The contentSource
     */
    public ContentSource getContentSource() {
        return contentSource;
    }

    /**
     *
     * @param contentSource
     *     The content_source
     */
    public void setContentSource(ContentSource contentSource) {
        this.contentSource = contentSource;
    }

    public LibraryItem withContentSource(ContentSource contentSource) {
        this.contentSource = contentSource;
        return this;
    }

    /**
     *
     * @return
     *     The fragmenttSource
     */
    public ContentSource getFragmenttSource() {
        return fragmenttSource;
    }

    /**
     *
     * @param fragmenttSource
     *     The fragment_source
     */
    public void setFragmenttSource(ContentSource fragmenttSource) {
        this.fragmenttSource = fragmenttSource;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public String getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(String pageInfo) {
        this.pageInfo = pageInfo;
    }

    /**
     * Get how long the rent is still available (in days, at least 1 while active)
     */
    public int getRemaningRentDays() {
        // Returns 0 unless rentedTill is positive and, in milliseconds, still after now; a null
        // rentedTill throws NullPointerException on unboxing.
        if (getRentedTill() > 0L && (getRentedTill() * 1000L) > System.currentTimeMillis()) {
            // 86,400,000 ms in a day; this fits in an int before being widened to double.
            double day = 1000*60*60*24;
            double durationInMillis = (getRentedTill() * 1000L) - System.currentTimeMillis();
            double rentLeft = ( durationInMillis / day );
            // Rounds to the nearest whole day: 36 hours left gives 1.5, rounded to 2; 10 hours
            // gives about 0.42, rounded to 0, which the return raises to 1 so an active rent never
            // reports 0 days.
            int d = (int) Math.round(rentLeft);
            return d == 0 ? 1 : d;
        }
        return 0;
    }

    /**
     * Reuses the first type 1 row for this identifier and apiId, or creates one if none exists,
     * then sets the value and saves. A null apiId goes into the query as the text "null".
     */
    public void setProgress(float progress, String identifier) {
        List<UserAbonamentItemProgress> list = UserAbonamentItemProgress.find(UserAbonamentItemProgress.class, " identifier = ? AND item_id = ? AND type=?", identifier, String.valueOf(this.getApiId()), String.valueOf(1));
        UserAbonamentItemProgress p = null;
        if (list.size() < 1) {
            p = new UserAbonamentItemProgress();
            p.setType(1);
            p.setIdentifier(identifier);
            p.setItemId(this.getApiId());
        } else {
            p = list.get(0);
        }
        p.setValue(progress);
        p.save();
    }

    /**
     * Returns 0 when no type 1 row exists for this identifier and apiId.
     */
    public float getProgress(String identifier) {
        List<UserAbonamentItemProgress> list = UserAbonamentItemProgress.find(UserAbonamentItemProgress.class, " identifier = ? AND item_id = ? AND type=?", identifier, String.valueOf(this.getApiId()),String.valueOf(1) );

        return (list.size() >= 1) ? list.get(0).getValue() : 0;
    }

    /**
     * Fragment counterpart of getProgress: same lookup with type 2, and 0 when there is no row.
     */
    public float getFragmentProgress(String identifier) {
        List<UserAbonamentItemProgress> list = UserAbonamentItemProgress.find(UserAbonamentItemProgress.class, " identifier = ? AND item_id = ? AND type=?", identifier, String.valueOf(this.getApiId()), String.valueOf(2));

        return (list.size() >= 1) ? list.get(0).getValue() : 0;
    }

    /**
     * Fragment counterpart of setProgress: finds or creates the type 2 row, then sets the value
     * and saves it.
     */
    public void setFragmentProgress(float progress, String identifier) {
        List<UserAbonamentItemProgress> list = UserAbonamentItemProgress.find(UserAbonamentItemProgress.class, " identifier = ? AND item_id = ? AND type=?", identifier, String.valueOf(this.getApiId()), String.valueOf(2));
        UserAbonamentItemProgress p = null;
        if (list.size() < 1) {
            p = new UserAbonamentItemProgress();
            p.setType(2);
            p.setIdentifier(identifier);
            p.setItemId(this.getApiId());
        } else {
            p = list.get(0);
        }
        p.setValue(progress);
        p.save();

    }

    public void setIsMyShelf(boolean b) {
        this.myshelf = b;
    }

    public boolean isMyShelf() {
        return this.myshelf;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Writes abonamentId; there is no separate company field.
     */
    public void setCompanyId(int companyId) {
        this.abonamentId = companyId;
    }

    public int getCompanyId() {
        return abonamentId;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Two items whose apiIds are both non-null are equal when the ids match, whatever their
     * database ids or other fields; if either apiId is null, SugarRecord's equals decides.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof LibraryItem && this.getApiId() != null && ((LibraryItem) o).getApiId() != null) {
            return ((LibraryItem) o).getApiId().equals(this.getApiId());
        }
        return super.equals(o);
    }

    /**
     * Follows equals: the apiId's hash, or the inherited one while the apiId is null.
     */
    @Override
    public int hashCode() {
        return this.getApiId() != null ? this.getApiId().hashCode() : super.hashCode();
    }

    public void setFragmentContentType(String sContentType) {
        this.mFragmentContentType = sContentType;
    }

    public String getFragmentContentType() {
        return this.mFragmentContentType;
    }

    public int getBooklet() {
        return booklet;
    }

    public void setBooklet(int booklet) {
        this.booklet = booklet;
    }

    /**
     * Matches on apiId alone, across all users and abonaments, and returns the first row the query
     * yields, or null if there is none.
     */
    public static LibraryItem findByApiId(int apiId) {
        List<LibraryItem> items = LibraryItem.find(LibraryItem.class, "api_id = ?", String.valueOf(apiId));
        return (items != null && items.size() > 0) ? items.get(0) : null;
    }

    /**
     * Returns false for a null item, source or booklet id, and for a booklet id of 0 or below.
     */
    public static boolean isBooklet (LibraryItem item) {
        if (item != null && item.getContentSource() != null && item.getContentSource().getBookletId() != null) {
            return item.getContentSource().getBookletId() > 0;
        }
        return false;
    }
}
