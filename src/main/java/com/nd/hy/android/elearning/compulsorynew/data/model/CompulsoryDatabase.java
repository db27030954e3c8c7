/*
 * Declares the DBFlow database that every model's @Table annotation points to, under NAME at
 * VERSION, and lists its thirteen table classes.
 */
package com.nd.hy.android.elearning.compulsorynew.data.model;

import com.raizlabs.android.dbflow.annotation.Database;

/** The compulsory-learning database, whose tables CompulsoryBase_Provider serves. */
@Database(name = CompulsoryDatabase.NAME, version = CompulsoryDatabase.VERSION)
public final class CompulsoryDatabase {

    public static final String NAME = "ForceLearningNew";

    /**
     * DBFlow passes this to SQLite's version check, and a higher value is what starts its upgrade
     * path on devices holding an older copy.
     */
    public static final int VERSION = 1;

    private static final Class<?>[] TABLES = {
            StudyLog.class,
            RecommendsBannerItem.class,
            RecommendsBannerItemV2.class,
            RankReportInfo.class,
            TaskResource.class,
            TaskResourceV2.class,
            StudyStat.class,
            StudyTaskInfo.class,
            TaskDetailInfo.class,
            CommonTask.class,
            ModuleSetting.class,
            TaskRank.class,
            RankChangeinfo.class
    };

    private CompulsoryDatabase() {
    }

    public static Class<?>[] tables() {
        // Returns a copy, so a caller that changes the array it gets leaves TABLES as it was.
        return TABLES.clone();
    }
}
