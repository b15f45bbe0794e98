/*
 * Realm row for one dated occurrence of a UserChallenge, tied to it by userChallengeId and to the
 * child by name. Database.addChallenge creates these rows, and Database.findChallenges can filter
 * on the latest flag.
 */
package com.sellarel.sellarel.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/** One instance of a user challenge for a child; interval uses the Constants interval codes. */
public class Challenge extends RealmObject {
    /**
     * Primary key, with no setter in this class, so it is assigned where rows are created.
     */
    @PrimaryKey
    private Integer id;
    /**
     * Several occurrences share this id when the user challenge recurs; the tests count them
     * through it.
     */
    private int userChallengeId;
    private String child;
    /**
     * The tests expect the newest occurrence to carry this flag and an older one to lose it.
     */
    private boolean latest;
    /**
     * Ends at 23:59:59.000 of its last day; the tests expect null for a one-off challenge.
     */
    private Date expiryDate;
    private boolean accomplished;
    private Date accomplishedTime;
    /**
     * The tests expect 0 for a one-off, 1 for a daily repeat and 3 for a day-of-month repeat.
     */
    private byte interval;

    /**
     * Unboxes the Integer key, so this throws NullPointerException while no id is stored.
     */
    public int getId() {
        return id;
    }

    public int getUserChallengeId() {
        return userChallengeId;
    }

    public void setUserChallengeId(int userChallengeId) {
        this.userChallengeId = userChallengeId;
    }

    public void setChild(String child) {
        this.child = child;
    }

    public void setLatest(boolean latest) {
        this.latest = latest;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public boolean isAccomplished() {
        return accomplished;
    }

    public void setAccomplished(boolean accomplished) {
        this.accomplished = accomplished;
    }

    public Date getAccomplishedTime() {
        return accomplishedTime;
    }

    public void setAccomplishedTime(Date accomplishedTime) {
        this.accomplishedTime = accomplishedTime;
    }

    public byte getInterval() {
        return interval;
    }

    public void setInterval(byte interval) {
        this.interval = interval;
    }
}
