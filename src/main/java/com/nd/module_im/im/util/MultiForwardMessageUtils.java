/*
 * Builds the list of messages for a multi-message forward and runs the confirmation step that
 * follows a contact or group pick. buildForwardList takes the chat's ordered message pool and the
 * user's selection. It trims non-forwardable messages from both ends of the selection, then walks
 * the pool from the first selected message to the last, putting placeholder entries in the gaps.
 * distinctUnForward and getDistinctCount then merge each run of placeholders. The resulting list
 * travels in a Bundle under PARAM_BUNDLE_FORWARD_DATA, and both click handlers read it back before
 * calling forwardConfirm. That dialog shows a summary built asynchronously by
 * getSummaryObservable, and its subscription is cancelled when the dialog is dismissed.
 */
package com.nd.module_im.im.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nd.module_im.IMConst;
import com.nd.module_im.IMGlobalVariable;
import com.nd.module_im.R;
import com.nd.module_im.common.utils.IMStringUtils;
import com.nd.module_im.common.utils.SelectContactManager;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.module_im.im.activity.MultiForwardMsgActivity;
import com.nd.module_im.im.messageDisplay.ContentSupplierFactory;
import com.nd.module_im.im.messageDisplay.IContentSupplier;
import com.nd.module_im.search_v2.action.OnSearchResultClick;
import com.nd.module_im.search_v2.pojo.GroupResult;
import com.nd.module_im.search_v2.pojo.PersonResult;
import com.nd.sdp.android.common.res.StyleUtils;
import com.nd.smartcan.accountclient.UCManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.im.conversation.GroupConversation;
import nd.sdp.android.im.core.im.fileImpl.PictureFileImpl;
import nd.sdp.android.im.core.im.messageImpl.PictureMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.VideoMessageImpl;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.enumConst.GroupMemberRole;
import nd.sdp.android.im.sdk.group.enumConst.GroupTag;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.message.ArticleContent;
import nd.sdp.android.im.sdk.im.message.ForwardMessage;
import nd.sdp.android.im.sdk.im.message.IAssociateMessage;
import nd.sdp.android.im.sdk.im.message.IBoxMessage;
import nd.sdp.android.im.sdk.im.message.IControlMessage;
import nd.sdp.android.im.sdk.im.message.IFileMessage;
import nd.sdp.android.im.sdk.im.message.IPictureMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.ISmileyMessage;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.FuncN;
import rx.schedulers.Schedulers;

public class MultiForwardMessageUtils {


    public static final String PARAM_BUNDLE_FORWARD_MSGS = "multi_msg";
    /**
     * Read back by forwardConfirm and ForwardGroupConfirmDlg, which cast it to
     * ArrayList<ForwardMessage>, so whoever fills the Bundle must store exactly that type.
     */
    public static final String PARAM_BUNDLE_FORWARD_DATA = "multi_msg_data";
    public static final String PARAM_BUNDLE_TITLE = "msg_title";

    /**
     * After distinctUnForward, each placeholder's type also carries a run length, e.g.
     * "UN_FORWARD|3" for three merged entries.
     */
    public static final String UN_FORWARD = "UN_FORWARD"; //自定义多条转发的消息自定义类型，标记不能转发的消息(方便到时展现)
    public static final String UN_CHOSE_FORWARD = "UN_CHOSE_FORWARD"; //自定义多条转发的消息自定义类型，标记没有选择的消息，作为上下文信息展现

    /**
     * buildForwardList returns 0 when neither kind of gap exists; getTipContent maps these values
     * to hint strings.
     */
    public static final int TYPE_UN_FORWARD = 1;//有不能转发的消息
    public static final int TYPE_UN_CHOOSE = 2;//有没有选择的消息
    public static final int TYPE_BOTH = 3;//兼带不能转发的消息和没有选择的消息

    private MultiForwardMessageUtils() {

    }

