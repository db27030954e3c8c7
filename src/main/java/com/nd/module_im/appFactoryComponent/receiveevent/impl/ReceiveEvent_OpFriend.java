/*
 * Handles a friend-operation event: it reads an operation code and a uid from the incoming map,
 * then checks, adds or deletes that friend. It reports the outcome through
 * IMComponent.notifyFriendOpResult as (operation, result), where result 1 means the friend exists
 * or the operation succeeded and 0 means otherwise. A check answers at once from the friend list.
 * Add and delete hand off to AddFriendManager and DeleteFriendManager and answer from their
 * listener callbacks. After a successful add, a background poll waits for the friend to appear in
 * the friend list and then reports on the main thread.
 */
package com.nd.module_im.appFactoryComponent.receiveevent.impl;

import android.content.Context;
import android.text.TextUtils;

import com.nd.module_im.appFactoryComponent.IMComponent;
import com.nd.module_im.friend.utils.AddFriendManager;
import com.nd.module_im.friend.utils.DeleteFriendManager;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.commons.util.logger.Logger;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.friend.Friend;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReceiveEvent_OpFriend extends ReceiveEvent_Base{
	private final static String EVENT_IM_OP_FRIEND = "im_event_operate_friend_request"; /**监听通知事件*/
    private final static String HANDLE_OP_FRIEND = "opFriend";
    private final static String KEY_OP = "operate";
    private final static String KEY_UID = "uid";
    private final static String KEY_NAME = "username";
    public ReceiveEvent_OpFriend() {
        super(EVENT_IM_OP_FRIEND, HANDLE_OP_FRIEND, true);
    }
    
    private void checkFriend(Context context, final String uri) {
    	Friend friend = _IMManager.instance.getMyFriends().getFriend(uri);
    	// Reports op 0 with result 1 when getFriend finds the uid and 0 when it returns null.
    	IMComponent.notifyFriendOpResult(context, 0, (friend != null ? 1 : 0));
    }
    
    private void delayPostResult(final Context context, final String uri) {
    	Observable.create(new Observable.OnSubscribe<Object>() {
			@Override
			public void call(Subscriber<? super Object> subscriber) {
				// Polls at most 6 times at 500 ms intervals, so it waits about 3 seconds at most,
				// on an io thread.
				for (int i = 0; i < 6; i++) {//查询6次
					try {
						// Sleeps before each lookup, so the first check comes after 500 ms; an
						// interrupt is only printed and the loop goes on.
						Thread.sleep(500);//等待500毫秒
					} catch (Exception e) {
						e.printStackTrace();
					}
					Friend friend = _IMManager.instance.getMyFriends().getFriend(uri);
					if (friend != null) {//成功的时候，直接退出
						break;
					}
				}
				// The emitted value does not depend on whether the friend was found; the
				// main-thread onNext always reports (1, 1), and completion and errors are ignored.
				subscriber.onNext(null);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
			@Override
			public void onCompleted() {
				
			}
			@Override
			public void onError(Throwable throwable) {
				
			}
			@Override
			public void onNext(Object o) {
				IMComponent.notifyFriendOpResult(context, 1, 1);
			}
		});
    }
    
    private void addFriend(final Context context, final String uri, String name) {
    	AddFriendManager.startAddFriend(context, uri, name, new AddFriendManager.OnAddFriendListener() {
    		@Override
    		public void onSuccess() {//请求成功后，轮询等待好友出现在好友列表中再通知
            	delayPostResult(context, uri);
    		}
    		
    		@Override
			public void onFaild(Exception e) {
            	// Failure and cancel both report (1, 0), so the receiver cannot tell them apart.
            	IMComponent.notifyFriendOpResult(context, 1, 0);
    		}
    		
    		@Override
			public void onCancel() {
            	IMComponent.notifyFriendOpResult(context, 1, 0);
			}
    	});
    }
    
    private void deleteFriend(final Context context, String uri, String name) {
        DeleteFriendManager.startDeleteFriend(context, uri, name, new DeleteFriendManager.OnDeleteFriendListener() {
        	 
            @Override
            public void onSuccess() {
            	// Delete reports (2, 1) straight from the callback, without polling the friend
            	// list as add does.
            	IMComponent.notifyFriendOpResult(context, 2, 1);
            }
            
            @Override
            public void onFaild(Exception e) {
            	IMComponent.notifyFriendOpResult(context, 2, 0);
            }
            
            @Override
            public void onCancel() {
            	IMComponent.notifyFriendOpResult(context, 2, 0);
            }
        });
    }
    
    private void opFriend(final Context context, final MapScriptable param) {
    	// Both keys must be present and the uid non-empty; otherwise the event is only logged and
    	// no result is sent back.
    	if (!param.containsKey(KEY_OP)) {
    		Logger.e("ReceiveEvent_CheckFriend", "has no uri");
    		return;
    	}
    	if (!param.containsKey(KEY_UID)) {
    		Logger.e("ReceiveEvent_CheckFriend", "has no uri");
    		return;
    	}
    	String uri = (String) param.get(KEY_UID);
    	if (TextUtils.isEmpty(uri)) {
    		Logger.e("ReceiveEvent_CheckFriend", "uri is empty");
    		return;
    	}
    	// The name may be absent, in which case null is passed on to the add and delete managers.
    	String name = (String) param.get(KEY_NAME);
    	// The cast needs an Integer: a String such as "1" throws ClassCastException, and a null
    	// value throws NullPointerException on unboxing.
    	int op = (Integer) param.get(KEY_OP);
    	// The op code is echoed as the first argument of notifyFriendOpResult; any value other
    	// than 0, 1 or 2 is logged and gets no result.
    	switch (op) {
    	case 0:
    		checkFriend(context, uri);
    		break;
    	case 1:
    		addFriend(context, uri, name);
    		break;
    	case 2:
    		deleteFriend(context, uri, name);
    		break;
    	default:
    		Logger.e("ReceiveEvent_CheckFriend", "unknow op " + op);
    	}
    }
    
    @Override
    public MapScriptable onRecieveEvent(Context context, MapScriptable param) {
    	opFriend(context, param);
        // Results travel back only through notifyFriendOpResult, never through the return value.
        return null;
    }
}
