/*
 * Shows the recent contacts of one search type in a list, with header rows above them, and passes
 * the text typed into a SearchView to a SearchFragment. The search type, its optional sub-types,
 * the title and the file-assistant flag all come from the launching intent's extras. onCreate must
 * run initComponent before getData, because getData uses the progress bar, search type and adapter
 * that initComponent sets up. Clicking a sub-type row opens another instance of this activity for
 * a result, and an OK result is passed back up the chain of instances as each one finishes.
 */
package com.nd.module_im.search_v2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.module_im.R;
import com.nd.module_im.appFactoryComponent.IMComConfig;
import com.nd.module_im.common.activity.BaseIMCompatActivity;
import com.nd.module_im.common.singleton.AvatarManger;
import com.nd.module_im.common.utils.ActivityUtil;
import com.nd.module_im.common.widget.SimpleDividerItemDecoration;
import com.nd.module_im.im.fragment.ChatFragment_FileAssistant;
import com.nd.module_im.search_v2.fragment.SearchFragment;
import com.nd.module_im.search_v2.pojo.SearchResult;
import com.nd.module_im.search_v2.type.ISearchType;
import com.nd.sdp.android.common.res.StyleUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.henrytao.recyclerview.BaseAdapter;
import me.henrytao.recyclerview.RecyclerViewAdapter;