    /***
     * 获取多条转发列表
     *
     * @param messageList 所有消息
     * @param checkList   选择的消息
     * @return 返回转发列表和类型
     */
    public static Pair<ArrayList<ForwardMessage>, Pair<Integer, Integer>> buildForwardList(List<ISDPMessage> messageList, List<ISDPMessage> checkList) {
        List<ForwardMessage> forwardList = new ArrayList<>();
        boolean existsCannotForward = false;
        boolean exitsNoCheck = false;

        // Callers must handle null, which is returned when the pool is empty or nothing is
        // selected.
        if (messageList.isEmpty() || (checkList == null || checkList.isEmpty())) {
            return null;
        }

        //选择的消息有可能不在消息池里，需要过滤掉
        List<ISDPMessage> newCheckList = new ArrayList<>();
        // The work is done on a copy, so the caller's checkList is neither filtered nor reordered.
        newCheckList.addAll(checkList);

        for (Iterator<ISDPMessage> iterator = newCheckList.iterator(); iterator.hasNext(); ) {
            ISDPMessage continueMessage = iterator.next();
            if (!messageList.contains(continueMessage)) {
                iterator.remove();
            }
        }
        // Sorting uses ISDPMessage's own ordering. The range walk below only covers anything when
        // the first sorted message's index in messageList is not greater than the last's.
        Collections.sort(newCheckList);
        //从选择消息的时间线两边去掉(系统消息，单聊消息盒子等等)
        List<ISDPMessage> needRemoveMsg = new ArrayList<>();
        // Leading trim: it removes non-forwardable messages until the first forwardable one. For a
        // selection [control, text, box, picture, control], this loop drops the first control
        // message and the trailing loop drops the last; the box in the middle stays and becomes an
        // UN_FORWARD placeholder.
        for (int i = 0; i < newCheckList.size(); i++) {
            ISDPMessage message = newCheckList.get(i);
            if (canNotForwardMessage(message)) {
                existsCannotForward = true;
                needRemoveMsg.add(message);
            } else {
                break;
            }
        }
        // Trailing trim. If every selected message is non-forwardable, both loops add the same
        // messages; removeAll copes with the duplicates, the list empties and null is returned.
        for (int i = newCheckList.size() - 1; i >= 0; i--) {
            ISDPMessage message = newCheckList.get(i);
            if (canNotForwardMessage(message)) {
                existsCannotForward = true;
                needRemoveMsg.add(message);
            } else {
                break;
            }
        }
        newCheckList.removeAll(needRemoveMsg);
        if (newCheckList.isEmpty()) {
            return null;
        }

        int forwardMessageCount = 0;
        // A single remaining message is returned as a plain one-entry list with tip type 0 and
        // count 0, with no placeholders and no conversation ID set.
        if (newCheckList.size() == 1) {//如果只选择了一条消息，不需要走下面逻辑(使用自定义类型过滤器)
            ArrayList<ForwardMessage> forwardMessages = new ArrayList<>();
            ForwardMessage forwardMessage = new ForwardMessage();
            forwardMessage.setMessage(newCheckList.get(0));
            forwardMessages.add(forwardMessage);
            return new Pair<>(forwardMessages, new Pair<>(0, 0));
        }

        ISDPMessage frontMessage = newCheckList.get(0);//消息范围，最前的消息
        ISDPMessage frontNextMessage = newCheckList.get(newCheckList.size() - 1);//消息范围，最后的消息
        // The first selected message's conversation ID is later stamped on every entry,
        // placeholders included.
        String convId = frontMessage.getConversationId();
        // Both lookups succeed because newCheckList was filtered to messages that messageList
        // contains.
        int middleFrontIndex = messageList.indexOf(frontMessage);//消息范围的最前比较计算
        int middleNextIndex = messageList.indexOf(frontNextMessage);//消息范围的最后比较计算

        // Every pool message inside the range is visited, whether or not it was selected, so gaps
        // keep their position in the timeline.
        for (int i = middleFrontIndex; i <= middleNextIndex; i++) {//依次遍历消息范围
            ISDPMessage message = messageList.get(i);
            ForwardMessage forwardMessage = new ForwardMessage();

            if (newCheckList.contains(message)) {
                // A selected message inside the range that cannot be forwarded is replaced by a
                // placeholder with the current user as sender and msgId and time 0. It does not
                // add to forwardMessageCount.
                if (canNotForwardMessage(message)) {//不能转发
                    forwardMessage.setSender(SdkContext.getUidString());
                    forwardMessage.setMsgId(0);
                    forwardMessage.setTime(0);
                    forwardMessage.setCustomType(UN_FORWARD);
                    existsCannotForward = true;
                } else {
                    forwardMessage.setMessage(message);
                    forwardMessageCount++;
                }
                forwardList.add(forwardMessage);
            } else {
                // An unselected message becomes an UN_CHOSE_FORWARD context placeholder if it
                // could be forwarded, otherwise an UN_FORWARD one. Only the first case sets a
                // flag.
                forwardMessage.setSender(SdkContext.getUidString());
                forwardMessage.setMsgId(0);
                forwardMessage.setTime(0);
                if (!canNotForwardMessage(message)) {//没有选择
                    forwardMessage.setCustomType(UN_CHOSE_FORWARD);
                    exitsNoCheck = true;
                } else {
                    forwardMessage.setCustomType(UN_FORWARD);
                }
                forwardList.add(forwardMessage);
            }
        }

        // Both flags give TYPE_BOTH (3), only existsCannotForward gives 1, only exitsNoCheck gives
        // 2, and neither gives 0.
        int tipTpe = 0;
        if (exitsNoCheck && existsCannotForward) {
            tipTpe = TYPE_BOTH;//不能转发和未选择消息同时存在
        } else if (existsCannotForward) {
            tipTpe = TYPE_UN_FORWARD;//有不能转发的消息
        } else if (exitsNoCheck) {
            tipTpe = TYPE_UN_CHOOSE;//有没有选择的消息
        }

        // Runs of equal placeholders collapse here; forwardMessageCount still counts only real
        // messages.
        ArrayList<ForwardMessage> messages = distinctUnForward(convId, forwardList);
        return new Pair<>(messages, new Pair<>(tipTpe, forwardMessageCount));
    }

