/*
 * Chat screen for one official-account conversation, built on the shared chat fragment. Once the
 * conversation is resolved, the account's menu list is fetched on an IO thread and, on the main
 * thread, attached once to the bottom panel. An account observer registered during activity-event
 * setup ends the chat through onChatError when this account is unsubscribed, and updates the title
 * when the account's name changes. Returning from the detail screen with result code 121 also ends
 * the chat. The observer and the menu subscription are both released in onDestroy.
 */
package com.nd.module_im.psp.ui.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import com.nd.android.sdp.im_plugin_sdk.IBottomFunction;
import com.nd.module_im.R;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.module_im.contactCache.ContactCacheType;
import com.nd.module_im.im.fragment.ChatFragment;
import com.nd.module_im.psp.ui.widget.PspMenuView;
import com.nd.module_im.viewInterface.chat.bottom.BottomMenuBuilder;
import com.nd.module_im.viewInterface.chat.bottomMenu.IChatBottomFactory;
import com.nd.smartcan.commons.util.logger.Logger;

import java.util.List;

import nd.sdp.android.im.contact.psp.OfficialAccountUtil;
import nd.sdp.android.im.contact.psp.notify.OfficialAccountNotifier;
import nd.sdp.android.im.contact.psp.notify.OfficialAccountObserver;
import nd.sdp.android.im.contact.psp.bean.OfficialAccountDetail;
import nd.sdp.android.im.contact.psp.bean.OfficialAccountMenu;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;
import nd.sdp.android.im.sdk.im.message.IControlMessage;
import nd.sdp.android.im.sdk.im.message.IEventMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 和公众号的聊天
 */
public class ChatFragment_Psp extends ChatFragment {

    /**
     * Passed when opening the detail screen; onActivityResult ends the chat only when this code
     * comes back with result 121.
     */
    public static final int REQUEST_CODE_DETAIL = 120;

    private OfficialAccountObserver mIOAStatusObserver;
    private PspMenuView mPspMenuView;
    /**
     * Holds the current menu fetch so that a new fetch, or onDestroy, can cancel it.
     */
    private Subscription subscription;//异步获取菜单消息

