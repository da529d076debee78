/*
 * Describes where an item's content comes from: Gson fills the exposed fields from JSON keys such
 * as source_id, content_url and booklet_id, and SugarRecord stores them as a row. LibraryItem
 * holds two of these, one for the full content and one for the fragment, and saves each before its
 * own row. A booklet id above zero is what LibraryItem.isBooklet uses to mark its item as a
 * booklet.
 */
package pl.quaderex.publisher.talvivan.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class ContentSource extends SugarRecord<ContentSource> {

    /**
     * Three fixed int codes for kinds of content source; sourceId is a plain Integer, so this
     * class does not check it against these.
     */
    public final static int VIRTUALO = 1;
    public final static int EMBUK = 2;
    public final static int EMBUK_BOOKLET = 3;

    /**
     * SerializedName maps each JSON key onto the Java field name, and Expose marks the field for a
     * Gson set to require that annotation.
     */
    @Expose
    @SerializedName("source_id")
    private Integer sourceId;
    @Expose
    @SerializedName("content_url")
    private String contentUrl;
    /**
     * Boxed types, so a key missing from the JSON leaves the field null rather than 0.
     */
    @Expose
    @SerializedName("source_size")
    private Integer sourceSize;
    @Expose
    @SerializedName("content_timestamp")
    private Integer contentTimestamp;
    @Expose
    @SerializedName("choose_product_url")
    private String chooseContentUrl;
    /**
     * LibraryItem.isBooklet returns true only when this is non-null and greater than zero.
     */
    @Expose
    @SerializedName("booklet_id")
    private Integer bookletId;

    /**
     * Sugar ORM builds records by reflection through a no-argument constructor when it loads rows.
     */
    public ContentSource() {
    }

    /**
     *
     * @return
     *     The sourceId
     */
    public Integer getSourceId() {
        return sourceId;
    }

    /**
     *
     * @param sourceId
     *     The source_id
     */
    public void setSourceId(Integer sourceId) {
        this.sourceId = sourceId;
    }

    /**
     *
     * @return
     *     The contentUrl
     */
    public String getContentUrl() {
        return contentUrl;
    }

    /**
     *
     * @param contentUrl
     *     The content_url
     */
    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    /**
     *
     * @return
     *     The sourceSize
     */
    public Integer getSourceSize() {
        return sourceSize;
    }

    /**
     *
     * @param sourceSize
     *     The source_size
     */
    public void setSourceSize(Integer sourceSize) {
        this.sourceSize = sourceSize;
    }

    /**
     *
     * @return
     *     The contentTimestamp
     */
    public Integer getContentTimestamp() {
        return contentTimestamp;
    }

    /**
     *
     * @param contentTimestamp
     *     The content_timestamp
     */
    public void setContentTimestamp(Integer contentTimestamp) {
        this.contentTimestamp = contentTimestamp;
    }

    @Override
    public String toString() {
        // The text is built by reflection over the fields, so new fields show up here with no
        // change to this method.
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     *
     * @return
     *     The chooseContentUrl
     */
    public String getChooseContentUrl() {
        return chooseContentUrl;
    }

    /**
     *
     * @param contentUrl
     *     The choose_product_url
     */
    public void setChooseContentUrl(String contentUrl) {
        // The parameter is named contentUrl, but it sets chooseContentUrl (JSON key
        // choose_product_url) and leaves contentUrl alone.
        this.chooseContentUrl = contentUrl;
    }

    /**
     *
     * @return
     *     The bookletId
     */
    public Integer getBookletId() {
        return bookletId;
    }

    /**
     *
     * @param id
     *     The booklet_id
     */
    public void setBookletId(Integer id) {
        this.bookletId = id;
    }
}
