// Stands in for me.henrytao:recyclerview's RecyclerViewAdapter (not served by Maven Central): wraps
// a base adapter with a fixed number of header rows before and footer rows after its items.
package me.henrytao.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 1 << 20;
    private static final int TYPE_FOOTER = 2 << 20;
    private final RecyclerView.Adapter mBaseAdapter;
    private final int mHeaderCount;
    private final int mFooterCount;

    public RecyclerViewAdapter(final RecyclerView.Adapter baseAdapter, int headerCount, int footerCount) {
        mBaseAdapter = baseAdapter;
        mHeaderCount = headerCount;
        mFooterCount = footerCount;
        baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public int getHeaderCount() {
        return mHeaderCount;
    }

    public abstract RecyclerView.ViewHolder onCreateHeaderViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder onCreateFooterViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    public abstract void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public int getItemCount() {
        return mHeaderCount + mBaseAdapter.getItemCount() + mFooterCount;
    }

    /** A header's view type is its index (so each header row gets its own view). */
    @Override
    public int getItemViewType(int position) {
        int base = mBaseAdapter.getItemCount();
        if (position < mHeaderCount) {
            return TYPE_HEADER + position;
        }
        if (position >= mHeaderCount + base) {
            return TYPE_FOOTER + position - mHeaderCount - base;
        }
        return mBaseAdapter.getItemViewType(position - mHeaderCount);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType >= TYPE_FOOTER) {
            return onCreateFooterViewHolder(inflater, parent, viewType - TYPE_FOOTER);
        }
        if (viewType >= TYPE_HEADER) {
            return onCreateHeaderViewHolder(inflater, parent, viewType - TYPE_HEADER);
        }
        return mBaseAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int base = mBaseAdapter.getItemCount();
        if (position < mHeaderCount) {
            onBindHeaderViewHolder(holder, position);
        } else if (position >= mHeaderCount + base) {
            onBindFooterViewHolder(holder, position - mHeaderCount - base);
        } else {
            mBaseAdapter.onBindViewHolder(holder, position - mHeaderCount);
        }
    }
}