    @Override
    protected void initView() {
        super.initView();

        // Posting queues the change on the view's message queue, so it runs after the setup in
        // super.initView has finished.
        mBottomView.post(new Runnable() {
            @Override
            public void run() {
                // 展示公众号对应的底部操作区
                mBottomView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void initConversation(String chatId) {
        // Looks up an existing conversation first. If there is none, it falls back to the
        // public-number conversation for mContactId. If there is one but no contact id was given,
        // the id is taken from the conversation.
        mConversation = _IMManager.instance.getConversation(chatId);
        if (mConversation == null) {
            mConversation = MessageEntity.PUBLIC_NUMBER.getConversation(mContactId);
        } else if (mContactId == null) {
            mContactId = mConversation.getConversationId();
        }
        // If no conversation could be resolved, both the post-init steps and the menu fetch are
        // skipped.
        if (null != mConversation) {
            afterInitConversation();
            initMenuSync();
        }
    }

    @Override
    protected void initActivityEvent() {
        super.initActivityEvent();
        mIOAStatusObserver = new OfficialAccountObserver() {

            @Override
            public void onOfficialAccountSubed(OfficialAccountDetail acountDetail) {

            }

            @Override
            public void onOfficialAccountUnsubed(OfficialAccountDetail acountDetail) {
                if (acountDetail == null) {
                    return;
                }
                if (mContactId == null) return;
                // The account uri is turned into a string and compared without case, so a uri of
                // 1001 matches a contact id of "1001".
                if (mContactId.equalsIgnoreCase("" + acountDetail.getUri())) {
                    // The cast requires the hosting activity to implement ChatUIInterface.
                    ChatUIInterface chatGroupActivity = (ChatUIInterface) getActivity();
                    chatGroupActivity.onChatError();

                }
            }

            @Override
            public void onOfficialAccountUnCollect(OfficialAccountDetail account) {

            }

            @Override
            public void onOfficialAccountChanged(final OfficialAccountDetail account) {
                if (mContactId != null && mContactId.equals(String.valueOf(account.getUri()))) {
                    // The title view is only touched inside runOnUiThread, so the update runs on
                    // the main thread whatever thread delivers the callback.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The title is rewritten only when the name actually differs from the
                            // current chat name.
                            if (!account.getPsp_name().equals(toChatUsername)) {
                                toChatUsername = account.getPsp_name();
                                mTvTitle.setText(getChatNameString());
                            }

                        }
                    });
                }
            }

            @Override
            public void onOfficialAccountMenuChanged(OfficialAccountDetail account) {

            }


            @Override
            public void onOfficialAccountCanceled(long account) {

            }

        };

        // Paired with removeAccountObserver in onDestroy.
        OfficialAccountNotifier.getInstance().addAccountObserver(mIOAStatusObserver);
    }

    @Override
    protected boolean specialProcess(ISDPMessage message) {
        // Returning true for event and control messages marks them for the base fragment's special
        // handling.
        return message instanceof IEventMessage || message instanceof IControlMessage;
    }

    @Override
    protected ContactCacheType getContactCacheType() {
        return ContactCacheType.PSP;
    }

    @Override
    protected void gotoDetail() {
        Intent pspInfo = new Intent(getActivity(), PspInfoActivity.class);
        pspInfo.putExtra("PSP_URI", mContactId);
        startActivityForResult(pspInfo, REQUEST_CODE_DETAIL);
    }

    @Override
    protected boolean isSupportLift() {
        return true;
    }

    @Override
    protected IChatBottomFactory getBottomMenusFactory() {
        return new IChatBottomFactory() {
            @NonNull
            @Override
            public List<IBottomFunction> getMenus(@NonNull Conversation conversation) {
                // The same fixed set of bottom functions is returned for every conversation; the
                // argument is not consulted.
                return new BottomMenuBuilder()
                    .enableSmallVideo()
                    .enableCamera(mBottomView.getCameraAction())
                    .enablePhoto()
                    .enableWriting()
                    .enableScrawl()
                    .build();
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code is left to the base class only.
        if (requestCode == REQUEST_CODE_DETAIL && resultCode == 121) {
            ChatUIInterface chatGroupActivity = (ChatUIInterface) getActivity();
            chatGroupActivity.onChatError();
        }
    }

    /**
     * 异步Subscriber
     */
    private void initMenuSync() {
        Observable<List<OfficialAccountMenu>> listObservable = Observable.create(new Observable.OnSubscribe<List<OfficialAccountMenu>>() {
            @Override
            public void call(Subscriber<? super List<OfficialAccountMenu>> subscriber) {
                fetchMenu(subscriber);
            }

            public void fetchMenu(Subscriber<? super List<OfficialAccountMenu>> subscriber) {
                try {
                    // This is a blocking lookup; it runs on the IO scheduler chosen by subscribeOn
                    // below.
                    List<OfficialAccountMenu> menuList = OfficialAccountUtil.getMenuByUri(mContactId);
                    subscriber.onNext(menuList);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The original exception is only logged. Subscribers receive a bare Throwable,
                    // so the error path can only show the generic failure toast.
                    subscriber.onError(new Throwable());
                    Logger.e(ChatFragment_Psp.this.getClass(), "initMenuSync exception");
                } finally {
                    subscriber.onCompleted();
                }
            }
        });

        // Cancelling the previous fetch means only the most recent fetch can deliver a menu.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // The fetch runs on an IO thread, while onNext and onError run on the Android main thread
        // so they can touch views.
        subscription = listObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object obj) {
                        showMenu((List<OfficialAccountMenu>) obj);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.display(getActivity(), R.string.im_psp_chat_get_menu_failed);
                    }

                    public void showMenu(List<OfficialAccountMenu> menuList) {
                        // A null or empty list leaves the bottom panel without a menu and shows no
                        // error.
                        if (menuList == null || menuList.isEmpty()) {
                            return;
                        }

                        // The menu view is built only once. After it exists, later results are
                        // ignored even if the list differs.
                        if (mBottomView != null && mPspMenuView == null) {
                            mPspMenuView = new PspMenuView(getActivity(), mConversation);
                            mPspMenuView.bindData(menuList);
                            mBottomView.initMenuView(mPspMenuView, true);
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


        // Clearing the field after removal means a repeated onDestroy does not try to remove the
        // observer again.
        if (null != mIOAStatusObserver) {
            OfficialAccountNotifier.getInstance().removeAccountObserver(mIOAStatusObserver);
            mIOAStatusObserver = null;
        }

        if (subscription != null) {
            // Unsubscribing stops a pending fetch from delivering a menu or toast after the
            // fragment is destroyed.
            subscription.unsubscribe();
        }

    }


}
