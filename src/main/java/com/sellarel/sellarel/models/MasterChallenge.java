/*
 * Realm row for one catalogue challenge that the add dialogs offer. A picked entry fills the name
 * and point fields, and category groups the entries; the tests use Educational, Activities and
 * Other.
 */
package com.sellarel.sellarel.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** A suggested challenge (name, points, placeholder hint, category). */
public class MasterChallenge extends RealmObject {
    /**
     * Primary key, set through setId by whoever creates the row.
     */
    @PrimaryKey
    private Integer id;
    private String name;
    /**
     * Read-only here: the class declares no setter for it.
     */
    private String placeholder;
    private int point;
    private String category;

    /**
     * Unboxes the Integer key, so this throws NullPointerException when no id was set.
     */
    public int getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
