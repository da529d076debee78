/*
 * ORM-backed record of four texts with getters only; its fields are marked @Expose for Gson, and
 * the empty constructor lets the ORM create instances from rows.
 */
package pl.quaderex.publisher.talvivan.model;

import com.google.gson.annotations.Expose;
import com.orm.SugarRecord;

/**
 * Nested record of LibraryItem: the item JSON's "metadata" object.
 */
public class Metadata extends SugarRecord<Metadata> {

    @Expose
    private String title;
    @Expose
    private String author;
    @Expose
    private String publisher;
    @Expose
    private String description;

    public Metadata() {

    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getDescription() {
        return description;
    }
}
