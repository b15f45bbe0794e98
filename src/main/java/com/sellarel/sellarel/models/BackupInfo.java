package com.sellarel.sellarel.models;

import io.realm.RealmObject;

/** Day of year and year of the last backup (single row). */
public class BackupInfo extends RealmObject {
    private Integer day;
    private Integer year;

    public int getDay() {
        return day;
    }

    public void setDay(Integer day) {
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }
}
