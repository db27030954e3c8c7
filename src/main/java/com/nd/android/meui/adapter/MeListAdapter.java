/*
 * Feeds a ListView from a list of page category items and picks one of three layouts by each
 * item's level. setItemList replaces the whole list, and dismissTip clears one item's tip flag and
 * redraws the list. Item rows show the title, a count badge only above zero, and a tip marker.
 */
package com.nd.android.meui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.meui.R;
import com.nd.android.pagesdk.bean.PageCategoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a home page: group titles, separators, and items with their message count and tip.
 */
public class MeListAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Starts empty so getCount works before any data arrives; setItemList keeps the caller's list
     * itself, so getData and later changes to that list reach the adapter directly.
     */
    private List<PageCategoryItem> mItems = new ArrayList<PageCategoryItem>();

    public MeListAdapter(Context context) {
        mContext = context;
    }

    public void setItemList(List<PageCategoryItem> items) {
        // Null becomes an empty list; there is no notifyDataSetChanged here, so the rows change on
        // screen once the caller notifies.
        mItems = items == null ? new ArrayList<PageCategoryItem>() : items;
    }

    public List<PageCategoryItem> getData() {
        return mItems;
    }

    /** The item's tip is seen: it goes away. */
    public void dismissTip(PageCategoryItem item) {
        item.setShowTip(false);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public PageCategoryItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per ItemLevel constant, numbered by ordinal, so the ListView hands back a
        // convertView only from a row of the same level; that is what lets getView reuse it
        // without checking its layout.
        return PageCategoryItem.ItemLevel.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemLevel().ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PageCategoryItem item = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        switch (item.getItemLevel()) {
            case SEPARATOR:
                // Separators carry no data, so a recycled view is returned unchanged.
                return convertView != null ? convertView : inflater.inflate(R.layout.me_list_separator, parent, false);
            case GROUP:
                View group = convertView != null ? convertView : inflater.inflate(R.layout.me_list_group, parent, false);
                ((TextView) group.findViewById(R.id.tvTitle)).setText(item.getTitle());
                return group;
            default:
                View row = convertView != null ? convertView : inflater.inflate(R.layout.me_list_item, parent, false);
                ((TextView) row.findViewById(R.id.tvTitle)).setText(item.getTitle());
                TextView count = (TextView) row.findViewById(R.id.tvCount);
                count.setText(String.valueOf(item.getMsgCount()));
                // A count of 0 or below hides the badge, e.g. 3 shows "3" and 0 shows nothing;
                // visibility is set every time because a recycled row may come from an item that
                // had a badge.
                count.setVisibility(item.getMsgCount() > 0 ? View.VISIBLE : View.GONE);
                row.findViewById(R.id.viewTip).setVisibility(item.isShowTip() ? View.VISIBLE : View.GONE);
                return row;
        }
    }
}
