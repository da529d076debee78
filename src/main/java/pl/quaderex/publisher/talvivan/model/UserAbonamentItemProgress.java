/*
 * Stores, as one Sugar ORM row, how far a user has read an item: the setters fill the key fields
 * (identifier, item id, type), and value holds the progress, the only field read back here.
 */
package pl.quaderex.publisher.talvivan.model;

import com.orm.SugarRecord;

/**
 * Reading progress of one item for one user and abonament (identifier "_user_company_"): type 1
 * for the content, type 2 for its fragment.
 */
public class UserAbonamentItemProgress extends SugarRecord<UserAbonamentItemProgress> {

    private String identifier;
    private Integer itemId;
    private int type;
    private float value;

    /**
     * Sugar ORM needs a no-argument constructor to build the records it loads.
     */
    public UserAbonamentItemProgress() {

    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
