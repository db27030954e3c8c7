/*
 * Holds a course's id and name from the continuous-study record; it has only getters, so the JSON
 * conversion fills it.
 */
package com.nd.hy.android.elearning.mystudy.module;

import java.io.Serializable;

/** A course that the continue-study reminder offers. */
public class CourseVos implements Serializable {

    /**
     * A fixed value keeps serialized copies readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private String courseId;

    private String courseName;

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }
}
