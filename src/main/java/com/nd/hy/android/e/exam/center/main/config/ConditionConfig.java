/*
 * An immutable filter for the exam list, holding a tag id and a sort type, built through Builder.
 */
package com.nd.hy.android.e.exam.center.main.config;

/**
 * Function :测验列表的筛选条件（标签、排序类型）
 */
public class ConditionConfig {

    private final String mTagId;
    private final int mSortType;

    private ConditionConfig(String tagId, int sortType) {
        mTagId = tagId;
        mSortType = sortType;
    }

    /**
     * null: no tag filter
     */
    public String getTagId() {
        return mTagId;
    }

    public int getSortType() {
        return mSortType;
    }

    public static class Builder {
        private String mTagId;
        /**
         * Stays 0 when setSortType is never called.
         */
        private int mSortType;

        public Builder setTagId(String tagId) {
            mTagId = tagId;
            return this;
        }

        public Builder setSortType(int sortType) {
            mSortType = sortType;
            return this;
        }

        /**
         * An unset tag stays null, which means no tag filter. For example, new
         * Builder().setSortType(1).build() filters by no tag and carries sort type 1.
         */
        public ConditionConfig build() {
            return new ConditionConfig(mTagId, mSortType);
        }
    }
}
