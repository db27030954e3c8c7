/*
 * Builds the link to the course study page from my-study's course_study_page setting and returns
 * it as a MethodProtocol, so the caller can append a course id.
 */
package com.nd.hy.android.elearning.mystudy.util.policy;

import com.nd.hy.android.elearning.mystudy.store.ContinueStudyStore;
import com.nd.hy.android.elearning.mystudy.util.policy.base.MethodProtocol;
import com.nd.smartcan.appfactory.AppFactory;

/** The pages of other e-learning modules that my-study opens, from the host's configuration of my-study. */
public class MyStudyFacade {

    /** The course's study page, starting to play at once or not; the course id goes at the end. */
    public MethodProtocol getCourseStudy(boolean autoPlay) {
        String page = AppFactory.instance().getConfigManager().getServiceBean(ContinueStudyStore.COMPONENT_ID)
                .getProperty("course_study_page", "");
        // A configured page P with autoPlay true gives P?auto_play=true&course_id=, while an unset
        // page gives "" and not a half-built link.
        return new MethodProtocol(page.isEmpty() ? "" : page + "?auto_play=" + autoPlay + "&course_id=");
    }
}
