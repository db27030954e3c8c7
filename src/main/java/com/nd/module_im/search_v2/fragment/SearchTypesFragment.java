/*
 * Hosts one SearchFragment per contact kind, stacked in a vertical layout, and feeds every keyword
 * the activity emits to all of them. The sections are created once, added as child fragments to
 * the layout and committed at once; then the activity, if it implements SearchTypesCallback, is
 * subscribed to until the view goes away. OpenChat supplies the click classes that turn a chosen
 * person or group into a chat screen.
 */
package com.nd.module_im.search_v2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nd.module_im.search_v2.action.OnSearchResultClick;
import com.nd.module_im.search_v2.pojo.AgentResult;
import com.nd.module_im.search_v2.pojo.GroupResult;
import com.nd.module_im.search_v2.pojo.PersonResult;
import com.nd.module_im.search_v2.pojo.SearchResult;
import com.nd.module_im.search_v2.type.AgentType;
import com.nd.module_im.search_v2.type.GroupType;
import com.nd.module_im.search_v2.type.PersonType;
import com.nd.module_im.search_v2.type.SearchTypeGenerator;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * The global search page: the host's search text searched in persons, groups and agents at once;
 * a chosen person or group opens its chat.
 */
public class SearchTypesFragment extends Fragment {

    /** The host screen: gives the search text and drops the keyboard focus. */
    public interface SearchTypesCallback {
        void clearFocus();

        /**
         * Each emitted string is passed straight to every section, so the sections' search() runs
         * on whatever thread emits it.
         */
        rx.Observable<String> getSearchString();
    }

    /**
     * Filled only once per fragment instance, in the order person, group, agent, which is also
     * their order on screen.
     */
    private final List<SearchFragment> mSections = new ArrayList<>();
    private Subscription mSubscription;

    public static SearchTypesFragment newInstance() {
        return new SearchTypesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        android.widget.LinearLayout layout = new android.widget.LinearLayout(inflater.getContext());
        layout.setOrientation(android.widget.LinearLayout.VERTICAL);
        // The layout needs an id because the child transaction adds the sections by container id.
        layout.setId(View.generateViewId());
        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mSections.isEmpty()) {
            // Extras are null, so the click classes get a null bundle.
            mSections.add(SearchFragment.newInstance(new PersonType(OpenChat.Person.class), null));
            mSections.add(SearchFragment.newInstance(new GroupType(OpenChat.Group.class), null));
            mSections.add(SearchFragment.newInstance(new AgentType(SearchTypeGenerator.OnSendMsgAgentClick.class), null));
            android.support.v4.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (SearchFragment section : mSections) {
                // getView() is non-null here, since onActivityCreated follows onCreateView.
                transaction.add(getView().getId(), section);
            }
            // Executes at once rather than queued, so the sections have their lists before the
            // first keyword arrives; search() drops keywords while a section has no list.
            transaction.commitNow();
        }
        Context activity = getActivity();
        // Without the callback no keyword ever arrives and all sections stay hidden.
        if (activity instanceof SearchTypesCallback) {
            mSubscription = ((SearchTypesCallback) activity).getSearchString().subscribe(new Action1<String>() {
                @Override
                public void call(String keyword) {
                    for (SearchFragment section : mSections) {
                        section.search(keyword);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops keywords reaching sections whose views are going away; a new subscription is made
        // the next time onActivityCreated runs.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    /** Opens the chat of a chosen person or group. */
    public static class OpenChat {
        /**
         * Shared by Person and Group: builds the chat intent from the result's id and conversation
         * id and starts it from the row's context; the fragment class picks the chat screen.
         */
        static void open(View view, SearchResult result, Class fragment) {
            view.getContext().startActivity(com.nd.module_im.common.utils.ActivityUtil.getChatIntent(
                    view.getContext(), result.getId(), result.getConvId(), null, fragment));
        }

        /**
         * Public and static with the implicit constructor, as RecentSearchType.onClick
         * instantiates it by reflection.
         */
        public static class Person implements OnSearchResultClick<PersonResult> {
            @Override
            public void onClick(View view, PersonResult result, Bundle bundle) {
                open(view, result, com.nd.module_im.im.fragment.ChatFragment_P2P.class);
            }
        }

        public static class Group implements OnSearchResultClick<GroupResult> {
            @Override
            public void onClick(View view, GroupResult result, Bundle bundle) {
                open(view, result, com.nd.module_im.im.fragment.ChatFragment_Group.class);
            }
        }
    }
}
