/*
 * Persisted click tally: increment adds one and reset sets it to zero, and each saves the record
 * at once; getApiId always returns the fixed value 1.
 */
package pl.quaderex.publisher.talvivan.model;

import com.orm.SugarRecord;

public class ClickCounter extends SugarRecord<ClickCounter> {

    private final int ownidentity = 1;

    private int clicks;

    public ClickCounter () {

    }

    public int getClicks() {
        return clicks;
    }

    public void setClicks(int clicks) {
        this.clicks = clicks;
    }

    public int getApiId() {
        // always one record
        return ownidentity;
    }

    public void increment () {
        clicks += 1;
        save();
    }

    public void reset () {
        clicks = 0;
        save();
    }
}