    /***
     * 判定消息是否不能转发
     */
    public static boolean canNotForwardMessage(ISDPMessage message) {
        return message == null
                || message.getStatus() == MessageStatus.SEND_FAIL //发送失败的不转发
                || message.getStatus() == MessageStatus.SEND_SENDING //正在发送的不转发
                || message instanceof IControlMessage//不转发控制消息
                || message instanceof IBoxMessage//消息盒子
                || message.isBurn()  //阅后即焚过滤
                || message instanceof IAssociateMessage
                || message instanceof ISmileyMessage //表情消息
                || message instanceof ArticleContent //图文类型
                || (message instanceof IPictureMessage && (((IPictureMessage) message).getOriPicture().getUrl() != null
                && ((IPictureMessage) message).getOriPicture().getUrl().startsWith("smiley://"))); //表情类型(图片)
    }

    /***
     * 多条转发的提示文字
     */
    @StringRes
    public static int getTipContent(int forwardType) {
        // Any value other than 1 or 3, including 0, yields the un-chosen hint.
        if (forwardType == TYPE_UN_FORWARD) {
            return R.string.im_chat_multi_forward_un_forward_tip;
        } else if (forwardType == TYPE_BOTH) {
            return R.string.im_chat_multi_forward_both_tip;
        } else {
            return R.string.im_chat_multi_forward_un_choose_tip;
        }
    }

    public static String getMultiForwardTitle(Context context, String chatTitle, int messageCount, Conversation conv) {
        // A GroupConversation gives a group title; any other conversation, null included, gives
        // the two-party form.
        boolean isGroup = conv instanceof GroupConversation;
        return getMultiForwardTitle(context,chatTitle,messageCount,isGroup);
    }

    @NonNull
    private static String getMultiForwardTitle(Context context, String chatTitle, int messageCount, boolean isGroup) {
        String nickName;
        StringBuilder title = new StringBuilder();
        if (isGroup) {
            title.append(chatTitle);
        } else {
            try {
                nickName = UCManager.getInstance().getCurrentUser().getUser().getNickName(); //拿到昵称
            } catch (Exception e) {
                e.printStackTrace();
                nickName = IMGlobalVariable.getCurrentUri();
            }
            title.append(nickName)
                    .append(context.getString(R.string.im_chat_multi_forward_and))
                    .append(chatTitle);
        }
        title.append(context.getString(R.string.im_chat_multi_forward_title_suffix,messageCount));
        return title.toString();
    }


    /***
     * 合并连续的相同自定义类型的ForwardMessage，并设置会话ID
     *
     * @param convId                   会话ID
     * @param originForwardMessageList 旧的ForwardMessage
     * @return 新的ForwardMessage
     */
    private static ArrayList<ForwardMessage> distinctUnForward(String convId, List<ForwardMessage> originForwardMessageList) {
        ArrayList<ForwardMessage> forwardMessageList = new ArrayList<>();
        for (int i = 0; i < originForwardMessageList.size(); i++) {
            ForwardMessage originForwardMessage = originForwardMessageList.get(i);
            if (UN_CHOSE_FORWARD.equals(originForwardMessage.getCustomType())) {
                // Setting i to the run's last index makes the loop's i++ skip the rest of the run.
                Pair<Integer, Integer> needHandlerInfo = getDistinctCount(UN_CHOSE_FORWARD, originForwardMessageList, i);
                originForwardMessage.setCustomType(UN_CHOSE_FORWARD + "|" + String.valueOf(needHandlerInfo.first));
                i = needHandlerInfo.second;
            } else if (UN_FORWARD.equals(originForwardMessage.getCustomType())) {
                Pair<Integer, Integer> needHandlerInfo = getDistinctCount(UN_FORWARD, originForwardMessageList, i);
                originForwardMessage.setCustomType(UN_FORWARD + "|" + String.valueOf(needHandlerInfo.first));
                i = needHandlerInfo.second;
            }
            originForwardMessage.setConversationId(convId);
            forwardMessageList.add(originForwardMessage);
        }
        return forwardMessageList;
    }

