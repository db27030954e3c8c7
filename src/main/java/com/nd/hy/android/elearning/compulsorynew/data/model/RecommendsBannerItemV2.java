/*
 * Defines the DBFlow row for a banner of the second form, which has a cmpUrl target in place of a
 * plain URL and adds a sortNumber.
 */
package com.nd.hy.android.elearning.compulsorynew.data.model;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;

/** A row of the RecommendsBannerItemV2 table of the compulsory-learning database. */
@Table(database = CompulsoryDatabase.class)
public class RecommendsBannerItemV2 {

    /**
     * SQLite numbers each row when it is inserted.
     */
    @PrimaryKey(autoincrement = true)
    long id;

    @Column
    String title;

    @Column
    String imageUrl;

    @Column
    String cmpUrl;

    @Column
    int sortNumber;
}
