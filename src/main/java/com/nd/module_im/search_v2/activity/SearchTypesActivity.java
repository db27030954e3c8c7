/*
 * Search screen that opens with a reveal growing from the centre of the tapped view, then slides
 * in an app bar holding an expanded SearchView. start records that centre in the intent. On a
 * fresh launch the reveal starts at the first pre-draw, and the state-2 callback animates the app
 * bar down and brings up the keyboard. The hosted SearchTypesFragment reads typed text through
 * getSearchString, which emits each query change. The query is saved in the instance state and
 * re-applied after recreation, when the reveal jumps straight to its finished frame.
 */
package com.nd.module_im.search_v2.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.nd.module_im.R;
import com.nd.module_im.common.activity.BaseIMCompatActivity;
import com.nd.module_im.search_v2.fragment.SearchTypesFragment;
import com.nd.sdp.android.common.res.widget.RevealBackgroundView;
import com.trello.rxlifecycle.RxLifecycle;

import rx.Observable;
import rx.Subscriber;

public class SearchTypesActivity extends BaseIMCompatActivity implements SearchTypesFragment.SearchTypesCallback,
        RevealBackgroundView.OnStateChangeListener {
    private static final String ARG_REVEAL_START_LOCATION = "click_location";
    private static final String TAG_SEARCH = "search";
    private static final String SAVE_KEYWORD = "keyword";

    private RevealBackgroundView vRevealBackground;
    private Toolbar mToolbar;
    private SearchView mSearchView;
    private View mSearchCloseView;
    private MenuItem mSearchItem;
    private View mAppbar;

    private SearchTypesFragment mSearchTypeFragment;

    /**
     * Computes the centre of clickedView in window coordinates: a view at (100, 200) sized 80x40
     * gives (140, 220). overridePendingTransition(0, 0) turns off the system transition so only
     * the reveal is seen.
     */
    public static void start(Activity context, final View clickedView) {
        final Intent starter = new Intent(context, SearchTypesActivity.class);
        final int[] startLocation = new int[2];
        clickedView.getLocationInWindow(startLocation);
        startLocation[0] += clickedView.getWidth() / 2;
        startLocation[1] += clickedView.getHeight() / 2;

        starter.putExtra(ARG_REVEAL_START_LOCATION, startLocation);
        context.startActivity(starter);
        context.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_activity_search_types);

        setupToolbar();
        setupRevealBackground(savedInstanceState);
        View rlContent = findViewById(R.id.rl_content);
        // An empty click listener makes the content area consume taps so they do not pass through
        // to views behind it.
        rlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //不向下传递触摸事件
            }
        });

        if (savedInstanceState != null) {
            mSearchTypeFragment = (SearchTypesFragment) getSupportFragmentManager()
                    .findFragmentByTag(TAG_SEARCH);
        }
        // A new fragment is added only when none was found, so a restored one is not replaced.
        if (mSearchTypeFragment == null) {
            mSearchTypeFragment = SearchTypesFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.rl_content, mSearchTypeFragment)
                    .commit();
        }

        if (savedInstanceState != null) {
            final String query = savedInstanceState.getString(SAVE_KEYWORD);
            // Posted so it runs after the toolbar is laid out; the true argument submits the
            // restored query again.
            mToolbar.post(new Runnable() {
                @Override
                public void run() {
                    mSearchView.setQuery(query, true);
                }
            });
        }
    }

    private void setupToolbar() {
        vRevealBackground = (RevealBackgroundView) findViewById(R.id.rb_view);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mAppbar = findViewById(R.id.appbar);
        // Posted so the height is already measured; the app bar then sits exactly one height above
        // its place, hidden until onStateChange slides it in.
        mAppbar.post(new Runnable() {
            @Override
            public void run() {
                mAppbar.setTranslationY(-mAppbar.getHeight());
            }
        });

        mSearchView = (SearchView) findViewById(R.id.search_view);
        // Expanded without taking focus, so the keyboard is not raised before the reveal runs.
        mSearchView.setIconified(false);
        mSearchView.clearFocus();
        this.mSearchCloseView = mSearchView.findViewById(R.id.search_close_btn);

        // The close button gets zero width until the first text change restores it in
        // getSearchString.
        mSearchCloseView.getLayoutParams().width = 0;
        // Closing the search view ends the activity instead of collapsing it.
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                finish();
                return true;
            }
        });
    }

    @Override
    protected void initTheme() {
        // The transparent theme lets the screen behind show while the reveal grows.
        setTheme(R.style.im_chat_IMModuleTheme_Transparent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void setupRevealBackground(Bundle savedInstanceState) {
        vRevealBackground.setOnStateChangeListener(this);
        if (savedInstanceState == null) {
            final int[] startingLocation = getIntent().getIntArrayExtra(ARG_REVEAL_START_LOCATION);
            // The reveal starts on the first pre-draw. The listener removes itself so it runs
            // once, and returning false skips drawing that frame.
            vRevealBackground.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            vRevealBackground.getViewTreeObserver().removeOnPreDrawListener(this);
                            vRevealBackground.startFromLocation(startingLocation);
                            return false;
                        }
                    });
        } else {
            // After recreation the reveal is not played again.
            vRevealBackground.setToFinishedFrame();
        }
    }

    @Override
    public void onStateChange(int state) {
        if (state == 2) {
            // Slides the app bar from its hidden offset to 0 over 300 ms, decelerating, and
            // toggles the soft keyboard once the slide ends; the window background is set at the
            // same time.
            mAppbar.animate()
                    .setInterpolator(new DecelerateInterpolator())
                    .translationY(0)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                    .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        }
                    });
            getWindow().setBackgroundDrawableResource(R.drawable.im_chat_activity_bg_2);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate and re-applied to the search view.
        outState.putString(SAVE_KEYWORD, mSearchView.getQuery().toString());
    }

    @Override
    public void clearFocus() {
        // The null check covers calls made before the search view is found.
        if (mSearchView != null) {
            mSearchView.clearFocus();
        }
    }

    @Override
    public Observable<String> getSearchString() {
        // Each subscription installs a new query listener on the search view, replacing the
        // previous one, so only the latest subscriber receives text; the stream never completes on
        // its own.
        return Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(final Subscriber<? super String> subscriber) {
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // The first change gives the close button back a real width, since it was
                        // hidden at setup.
                        if (mSearchCloseView.getLayoutParams().width == 0) {
                            mSearchCloseView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            mSearchView.requestLayout();
                        }

                        // The close button is shown only while there is text.
                        if (TextUtils.isEmpty(newText)) {
                            mSearchCloseView.setVisibility(View.GONE);
                        } else {
                            mSearchCloseView.setVisibility(View.VISIBLE);
                        }

                        // Every change is emitted, including an emptied field.
                        subscriber.onNext(newText);
                        // Returning false leaves the search view's default handling in place.
                        return false;
                    }
                });
            }
        })
              .compose(RxLifecycle.<String>bindView(mSearchView));
    }
}
