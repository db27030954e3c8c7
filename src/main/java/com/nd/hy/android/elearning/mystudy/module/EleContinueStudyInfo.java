/*
 * Holds the continuous-study record as the server sends it, filled by retrofit's JSON conversion
 * because it has only getters; ContinueStudyStore caches it per type, and the course adapter reads
 * its type and item.
 */
package com.nd.hy.android.elearning.mystudy.module;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's continuous-study record: how it compares ("morethen", "lessthen", "no"), the days studied, courses
 * completed and stars received, and the courses to go on with.
 */
public class EleContinueStudyInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;

    private int totalStudyDay;

    private int totalCompleteCourse;

    private int totalReceiveStar;

    private List<CourseVos> item;

    public String getType() {
        return type;
    }

    public int getTotalStudyDay() {
        return totalStudyDay;
    }

    public int getTotalCompleteCourse() {
        return totalCompleteCourse;
    }

    public int getTotalReceiveStar() {
        return totalReceiveStar;
    }

    public List<CourseVos> getItem() {
        // Never returns null: a missing list gives a new empty list, so callers can loop over it
        // or size it without a check; anything added to that empty list is not kept.
        return item == null ? new ArrayList<CourseVos>() : item;
    }
}
