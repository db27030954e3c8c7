/*
 * Defines the DBFlow row for a user's rank within one task, pairing a taskId and a userId with an
 * int rank.
 */
package com.nd.hy.android.elearning.compulsorynew.data.model;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;

/** A row of the TaskRank table of the compulsory-learning database. */
@Table(database = CompulsoryDatabase.class)
public class TaskRank {

    /**
     * Autoincrement key, and no constraint makes the taskId and userId pair unique.
     */
    @PrimaryKey(autoincrement = true)
    long id;

    @Column
    String taskId;

    @Column
    long userId;

    @Column
    int rank;
}
