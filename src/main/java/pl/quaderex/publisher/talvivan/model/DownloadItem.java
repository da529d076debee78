/*
 * ORM-backed row pairing an item id with a status int, both changed only through their setters.
 */
package pl.quaderex.publisher.talvivan.model;

import com.orm.SugarRecord;

/**
 * A queued download: status 0 while it waits or runs, 1 once it has ended. DownloadQueue restarts
 * the rows still at 0 after a restart.
 */
public class DownloadItem extends SugarRecord<DownloadItem> {

    private int itemid;
    private int status;

    /**
     * The empty constructor lets Sugar ORM create instances when it reads rows.
     */
    public DownloadItem() {

    }

    public int getItemid() {
        return itemid;
    }

    public void setItemid(int itemid) {
        this.itemid = itemid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
