/*
 * Shows one search type's results in a plain vertical list that the host drives through search().
 * Each call cancels the previous query, runs every provider of the type on an io thread, merges
 * their first pages into one list and swaps it into the adapter on the main thread. An empty
 * keyword clears and hides the list instead. Rows are bound by the results themselves, and a tap
 * goes to the type's onClick with the extras that newInstance stored in the arguments.
 */
package com.nd.module_im.search_v2.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.module_im.R;
import com.nd.module_im.search_v2.pojo.SearchResult;
import com.nd.module_im.search_v2.provider.SearchProvider;
import com.nd.module_im.search_v2.type.ISearchType;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Search results of one search type for the picker's query, over its recent list; hidden while the
 * query is empty. A chosen result goes to the type's onClick with the picker's extras.
 */
public class SearchFragment extends Fragment {
    private static final String ARG_TYPE = "search_type";
    private static final String ARG_EXTRAS = "extras";
    /**
     * Every provider is asked for offset 0 and at most this many results, and later pages are
     * never requested here, so a type with three providers can show up to 150 rows.
     */
    private static final int PAGE_SIZE = 50;

    private ISearchType mSearchType;
    private RecyclerView mRecyclerView;
    /**
     * Backing list of the adapter, replaced as a whole by each finished query.
     */
    private final List<SearchResult> mResults = new ArrayList<>();
    /**
     * The running query, kept so a newer keyword or the view's destruction can cancel it before
     * its result lands in the list.
     */
    private Subscription mSubscription;

    /** Implemented by hosts that can switch the virtual organisation searched. */
    public interface SwitchVOrgCallback {
    }

    /**
     * The type is stored as a Serializable, so it must stay serializable; extras may be null and
     * are handed unchanged to every click.
     */
    public static SearchFragment newInstance(ISearchType searchType, Bundle extras) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_TYPE, searchType);
        args.putBundle(ARG_EXTRAS, extras);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set together with the list, so whenever search() gets past its null check on the list,
        // mSearchType is set as well.
        mSearchType = (ISearchType) getArguments().getSerializable(ARG_TYPE);
        mRecyclerView = new RecyclerView(inflater.getContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        mRecyclerView.setBackgroundColor(0xFFFFFFFF);
        mRecyclerView.setAdapter(new ResultAdapter());
        // Starts hidden; the first finished query for a non-empty keyword shows it.
        mRecyclerView.setVisibility(View.GONE);
        return mRecyclerView;
    }

    /** The search field is the host's; nothing to add to it here. */
    public void initSearchHead(SearchView searchView) {
    }

    public void search(final String keyword) {
        // Cancels first, so even a dropped or empty keyword stops an older query from filling the
        // list afterwards.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        // Before the view exists the keyword is dropped, not queued.
        if (mRecyclerView == null) {
            return;
        }
        // An empty or null keyword clears and hides the list without asking the providers.
        if (TextUtils.isEmpty(keyword)) {
            mResults.clear();
            mRecyclerView.setVisibility(View.GONE);
            return;
        }
        mSubscription = Observable.create(new Observable.OnSubscribe<List<SearchResult>>() {
            @Override
            public void call(Subscriber<? super List<SearchResult>> subscriber) {
                List<SearchResult> results = new ArrayList<>();
                try {
                    // Providers run one after another in list order, and their results are
                    // concatenated in that order, not re-sorted.
                    for (Object provider : mSearchType.getSearchProvider()) {
                        //noinspection unchecked
                        results.addAll(((SearchProvider<SearchResult>) provider).search(keyword, 0, PAGE_SIZE));
                    }
                } catch (Throwable throwable) {
                    // One failing provider discards the results of all providers for this keyword,
                    // and the list keeps showing the previous ones.
                    subscriber.onError(throwable);
                    return;
                }
                subscriber.onNext(results);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<SearchResult>>() {
                    @Override
                    public void call(List<SearchResult> results) {
                        // Runs on the main thread: replaces the whole list and shows it even when
                        // the query found nothing.
                        mResults.clear();
                        mResults.addAll(results);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    /**
     * Reads mResults directly, so its item count follows the latest completed query.
     */
    private class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Anonymous subclass because RecyclerView.ViewHolder is abstract; child views are
            // looked up by id on every bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.common_list_item_vertical, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final SearchResult result = mResults.get(position);
            // Each result fills its own avatar and title, so its entity kind decides how the
            // avatar is loaded.
            result.setAvatar((ImageView) holder.itemView.findViewById(R.id.ivImage));
            result.setMainTitle((TextView) holder.itemView.findViewById(R.id.tvItemTitle));
            holder.itemView.findViewById(R.id.tvItemSubTitle).setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //noinspection unchecked
                    mSearchType.onClick(v, result, getArguments().getBundle(ARG_EXTRAS));
                }
            });
        }

        @Override
        public int getItemCount() {
            return mResults.size();
        }
    }
}
