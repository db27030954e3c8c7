/*
 * Wraps one chat fragment in an activity. onCreate creates that fragment only once, reusing the
 * one the fragment manager restored after recreation, and then routes results, the back key, the
 * up arrow and user interaction to it through mFragment. The fragment calls back through
 * ChatUIInterface and BurnCallback: an error closes the screen, while a forward or a burn-mode
 * switch starts a new ChatActivity and finishes this one.
 */
package com.nd.module_im.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.nd.module_im.R;
import com.nd.module_im.im.fragment.ChatFragment;
import com.nd.module_im.im.fragment.ChatFragment_P2P;
import com.nd.module_im.viewInterface.burn.BurnCallback;

/**
 * The chat screen: hosts the ChatFragment named by the extra "chatClass" (P2P when absent) with the extras
 * "contactId", "conversationId" and "name" as its arguments, hands it the results and the back key.
 */
public class ChatActivity extends AppCompatActivity implements ChatFragment.ChatUIInterface, BurnCallback {
    public static final String CHAT_CLASS = "chatClass";
    private static final String TAG = "chat";

    private ChatFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_activity_container);
        // After a recreation the manager has already restored the fragment under TAG, so a second
        // one is not added.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment == null) {
            Class<?> chatClass = (Class<?>) getIntent().getSerializableExtra(CHAT_CLASS);
            // A missing class, or one that is not a ChatFragment, falls back to P2P instead of
            // failing the cast further down.
            if (chatClass == null || !ChatFragment.class.isAssignableFrom(chatClass)) {
                chatClass = ChatFragment_P2P.class;
            }
            try {
                // newInstance needs an accessible no-argument constructor; a class without one
                // ends in IllegalArgumentException.
                fragment = (Fragment) chatClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalArgumentException("no chat screen " + chatClass, e);
            }
            // A copy of the extras, so the fragment's arguments are a bundle of their own rather
            // than the intent's.
            Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
            fragment.setArguments(args);
            // commitNow adds the fragment at once, so it is attached before its options menu is
            // switched on below.
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, TAG).commitNow();
        }
        // The cast holds because only ChatFragment classes are instantiated above, and the
        // restored fragment under TAG is one added here.
        mFragment = (ChatFragment) fragment;
        // the chat's toolbar carries the fragment's menu (its top menu, details or clear history)
        mFragment.setHasOptionsMenu(true);
    }

    public ChatFragment getChatFragment() {
        return mFragment;
    }

    @Override
    public void onChatError() {
        finish();
    }

    @Override
    public void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public boolean isSupportZoom() {
        return true;
    }

    @Override
    public boolean needBirthdayTheme() {
        return false;
    }

    @Override
    public boolean isBirthdayUser() {
        return false;
    }

    /** Opens the chat of the given kind with the bundle (a forward to another conversation). */
    @Override
    public void onTransmitMsg(Bundle bundle, Class<? extends ChatFragment> aClass) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtras(bundle);
        // Put after the bundle's extras, so this class wins over any chatClass the bundle carries.
        intent.putExtra(CHAT_CLASS, aClass);
        startActivity(intent);
        // The current chat is closed so the forwarded-to chat replaces it rather than stacking on
        // it.
        finish();
    }

    /** Burn mode on or off: the chat opens again with the other message factory. */
    @Override
    public void resetActivity(boolean isBurn) {
        // The fragment is finished, then the same intent (same extras and chatClass) opens a fresh
        // chat.
        mFragment.onFinish(true);
        finish();
        startActivity(getIntent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of requests that the fragment made itself reach it through the fragment manager; those the
        // bottom functions started on the activity are handed over here.
        if ((requestCode & 0xffff0000) == 0 && mFragment != null) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back key first, then the chance to leave multi-select; if either
        // consumes it, the screen stays.
        if (mFragment != null && (mFragment.onBackPressed() || mFragment.cancelMultiCheck())) {
            return;
        }
        if (mFragment != null) {
            // onFinish(false) runs only when the screen is really being left.
            mFragment.onFinish(false);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow goes through the same steps as the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (mFragment != null) {
            // Every touch or key on the screen is passed on to the fragment.
            mFragment.onUserInteraction();
        }
    }
}
