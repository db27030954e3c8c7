/*
 * Shows the continuous-study record's courses in a RecyclerView, one plain TextView row each. Each
 * row's text depends on the record's type, and tapping a row hands its course to the
 * OnClickGoStudyListener. Neither setter notifies the RecyclerView, so the owner refreshes it
 * after calling setType and setmDataList.
 */
package com.nd.hy.android.elearning.mystudy.view.mystudy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.hy.android.elearning.mystudy.R;
import com.nd.hy.android.elearning.mystudy.module.CourseVos;
import com.nd.hy.android.elearning.mystudy.util.DimensUtils;

import java.util.ArrayList;
import java.util.List;

/** The reminder's courses, one row each; tapping a row goes to study it. */
public class ContinueStudyCourseAdapter extends RecyclerView.Adapter<ContinueStudyCourseAdapter.Holder> {

    public interface OnClickGoStudyListener {
        void goStudy(CourseVos courseVos);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }

    private final Context mContext;
    private final OnClickGoStudyListener mListener;
    /**
     * Starts empty, so getItemCount is 0 before any data arrives; setmDataList keeps the caller's
     * own list rather than a copy.
     */
    private List<CourseVos> mDataList = new ArrayList<>();
    private String mType;

    public ContinueStudyCourseAdapter(Context context, OnClickGoStudyListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void setmDataList(List<CourseVos> dataList) {
        mDataList = dataList;
    }

    /** The record's type: with "no" (nothing studied yet) the rows offer to start, else to go on. */
    public void setType(String type) {
        mType = type;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(mContext);
        // 12 dip on every side, converted for the screen: at density 2, 12 × 2 + 0.5 = 24.5, which
        // truncates to 24 px.
        int padding = DimensUtils.dip2px(mContext, 12);
        view.setPadding(padding, padding, padding, padding);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final CourseVos course = mDataList.get(position);
        // Any type other than "no", including null before setType is called, picks the go-on text;
        // the string takes the course name as its format argument.
        int text = "no".equals(mType) ? R.string.ele_remind_start_study : R.string.ele_remind_go_study;
        ((TextView) holder.itemView).setText(mContext.getString(text, course.getCourseName()));
        // The listener is set again at every bind, so a recycled row always hands over the course
        // it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.goStudy(course);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }
}
