/*
 * Realm row for one change to a child's points, matched to the child by name. Each row can also
 * carry its own picture bytes.
 */
package com.sellarel.sellarel.models;

import io.realm.RealmObject;

import java.util.Date;

/** One awarded, deducted or redeemed point entry; name is the child's name, note the label. */
public class Points extends RealmObject {
    private String name;
    /**
     * In the tests, an accomplished 25-point challenge is stored here as 25.
     */
    private int point;
    private Date createdAt;
    /**
     * Kind of entry as a string; an accomplished challenge is stored with the type "challenge".
     */
    private String type;
    /**
     * For a challenge, the note reads Accomplished challenge "Read", with the challenge name in
     * quotes.
     */
    private String note;
    private byte[] image;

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

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }
}
