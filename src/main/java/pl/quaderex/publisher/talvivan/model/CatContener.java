/*
 * Gson model of one wrapped category: the Category key maps to the category field, and
 * withCategory sets it and returns this so calls can be chained.
 */
package pl.quaderex.publisher.talvivan.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One element of the server's category list: {"Category": {...}}.
 */
public class CatContener {

    @Expose
    @SerializedName("Category")
    private Category category;

    public Category getCategory() {
        return category;
    }

    public CatContener withCategory(Category category) {
        this.category = category;
        return this;
    }
}