import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SelectContactActivity extends BaseIMCompatActivity implements SearchFragment.SwitchVOrgCallback {
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_SEARCH_TYPE = "search_type";
    public static final String PARAM_SUB_SEARCHTYPE = "sub_search_type";
    public static final String PARAM_NEED_FILE_ASSITANCE = "need_file_assist";
    public static final String PARAM_SHOW_VORG = "show_vorg";

    /**
     * Request code for nested instances started by startSubtype; REQUEST_SWITCH_ORG is 0x1002, and
     * any request code other than this one takes the default branch in onActivityResult.
     */
    private static final int REQUEST_SUBTYPE = 0x1001;
    /**
     * Fragment tag used to find the SearchFragment again after recreation, so a second copy is not
     * added on top of the restored one.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private static final String TAG_SEARCH = "search";
    private static final int REQUEST_SWITCH_ORG = REQUEST_SUBTYPE + 1;

    private RecyclerView mRvRecent;

    /**
     * Holds the recent-contact rows; HeaderAdapter wraps it and places the header rows before
     * them.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private SearchResultAdapter mAdapter;
    private Toolbar mToolbar;
    private SearchView mSearchView;

    private SearchFragment mSearchFragment;
    /**
     * Read from the PARAM_SEARCH_TYPE extra; it supplies the section name and the recent list, and
     * it handles row clicks.
     */
    protected ISearchType mSearchType;

    /**
     * The SearchView's own close button; its width is set to 0 to hide it while the query is
     * empty.
     */
    private View mSearchCloseView;
    private ProgressBar mPb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initComponent(savedInstanceState);
        getData();
    }


    protected void initComponent(Bundle savedInstanceState) {
        setContentView(R.layout.im_chat_activity_select_recent_contact);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRvRecent = ((RecyclerView) findViewById(R.id.rv_recent_contact));
        mRvRecent.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The adapter and mSearchType must both exist before generateHeaderAdapter runs: it wraps
        // mAdapter and calls mSearchType.getRecentSectionName.
        mAdapter = new SearchResultAdapter();
        ArrayList<ISearchType> subtypeList = getSubSearchType();
        mSearchType = getSearchType();

        HeaderAdapter wrapperAdapter = generateHeaderAdapter(subtypeList);
        mRvRecent.setAdapter(wrapperAdapter);

        mPb = (ProgressBar) findViewById(R.id.pb);

        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up by tag instead of adding another.
        if (savedInstanceState != null) {
            mSearchFragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag(TAG_SEARCH);
        }
        if (mSearchFragment == null) {
            mSearchFragment = SearchFragment.newInstance(mSearchType, getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, mSearchFragment, TAG_SEARCH)
                    .commit();
        }

        // Runs after the fragment is set, because the query listener calls mSearchFragment.search
        // on every change.
        initSearchView();
    }

    private void initSearchView() {
        mSearchView = (SearchView) findViewById(R.id.search_view);
        // Expands the field at once; clearFocus then stops it from taking focus on start.
        mSearchView.setIconified(false); // 展开searchview
        mSearchView.clearFocus();

        mSearchCloseView = mSearchView.findViewById(R.id.search_close_btn);
        // Hides the close button at start, since the query is empty.
        mSearchCloseView.getLayoutParams().width = 0;

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView itself; searching
                // already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query collapses the close button to width 0, and any text sets width -2
                // (wrap content); requestLayout applies the new width.
                if (TextUtils.isEmpty(newText)) {
                    mSearchCloseView.getLayoutParams().width = 0;
                } else {
                    mSearchCloseView.getLayoutParams().width = -2;
                }
                mSearchView.requestLayout();
                // Every change is forwarded, including a cleared query, so the fragment can update
                // or reset its results.
                mSearchFragment.search(newText);
                return false;
            }
        });
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search field ends the whole activity; returning true consumes the
                // event.
                finish();
                return true;
            }
        });
    }

    /**
     * Builds the non-sub-type header rows in display order: first the recent-section hint, then
     * the file-assistant row if both the intent flag and IMComConfig allow it. HeaderAdapter puts
     * the sub-type rows before these, so two sub-types plus the file assistant give headers 0 and
     * 1 as sub-types, 2 as the hint and 3 as the file assistant.
     */
    @NonNull
    private HeaderAdapter generateHeaderAdapter(ArrayList<ISearchType> subtypeList) {
        List<HeaderItem> headerItems = new ArrayList<>();
        // 最近联系人section header
        @StringRes int recentSectionName = mSearchType.getRecentSectionName();
        RecentSectionHint recentSectionHint = new RecentSectionHint(recentSectionName);
        headerItems.add(recentSectionHint);

        // 文件传输大师
        boolean needFileAssist = getIntent().getBooleanExtra(PARAM_NEED_FILE_ASSITANCE, false);
        if (needFileAssist && IMComConfig.isFileAideVisible()) {
            headerItems.add(new FileAssistanceHeader());
        }

        return new HeaderAdapter(mAdapter, subtypeList, headerItems);
    }

    /**
     * Returns null when the extra is absent; HeaderAdapter treats null as no sub-types.
     */
    public ArrayList<ISearchType> getSubSearchType() {
        // noinspection unchecked
        return (ArrayList<ISearchType>) getIntent().getSerializableExtra(PARAM_SUB_SEARCHTYPE);
    }

    /**
     * Must be present in the extras: initComponent calls methods on the result straight away.
     */
    public ISearchType getSearchType() {
        return (ISearchType) getIntent().getSerializableExtra(PARAM_SEARCH_TYPE);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        String title = getIntent().getStringExtra(PARAM_TITLE);
        mToolbar.setTitle(title);
    }

    public void setToolbarTitle(@StringRes int title) {
        // noinspection ConstantConditions
        getSupportActionBar().setTitle(title);
    }

    /**
     * Shows the progress bar, then calls searchRecentList with an empty query on an IO thread and
     * delivers the list on the main thread. The list is cast to List<SearchResult> and given to
     * the adapter. An error is printed and shown in a toast. The progress bar is hidden by the
     * completion action.
     */
    private void getData() {
        mPb.setVisibility(View.VISIBLE);
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                subscriber.onNext(mSearchType.searchRecentList(SelectContactActivity.this, "", false));
                subscriber.onCompleted();
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object searchResults) {
                        // noinspection unchecked
                        mAdapter.setResults((List<SearchResult>) searchResults);
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (throwable != null) {
                            throwable.printStackTrace();
                            Toast.makeText(SelectContactActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        mPb.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Row clicks are handled by the search type, which also gets this activity's extras so it can
     * use the caller's parameters.
     */
    public void onItemClick(View view, SearchResult result) {
        mSearchType.onClick(view, result, getIntent().getExtras());
    }

    /**
     * Called by HeaderAdapter when a sub-type row is clicked.
     */
    public void onSubItemClick(Activity context, Bundle bundle, ISearchType searchType) {
        startSubtype(context, bundle, searchType);
    }

    /**
     * Not static, because its click listener calls the activity's onFileAssistantClick.
     */
    public class FileAssistanceHeader implements HeaderItem {

        @Override
        public View inflateView(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.common_list_item_vertical, parent, false);

            // 头像
            ImageView ivAvatar = (ImageView) view.findViewById(R.id.ivImage);
            AvatarManger.instance.displayAvatar(MessageEntity.APP_AGENT, MessageEntity.FILE_ASSISTANT_URI, ivAvatar, true);

            // 标题
            TextView tvTitle = (TextView) view.findViewById(R.id.tvItemTitle);
            tvTitle.setText(R.string.im_chat_file_assistant);

            // 无副标题
            view.findViewById(R.id.tvItemSubTitle).setVisibility(View.GONE);

            view.setOnClickListener(mOnFileTransfer);
            return view;
        }

        private View.OnClickListener mOnFileTransfer = new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                onFileAssistantClick(v);
            }
        };
    }

    /**
     * Opens the file-assistant chat with this activity's extras passed on. It then finishes with
     * RESULT_OK, so a parent instance waiting on REQUEST_SUBTYPE finishes too.
     */
    protected void onFileAssistantClick(View v) {
        Intent intent = ActivityUtil.getChatIntent(v.getContext(), MessageEntity.FILE_ASSISTANT_URI, null,
                null, ChatFragment_FileAssistant.class);
        intent.putExtras(getIntent().getExtras());
        v.getContext().startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Keeps only a string resource id, which inflateView sets as the text of the section header.
     */
    public static class RecentSectionHint implements HeaderItem, Serializable {
        private int sectionName;

        public RecentSectionHint(int name) {
            sectionName = name;
        }

        @Override
        public View inflateView(LayoutInflater inflater, ViewGroup parent) {
            TextView textView = (TextView) inflater.inflate(R.layout.im_chat_item_recent_header_spacing, parent, false);
            textView.setText(sectionName);
            return textView;
        }
    }

    /**
     * Starts a nested instance for one sub-type and writes the type into the given bundle, or into
     * a new one if it is null. It removes the sub-type list and the file-assistant flag, so the
     * nested list shows neither the sub-type rows nor the file-assistant row.
     */
    public static void startSubtype(Activity context, Bundle bundle, ISearchType searchType) {
        Intent starter = new Intent(context, SelectContactActivity.class);
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putSerializable(PARAM_SEARCH_TYPE, searchType);
        bundle.remove(PARAM_SUB_SEARCHTYPE);
        bundle.remove(PARAM_NEED_FILE_ASSITANCE);
        starter.putExtras(bundle);
        context.startActivityForResult(starter, REQUEST_SUBTYPE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // With focus in the search field, the first up press only clears focus; a later press goes
        // back.
        if (mSearchView.hasFocus()) {
            mSearchView.clearFocus();
        } else {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK from a nested instance is passed on with its data, and this instance finishes, so
        // the whole chain closes back to the first caller. An OK for any other request code
        // finishes without data.
        switch (requestCode) {
            case REQUEST_SUBTYPE:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            default:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        ActivityUtil.hideSoftInput(this);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mSearchFragment.initSearchHead(mSearchView);
        return true;
    }

    private class ResultViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView title;
        public TextView subTitle;

        public ResultViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.ivImage);
            title = (TextView) itemView.findViewById(R.id.tvItemTitle);
            subTitle = (TextView) itemView.findViewById(R.id.tvItemSubTitle);
        }
    }

    /**
     * results stays null until getData delivers, and getItemCount then reports 0. Each
     * SearchResult fills in its own avatar and title, the subtitle is always hidden, and the row's
     * tag holds the result.
     */
    private class SearchResultAdapter extends RecyclerView.Adapter<ResultViewHolder> {
        private List<? extends SearchResult> results;

        public void setResults(List<? extends SearchResult> results) {
            this.results = results;
        }

        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.common_list_item_vertical, parent, false);
            return new ResultViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ResultViewHolder holder, int position) {
            final SearchResult result = results.get(position);
            result.setAvatar(holder.avatar);
            result.setMainTitle(holder.title);
            holder.subTitle.setVisibility(View.GONE);

            holder.itemView.setTag(result);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(v, result);
                }
            });
        }

        @Override
        public int getItemCount() {
            return results == null ? 0 : results.size();
        }
    }

    /**
     * A header row that builds its own complete view; HeaderAdapter never rebinds it.
     */
    public interface HeaderItem {
        View inflateView(LayoutInflater inflater, ViewGroup parent);
    }

    /**
     * Wraps the result adapter with (sub-type count + header item count) header rows and no
     * footers. The constructor adds a divider decoration to mRvRecent, so the adapter should be
     * built only once per list.
     */
    private class HeaderAdapter extends RecyclerViewAdapter implements View.OnClickListener {
        private List<ISearchType> subTypes;
        private List<HeaderItem> headerItems = new ArrayList<>();

        public HeaderAdapter(RecyclerView.Adapter baseAdapter, List<ISearchType> subTypes, @NonNull List<HeaderItem> items) {
            super(baseAdapter, (subTypes != null ? subTypes.size() : 0) + items.size(), 0);
            if (subTypes != null) {
                this.subTypes = subTypes;
            } else {
                this.subTypes = new ArrayList<>();
            }
            this.headerItems.addAll(items);
            // index of the first header item after the subtype rows
            int startHeaderIndex = getHeaderCount() - this.headerItems.size();
            if (startHeaderIndex < 1) {
                mRvRecent.addItemDecoration(new SimpleDividerItemDecoration(getResources(), 0));
            } else {
                mRvRecent.addItemDecoration(new SimpleDividerItemDecoration(getResources(), startHeaderIndex - 1,
                        startHeaderIndex));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            View view;
            if (subTypes != null && viewType < subTypes.size()) {
                view = inflater.inflate(R.layout.im_chat_search_item_sub_types, parent, false);
                view.setOnClickListener(this);
            } else {
                HeaderItem headerItem = headerItems.get(viewType - (subTypes != null ? subTypes.size() : 0));
                view = headerItem.inflateView(inflater, parent);
            }
            return new BaseAdapter.ViewHolder(view);
        }

        @Override
        public void onClick(View v) {
            ISearchType searchType = (ISearchType) v.getTag();
            //noinspection ConstantConditions
            onSubItemClick(StyleUtils.contextThemeWrapperToActivity(v.getContext()),
                    getIntent().getExtras(), searchType);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (subTypes != null && position < subTypes.size()) {
                ISearchType searchType = subTypes.get(position);
                ((TextView) holder.itemView).setText(searchType.getSubtypeResID());
                holder.itemView.setTag(searchType);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

        }
    }
}
