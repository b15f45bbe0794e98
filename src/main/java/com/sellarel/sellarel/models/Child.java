/*
 * Realm row for one child: a name, optional picture bytes and four running point counters. No
 * primary key is declared; Points, Wish, Challenge and UserChallenge refer to a child by storing
 * this name.
 */
package com.sellarel.sellarel.models;

import io.realm.RealmObject;

/** Stored child with point counters; the name links its points, wishes and challenges. */
public class Child extends RealmObject {
    private String name;
    private byte[] image;
    /**
     * In the tests, accomplishing a 25-point challenge adds 25 here and 25 to happyPoints.
     */
    private int totalPoints;
    private int happyPoints;
    private int angryPoints;
    private int redeemPoints;

    /**
     * Other rows match this string exactly, so renaming a child here alone leaves their entries
     * pointing at the old name.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    public int getHappyPoints() {
        return happyPoints;
    }

    public void setHappyPoints(int happyPoints) {
        this.happyPoints = happyPoints;
    }

    public int getAngryPoints() {
        return angryPoints;
    }

    public void setAngryPoints(int angryPoints) {
        this.angryPoints = angryPoints;
    }

    public int getRedeemPoints() {
        return redeemPoints;
    }

    public void setRedeemPoints(int redeemPoints) {
        this.redeemPoints = redeemPoints;
    }
}
