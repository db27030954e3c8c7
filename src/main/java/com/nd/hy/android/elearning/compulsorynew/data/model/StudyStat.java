/*
 * Defines the DBFlow row of a user's study totals: hours as a double and a finishCount as an int.
 */
package com.nd.hy.android.elearning.compulsorynew.data.model;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;

/** A row of the StudyStat table of the compulsory-learning database. */
@Table(database = CompulsoryDatabase.class)
public class StudyStat {

    /**
     * SQLite numbers each row when it is inserted, and no constraint makes userId unique.
     */
    @PrimaryKey(autoincrement = true)
    long id;

    @Column
    long userId;

    @Column
    double totalHour;

    @Column
    int finishCount;
}
