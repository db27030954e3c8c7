/*
 * Inflates a layout into a vertical LinearLayout and makes the whole view clickable. setValue
 * stores the header item and its URL values and fills the texts, and onClick passes the stored
 * target to JumpHelper.
 */
package com.nd.android.meui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.meui.R;
import com.nd.android.meui.util.JumpHelper;
import com.nd.android.pagesdk.bean.PageHeaderItem;

import utils.urlParam.UrlMacroparameterUtils;

/**
 * A stat of the page header: its value above its title; a tap opens its target.
 */
public class MeTextNumberView extends LinearLayout implements View.OnClickListener {

    private PageHeaderItem mItem;
    private UrlMacroparameterUtils.UrlParamValue mParam;

    public MeTextNumberView(Context context) {
        this(context, R.layout.me_view_text_number);
    }

    /**
     * Subclasses pass their own layout here; it must hold tvValue and tvTitle, which setValue
     * looks up by id.
     */
    protected MeTextNumberView(Context context, int layoutId) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(layoutId, this, true);
        setOnClickListener(this);
    }

    public void setValue(PageHeaderItem item, UrlMacroparameterUtils.UrlParamValue param) {
        mItem = item;
        mParam = param;
        ((TextView) findViewById(R.id.tvValue)).setText(item.getValue());
        ((TextView) findViewById(R.id.tvTitle)).setText(item.getTitle());
    }

    @Override
    public void onClick(View v) {
        // Before setValue there is no item, so a tap does nothing; an empty target makes
        // performHeaderJump return false, which also opens nothing.
        if (mItem != null) {
            JumpHelper.performHeaderJump(getContext(), mItem.getTargetUri(), mParam);
        }
    }
}