    //判定新列表转发中，发现重复的自定义
    private static Pair<Integer, Integer> getDistinctCount(String customType, List<ForwardMessage> originForwardMessageList, int startIndex) {
        int forwardCount = 0;
        int endIndex = startIndex;
        for (int j = startIndex; j < originForwardMessageList.size(); j++) {
            ForwardMessage forwardMessage = originForwardMessageList.get(j);
            if (!customType.equals(forwardMessage.getCustomType())) {
                endIndex = j - 1;
                break;
            }

            forwardCount++;
            endIndex = j;
        }
        return new Pair<>(forwardCount, endIndex);
    }


    /**
     * Returns true at the first entry whose message is an IFileMessage. A null list, or entries
     * without such a message (placeholders included), give false.
     */
    public static boolean hasFileMessage(ArrayList<ForwardMessage> forwardMessages) {
        boolean hasFileMessage = false;

        if (forwardMessages != null) {
            for (ForwardMessage forwardMessage : forwardMessages) {
                if (forwardMessage.getMessage() instanceof IFileMessage) {
                    hasFileMessage = true;
                    break;
                }
            }
        }

        return hasFileMessage;
    }

    public static class ForwardPersonConfirmDlg implements OnSearchResultClick<PersonResult> {

        @Override
        public void onClick(View view, PersonResult searchPersonResult, Bundle reqData) {

            // Forwards one-to-one, using the person's uid as the contact ID.
            String uid = searchPersonResult.getUid();

            forwardConfirm(view,reqData,uid,EntityGroupType.P2P, searchPersonResult.getConvId(),searchPersonResult.getNickname());
        }
    }

