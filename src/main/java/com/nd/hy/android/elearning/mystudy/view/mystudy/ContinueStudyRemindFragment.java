/*
 * Shows a learner's continue-study summary: a greeting title, a tip chosen by the info's type, a
 * studied-days line and a completion/stars line with their numbers highlighted, and a list of
 * courses. After creation, bindDefer shows the loading state and binds data from the store on an
 * io thread. Each onResume then requests fresh data, and onPause cancels that request. Both paths
 * end in showContent, which fills the views and stores the last info shown; whether that info
 * exists decides if a refresh error shows the failure state. The confirm button closes the host
 * activity, and tapping a course opens it through a module URI before closing.
 */
package com.nd.hy.android.elearning.mystudy.view.mystudy;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.nd.hy.android.elearning.mystudy.R;
import com.nd.hy.android.elearning.mystudy.module.CourseVos;
import com.nd.hy.android.elearning.mystudy.module.EleContinueStudyInfo;
import com.nd.hy.android.elearning.mystudy.store.ContinueStudyStore;
import com.nd.hy.android.elearning.mystudy.util.DimensUtils;
import com.nd.hy.android.elearning.mystudy.util.policy.ModuleCallFactory;
import com.nd.hy.android.elearning.mystudy.util.policy.base.MethodProtocol;
import com.nd.hy.android.elearning.mystudy.view.base.BaseFragment;
import com.nd.hy.android.elearning.mystudy.view.mystudy.adapter.ContinueStudyCourseAdapter;
import com.nd.hy.android.elearning.mystudy.widget.stateview.EleMyStudyCommonStateView;
import com.nd.hy.android.sdp.qa.view.utils.UCManagerUtil;
import com.nd.smartcan.appfactory.AppFactory;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class ContinueStudyRemindFragment extends BaseFragment implements View.OnClickListener, ContinueStudyCourseAdapter.OnClickGoStudyListener {
    private TextView mTvTitle;

    private TextView mTvDays;

    private TextView mTvStatus;

    private RecyclerView mRvRemindList;

    private TextView mTvConfirm;

    private TextView mTvContinueTip;

    private EleMyStudyCommonStateView mCommonStateView;

    private ContinueStudyCourseAdapter mAdapter;

    /**
     * Replaced in showContent by the info's item list, which is handed straight to the adapter.
     */
    private List<CourseVos> dataList = new ArrayList<>();

    private LinearLayoutManager mLayoutManager;

    /**
     * Null until showContent first runs; the refresh error handler uses it to tell "nothing shown
     * yet" from "stale content on screen".
     */
    private EleContinueStudyInfo mEleContinueStudyInfo;

    /**
     * Lives from onResume to onPause; a new one is created on every resume.
     */
    private Subscription mRefreshSubscription;

    /**
     * Lives for the whole fragment and is only cancelled in onDestroy.
     */
    private Subscription mBindSubscription;

    @Override
    protected int getLayoutId() {
        return R.layout.ele_mystudy_continue_study_fragment;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // initView must run first, because the other three steps use the found views; initList
        // must precede bindDefer, since showContent writes into mAdapter.
        initView();
        initEvents();
        initList();
        bindDefer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched again on every resume, so returning to the screen updates what was shown.
        requestRefreshData();
    }

    @Override
    public void onPause() {
        // Cancelling here stops refresh callbacks from updating views while the fragment is
        // paused.
        if (mRefreshSubscription != null) {
            mRefreshSubscription.unsubscribe();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mBindSubscription != null) {
            mBindSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void requestRefreshData() {
        // The store is asked with argument 0, and results are observed on the main thread because
        // the handlers touch views.
        mRefreshSubscription = ContinueStudyStore.get().requestContinueStudyInfo(0).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                handleInfo((EleContinueStudyInfo) o);
            }

            private void handleInfo(EleContinueStudyInfo eleContinueStudyInfo) {
                // A null result leaves whatever is already on screen unchanged.
                if (eleContinueStudyInfo != null) {
                    dataList.clear();
                    showContent(eleContinueStudyInfo);
                }
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                handleError((Throwable) o);
            }

            private void handleError(Throwable throwable) {
                // The failure state replaces the screen only when nothing has been shown yet;
                // otherwise the old content stays and only a snackbar reports the error.
                if (mEleContinueStudyInfo == null) {
                    mCommonStateView.showLoadFail();
                }
                showSnackBar(throwable);
            }
        });

    }

    private void bindDefer() {
        // The loading state stays until showContent switches to content; a bind error is only
        // printed, so the state view is not changed by it.
        mCommonStateView.showLoading();
        // defer postpones the store call until subscription, so with subscribeOn it runs on the io
        // scheduler rather than the calling thread.
        mBindSubscription = Observable.defer(new Func0<Observable<EleContinueStudyInfo>>() {
            @Override
            public Observable<EleContinueStudyInfo> call() {
                return bindInfo();
            }

            private Observable<EleContinueStudyInfo> bindInfo() {
                return ContinueStudyStore.get().bindContinueStudyInfo(0);
            }
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                handleInfo((EleContinueStudyInfo) o);
            }

            private void handleInfo(EleContinueStudyInfo eleContinueStudyInfo) {
                if (eleContinueStudyInfo != null) {
                    showContent(eleContinueStudyInfo);
                }
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                handleError((Throwable) o);
            }

            private void handleError(Throwable throwable) {
                throwable.printStackTrace();
            }
        });

    }


    private void showContent(EleContinueStudyInfo eleContinueStudyInfo) {
        mCommonStateView.showContent();
        mEleContinueStudyInfo = eleContinueStudyInfo;

        // The title template is filled with the current user's nickname.
        mTvTitle.setText(String.format(getString(R.string.ele_remind_study_title), UCManagerUtil.getNickName()));
        //根据类型设置文案
        if ("morethen".equals(eleContinueStudyInfo.getType())) {
            mTvContinueTip.setText(getString(R.string.ele_remind_more_then_tip));
        } else if ("lessthen".equals(eleContinueStudyInfo.getType())) {
            mTvContinueTip.setText(getString(R.string.ele_remind_less_then_tip));
        } else if ("no".equals(eleContinueStudyInfo.getType())) {
            mTvContinueTip.setText(getString(R.string.ele_remind_no_tip));
        }

        String str = String.format(getString(R.string.ele_remind_days_prefix), eleContinueStudyInfo.getTotalStudyDay());
        String strOfStar = String.format(getString(R.string.ele_remind_study_status), eleContinueStudyInfo.getTotalCompleteCourse(), eleContinueStudyInfo.getTotalReceiveStar());

        // The decimal lengths of the three numbers give the span widths, e.g. 120 studied days
        // gives dslong = 3.
        int dslong = String.valueOf(eleContinueStudyInfo.getTotalStudyDay()).length();
        int cslong = String.valueOf(eleContinueStudyInfo.getTotalCompleteCourse()).length();
        int sslong = String.valueOf(eleContinueStudyInfo.getTotalReceiveStar()).length();

        // Only the language code is checked; an empty code counts as Chinese, and any language
        // other than Chinese or English gets no spans.
        String language = getResources().getConfiguration().locale.getLanguage();

        SpannableString spanTextOfDays = new SpannableString(str);
        SpannableString spanTextOfStatus = new SpannableString(strOfStar);

        // Highlight the numbers at their fixed positions in the localized texts
        if (TextUtils.isEmpty(language) || language.endsWith("zh")) {
            // Offsets assume the numbers sit at fixed character positions in the Chinese
            // templates, so editing those strings means updating these numbers. With 120 days,
            // characters 11 to 14 get the color and 24dp size; on the status line the course count
            // starts at 4, and with cslong = 2 the stars span starts at 2 + 12 = 14.
            spanTextOfDays.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color14)), 11, dslong + 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanTextOfDays.setSpan(new AbsoluteSizeSpan(DimensUtils.dip2px(getActivity(), 24)), 11, dslong + 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            spanTextOfStatus.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color14)), 4, cslong + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanTextOfStatus.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color19)), cslong + 12, cslong + 12 + sslong, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (language.endsWith("en")) {
            // English positions: days start at 9, the course count at 13, and the stars at 13 +
            // cslong + 24, e.g. 38 when cslong = 1.
            spanTextOfDays.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color14)), 9, dslong + 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanTextOfDays.setSpan(new AbsoluteSizeSpan(DimensUtils.dip2px(getActivity(), 24)), 9, dslong + 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            spanTextOfStatus.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color14)), 13, cslong + 13, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanTextOfStatus.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color19)), 13 + cslong + 24, 13 + cslong + 24 + sslong, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        mTvDays.setText(spanTextOfDays);
        mTvStatus.setText(spanTextOfStatus);
        // The adapter is given the same list object that the info holds, together with the type.
        dataList = eleContinueStudyInfo.getItem();
        mAdapter.setmDataList(dataList);
        mAdapter.setType(eleContinueStudyInfo.getType());
        mAdapter.notifyDataSetChanged();

    }

    private void initList() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mAdapter = new ContinueStudyCourseAdapter(getActivity(), this);
        mRvRemindList.setLayoutManager(mLayoutManager);
        // Fixed size is off, so changes in the list's contents may resize the RecyclerView.
        mRvRemindList.setHasFixedSize(false);
        mRvRemindList.setAdapter(mAdapter);
    }

    private void initEvents() {
        mTvConfirm.setOnClickListener(this);
    }

    private void initView() {
        mTvTitle = findViewCall(R.id.tv_ele_mystudy_remind_title);
        mTvDays = findViewCall(R.id._tv_ele_mystudy_remind_days);
        mTvStatus = findViewCall(R.id.tv_ele_mystudy_remind_status);
        mRvRemindList = findViewCall(R.id.rv_ele_mystudy_remind_course_list);
        mTvConfirm = findViewCall(R.id.tv_ele_mystudy_remind_confirm);
        mTvContinueTip = findViewCall(R.id.tv_continue_tip);
        mCommonStateView = findViewCall(R.id.ele_fl_common_state_learning);
    }

    /**
     * No arguments bundle is set; all data comes from the store.
     */
    public static ContinueStudyRemindFragment newInstance() {
        ContinueStudyRemindFragment fragment = new ContinueStudyRemindFragment();
        return fragment;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Only the confirm view is registered with this listener, so it is the only id handled.
        if (i == R.id.tv_ele_mystudy_remind_confirm) {
            getActivity().finish();
        }
    }

    @Override
    public void goStudy(CourseVos courseVos) {
        // The course id is appended directly to the component URI from the study protocol to build
        // the page address.
        MethodProtocol courseStudyMothod = ModuleCallFactory.getMyStudyFacade().getCourseStudy(false);
        String uri = courseStudyMothod.getCmpUri();
        // With an empty URI no page is opened, but the activity is still finished below.
        if (!TextUtils.isEmpty(uri)) {
            AppFactory.instance().goPage(getActivity(), uri + courseVos.getCourseId());
        }
        getActivity().finish();
    }
}
