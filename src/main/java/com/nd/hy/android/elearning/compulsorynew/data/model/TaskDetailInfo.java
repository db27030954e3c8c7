/*
 * Defines the DBFlow row holding a task's detail as one string, tied to a taskId but keyed by an
 * autoincrement id.
 */
package com.nd.hy.android.elearning.compulsorynew.data.model;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;

/** A row of the TaskDetailInfo table of the compulsory-learning database. */
@Table(database = CompulsoryDatabase.class)
public class TaskDetailInfo {

    @PrimaryKey(autoincrement = true)
    long id;

    @Column
    String taskId;

    @Column
    String detail;
}