    private static void forwardConfirm(final View view, final Bundle bundle,final String contactId,final EntityGroupType type,final String convId, final String nickname) {
        // The title defaults to "". Without forward data in the Bundle, nothing is shown.
        final String title = bundle.getString(PARAM_BUNDLE_TITLE,"");
        final ArrayList<ForwardMessage> forwardMessages = (ArrayList<ForwardMessage>) bundle.getSerializable(PARAM_BUNDLE_FORWARD_DATA);

        if (forwardMessages != null) {
            View customView = LayoutInflater.from(view.getContext()).inflate(R.layout.im_chat_dlg_multi_forward_confirm, null, false);

            final ImageView ivThumb = (ImageView) customView.findViewById(R.id.ivImage);
            final TextView tvSummary = (TextView) customView.findViewById(R.id.tvSummmary);
            Context context = view.getContext();
            // The summary is built on the io scheduler and set on the main thread. The
            // Subscription is kept so the dismiss listener can cancel it and a late summary never
            // reaches the closed dialog's view.
            final Subscription subscribe = getSummaryObservable(context, (int) tvSummary.getTextSize(), forwardMessages)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<CharSequence>() {
                        @Override
                        public void call(CharSequence summary) {
                            showSummary(summary);
                        }

                        public void showSummary(CharSequence summary) {
                            tvSummary.setText(summary);
                        }
                    });

            // Only the first picture or video message in the list decides the thumbnail. A video
            // without a thumb leaves ivThumb's visibility as the layout set it.
            for (ForwardMessage forwardMessage : forwardMessages) {
                ISDPMessage message = forwardMessage.getMessage();
                if(message instanceof PictureMessageImpl){
                    PictureMessageImpl pictureMessage = (PictureMessageImpl) message;
                    PictureFileImpl picture = pictureMessage.getOriPicture();
                    String thumb = getThumb(picture);
                    ImageLoader.getInstance().displayImage(thumb, ivThumb, IMGlobalVariable.chatDisplayOptions);
                    ivThumb.setVisibility(View.VISIBLE);
                    break;
                }else if(message instanceof VideoMessageImpl){
                    VideoMessageImpl videoMessage = (VideoMessageImpl)message;
                    PictureFileImpl thumb = videoMessage.getThumb();
                    if (thumb != null) {
                        String videoThumb = getThumb(thumb);
                        ImageLoader.getInstance().displayImage(videoThumb, ivThumb, IMGlobalVariable.chatDisplayOptions);
                        ivThumb.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }



            // Positive forwards the Bundle through SelectContactManager. Neutral opens
            // MultiForwardMsgActivity as a preview with the same data and target. Negative has no
            // callback of its own.
            new MaterialDialog.Builder(view.getContext())
                    .customView(customView, false)
                    .title(title)
                    .neutralText(R.string.im_chat_multi_preview)
                    .negativeText(R.string.im_chat_cancel)
                    .negativeColorRes(R.color.gray)
                    .positiveText(R.string.im_chat_ok)
                    .positiveColorRes(R.color.im_chat_light_green)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            SelectContactManager.forwardMsg(bundle, type, contactId, convId, nickname, view.getContext());
                        }
                    }).onNeutral(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    Activity activity = StyleUtils.contextThemeWrapperToActivity(view.getContext());
                    MultiForwardMsgActivity.start(activity, bundle, title, forwardMessages,type,contactId,convId,nickname);
                }
            }).dismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    subscribe.unsubscribe();
                }
            }).show();
        }
    }

    @NonNull
    public static Observable<CharSequence> getSummaryObservable(Context context, final int textSize, ArrayList<ForwardMessage> forwardMessages) {
        List<Observable<CharSequence>> summaryObservables = new ArrayList<>();
        // At most three entries are summarised, taken in list order; placeholders are skipped
        // because they carry no message.
        for (int i = 0, count = 0; count < 3 && i <= forwardMessages.size() - 1; i++) {
            ForwardMessage forwardMessage = forwardMessages.get(i);
            ISDPMessage msg = forwardMessage.getMessage();
            if (msg != null) {
                IContentSupplier supplier = ContentSupplierFactory.INSTANCE.getContentSupplier(msg);
                assert supplier != null;
                Observable<CharSequence> summary = supplier.getContentSummaryForMultiForward(context, msg, textSize);
                summaryObservables.add(summary);
                count++;
            }
        }
        // combineLatest emits only after every summary has emitted once, and again whenever one
        // changes, so the text can be refreshed.
        return Observable.combineLatest(summaryObservables, new FuncN<CharSequence>() {

            @Override
            public CharSequence call(Object... args) {
                return combineSummaries(args);
            }

            public CharSequence combineSummaries(Object... args) {
                int length = args.length;
                SpannableStringBuilder combineBuilder = new SpannableStringBuilder();
                // Example: three 40-character summaries join with "\r\n" into 124 characters, and
                // everything from index 100 on is deleted, which cuts the third summary short.
                int maxTextLength = 100;
                for (int i = 0; i < length; i++) {
                    CharSequence summary = (CharSequence) args[i];
                    combineBuilder.append(summary);
                    if (i != length - 1) {
                        combineBuilder.append("\r\n");
                    }
                }

                if (combineBuilder.length() > maxTextLength) {
                    combineBuilder.delete(maxTextLength, combineBuilder.length());
                }

                return combineBuilder;
            }
        });
    }

    private static String getThumb(PictureFileImpl picture) {
        String thumb;
        if (!TextUtils.isEmpty(picture.getUrl())) {
            thumb = IMStringUtils.getFullImageUrl(picture.getUrl(), IMConst.DEFAULT_THUMB_SIZE);
        } else {
            thumb = "file://" + picture.getPath();
        }
        return thumb;
    }


    public static class ForwardGroupConfirmDlg implements OnSearchResultClick<GroupResult> {

        @Override
        public void onClick(View view, GroupResult searchGroupResult, Bundle reqData) {
            // hasFileMessage accepts null, so a missing list only skips the file check here;
            // forwardConfirm then shows nothing.
            ArrayList<ForwardMessage> forwardMessages = (ArrayList<ForwardMessage>) reqData.getSerializable(PARAM_BUNDLE_FORWARD_DATA);
            boolean hasFileMessage = hasFileMessage(forwardMessages);
            try {
                // A non-numeric gid is only printed and the file check skipped, so the
                // confirmation still opens.
                long gid = Long.parseLong(searchGroupResult.getGid());
                Group group = _IMManager.instance.getMyGroups().getLocalGroupByGid(gid);
                // A normal member may not forward files into a department group: a toast is shown
                // and no dialog opens. The check needs the group to be cached locally.
                if (group != null &&
                        GroupTag.getTag(group.getTag()) == GroupTag.DEPARTMENT &&
                        group.getRole() == GroupMemberRole.GroupMemberRoleNormal &&
                        hasFileMessage) {

                    ToastUtils.display(view.getContext(), R.string.im_chat_not_up_file);
                    return;
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            forwardConfirm(view,reqData,searchGroupResult.getGid(), EntityGroupType.GROUP, searchGroupResult.getConvId(),searchGroupResult.getName());
        }
    }
}
