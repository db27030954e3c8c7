package com.nd.hy.android.elearning.mystudy.util.policy;

import com.nd.hy.android.elearning.mystudy.util.policy.base.MethodProtocol;

import standin.Settings;

/** The pages of other e-learning modules that my-study opens, from the settings. */
public class MyStudyFacade {

    /** The course's study page, starting to play at once or not; the course id goes at the end. */
    public MethodProtocol getCourseStudy(boolean autoPlay) {
        String page = Settings.get("mystudy.course_study_page", "");
        return new MethodProtocol(page.isEmpty() ? "" : page + "?auto_play=" + autoPlay + "&course_id=");
    }
}
