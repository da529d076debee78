package pl.quaderex.publisher.talvivan.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.util.ArrayList;

/**
 * Category tree node persisted with Sugar ORM. The type and categoryfull values are set through
 * setType and setFull, which push the value down to every current subcategory.
 */
public class Category extends SugarRecord<Category> {

    /**
     * This lock is static, so every category shares it. Saving any category therefore waits on
     * every other category save. save takes it before the category's own monitor, in every save,
     * so a parent's save and a direct save of its child take the two in the same order. Nested
     * child saves re-enter the same monitor, which Java allows.
     */
    private static final Object _lock = new Object();

    @Expose
    @SerializedName("id")
    private Integer apiId;
    @Expose
    @SerializedName("parent_id")
    private Integer parentId;
    @Expose
    private String name;
    @Expose
    private String path;
    @Expose
    @SerializedName("id_path")
    private String idPath;
    @Expose
    private Boolean visible;

    private ArrayList<Category> subCategory = new ArrayList<Category>();

    public static final int TYPE_RENT = 1;
    public static final int TYPE_KAT = 2;

    private int type;
    private String categoryfull;
    public static final String VALUE_FULL = "full";

    public Category() {
    }

    public Category(int apiId, String name) {
        this.setApiId(apiId);
        this.setName(name);
    }

    public Integer getApiId() {
        return apiId;
    }

    public void setApiId(Integer id) {
        this.apiId = id;
    }

    public Category withId(Integer id) {
        this.apiId = id;
        return this;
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

    public Category withParentId(Integer parentId) {
        this.parentId = parentId;
        return this;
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

    public Category withName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Nothing is written unless isFull() is true, so a category that is not full is skipped along
     * with its whole subtree. Children are saved before this record, and each child applies its
     * own isFull check.
     */
    @Override
    public void save() {
        synchronized (_lock) {
            synchronized (this) {
                if (isFull()) {
                    for (Category cat : subCategory) {
                        cat.save();
                    }
                    super.save();
                }
            }
        }
    }

    /**
     *
     * @return
     *     The path
     */
    public String getPath() {
        return path;
    }

    /**
     *
     * @param path
     *     The path
     */
    public void setPath(String path) {
        this.path = path;
    }

    public Category withPath(String path) {
        this.path = path;
        return this;
    }

    /**
     *
     * @return
     *     The idPath
     */
    public String getIdPath() {
        return idPath;
    }

    /**
     *
     * @param idPath
     *     The id_path
     */
    public void setIdPath(String idPath) {
        this.idPath = idPath;
    }

    public Category withIdPath(String idPath) {
        this.idPath = idPath;
        return this;
    }

    /**
     *
     * @return
     *     The visible
     */
    public Boolean getVisible() {
        return visible;
    }

    /**
     *
     * @param visible
     *     The visible
     */
    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public Category withVisible(Boolean visible) {
        this.visible = visible;
        return this;
    }

    /**
     * Returns the live list, so changes made through it bypass this object's lock.
     */
    public synchronized ArrayList<Category> getSubCategory() {
        return subCategory;
    }

    public synchronized void setSubCategory(ArrayList<Category> subCategory) {
        this.subCategory = subCategory;
    }

    public synchronized void addSubcategory(Category subCategory) {
        this.subCategory.add(subCategory);
    }

    public int getType() {
        return type;
    }

    /**
     * Cascades only to subcategories present now; ones added later keep their own type.
     */
    public void setType(int type) {
        this.type = type;
        for (Category cat : this.subCategory) {
            cat.setType(type);
        }
    }

    /**
     * The match is case-insensitive, so "FULL" also counts. A null categoryfull gives false.
     */
    public boolean isFull() {
        return VALUE_FULL.equalsIgnoreCase(categoryfull);
    }

    public void setFull(String full) {
        this.categoryfull = full;
        for (Category cat : this.subCategory) {
            cat.setFull(full);
        }
    }

}
