/*
 * Hands out one shared MyStudyFacade, created when the class loads, so every caller gets the same
 * instance.
 */
package com.nd.hy.android.elearning.mystudy.util.policy;

/** Where my-study finds the calls into other modules. */
public final class ModuleCallFactory {

    private static final MyStudyFacade MY_STUDY_FACADE = new MyStudyFacade();

    private ModuleCallFactory() {
    }

    public static MyStudyFacade getMyStudyFacade() {
        return MY_STUDY_FACADE;
    }
}
