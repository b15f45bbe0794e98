/*
 * Realm row for one catalogue point entry: a label, an amount, a type string and a category
 * string. It has plain getters and setters and no primary key, so two rows with equal fields are
 * not told apart.
 */
package com.sellarel.sellarel.models;

import io.realm.RealmObject;

/** A suggested point item (label, amount, happy/angry type, category). */
public class MasterPointItem extends RealmObject {
    private String name;
    private int point;
    private String type;
    private String category;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
