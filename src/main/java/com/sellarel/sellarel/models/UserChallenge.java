/*
 * Realm row for a challenge template for one child; Database.addChallenge turns it into Challenge
 * occurrences. The recurring flag decides whether later occurrences follow, and dayOfWeek or
 * dayOfMonth change when each one ends.
 */
package com.sellarel.sellarel.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** A challenge definition for a child; -1 marks an unset day of week or month. */
public class UserChallenge extends RealmObject {
    /**
     * Primary key; Database.addUserChallenge returns it, and Challenge.userChallengeId points back
     * to it.
     */
    @PrimaryKey
    private Integer id;
    private String name;
    private int point;
    private String child;
    /**
     * Without pro, the add dialog refuses a recurring challenge and opens BuyProActivity instead.
     */
    private boolean recurring;
    /**
     * Day of month; in the tests an occurrence made on 5 June with 10 ends on 9 June, and with 5
     * it ends on 4 July.
     */
    private Integer dayOfMonth;
    private String description;
    /**
     * Holds a Calendar.DAY_OF_WEEK value; the occurrence ends the day before the next such
     * weekday. From Wednesday 5 June, Friday ends on 6 June and Wednesday on 11 June.
     */
    private Integer dayOfWeek;

    /**
     * Unboxes the Integer key, so this throws NullPointerException while no id is stored.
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

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getChild() {
        return child;
    }

    public void setChild(String child) {
        this.child = child;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public void setRecurring(boolean recurring) {
        this.recurring = recurring;
    }

    /**
     * Unboxing throws NullPointerException if dayOfMonth was never set; callers store -1 rather
     * than null.
     */
    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(Integer dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Unboxing throws NullPointerException if dayOfWeek was never set; callers store -1 rather
     * than null.
     */
    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(Integer dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }
}
