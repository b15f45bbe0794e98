/*
 * Realm row tying a wish to a child by name, with a point cost and an optional description.
 * Nothing reads back the child name, the redeemed flag or redeemTime through this class, because
 * it has setters for them but no getters.
 */
package com.sellarel.sellarel.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/** A wish a child can redeem with points. */
public class Wish extends RealmObject {
    /**
     * Primary key, set through setId by whoever creates the row.
     */
    @PrimaryKey
    private Integer id;
    private String name;
    private String description;
    /**
     * Point cost of the wish.
     */
    private int point;
    private String child;
    private boolean redeemed;
    private Date redeemTime;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setChild(String child) {
        this.child = child;
    }

    /**
     * Pair this flag with setRedeemTime so that a redeemed wish also records when it was redeemed.
     */
    public void setRedeemed(boolean redeemed) {
        this.redeemed = redeemed;
    }

    public void setRedeemTime(Date redeemTime) {
        this.redeemTime = redeemTime;
    }
}
