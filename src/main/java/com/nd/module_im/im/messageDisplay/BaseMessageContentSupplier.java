/*
 * Builds the text shown for an IM message in four places: the chat bubble, the multi-forward
 * summary, the recent-conversation row and system notifications. Each entry point first tries
 * getRecallMessageContentObservable, which emits only for recalled messages, and falls back
 * through switchIfEmpty to the subclass's getContentObservable, passed through
 * MultiLanguageItemPresenter. Summaries and notifications merge that content with an @-mention
 * prefix and a sender name via combineLatest. The helpers emit an empty string rather than
 * nothing, so the merge can still fire. Contact names come from ContactCacheManager, using the
 * cache chosen by getContactCacheType.
 */
package com.nd.module_im.im.messageDisplay;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.nd.android.sdp.im.common.emotion.library.EmotionManager;
import com.nd.module_im.R;
import com.nd.module_im.contactCache.ContactCacheManager;
import com.nd.module_im.contactCache.ContactCacheType;
import com.nd.module_im.im.util.MessageUtils;
import com.nd.module_im.im.widget.chat_listitem.item_presenter.impl.MultiLanguageItemPresenter;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.AtMeConversation;
import nd.sdp.android.im.sdk.im.conversation.AtMeInfo;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;
import nd.sdp.android.im.sdk.im.enumConst.RecallFlag;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.Func3;

/**
 * 消息内容生成器的抽象类
 */
public abstract class BaseMessageContentSupplier implements IContentSupplier {

    /**
     * Chat text: a recalled message shows only its recall notice; otherwise the subclass content
     * goes through the multi-language replacement and its flag is dropped. The fallback observable
     * is built at call time even for recalled messages, but it is subscribed only when the recall
     * source completes empty.
     */
    @Override
    public Observable<CharSequence> getContentForChatObservable(final Context context, final ISDPMessage message) {
        return getRecallMessageContentObservable(context, message)
                .map(new Func1<Pair<Boolean,CharSequence>, CharSequence>() {
                    @Override
                    public CharSequence call(Pair<Boolean, CharSequence> booleanCharSequencePair) {
                        return booleanCharSequencePair.second;
                    }
                }).switchIfEmpty(getContentObservable(context, message).flatMap(new Func1<Pair<Boolean,CharSequence>, Observable<Pair<Boolean,CharSequence>>>() {
                    @Override
                    public Observable<Pair<Boolean,CharSequence>> call(Pair<Boolean, CharSequence> booleanCharSequencePair) {
                        return MultiLanguageItemPresenter.getReplaceObservable(message, booleanCharSequencePair.second);
                    }
                })
                .map(new Func1<Pair<Boolean,CharSequence>, CharSequence>() {
                    @Override
                    public CharSequence call(Pair<Boolean, CharSequence> charSequence) {
                        return charSequence.second;
                    }
                }));

    }

    /**
     * Forward summary is the sender name followed by the content summary; combineLatest emits once
     * both sources have emitted, and again whenever either emits later.
     */
    @Override
    public Observable<CharSequence> getContentSummaryForMultiForward(final Context context, final ISDPMessage message, final int emotionSize) {
        return Observable.combineLatest(
                ContactCacheManager.getInstance().getDisplayNameExceptKey(getContactCacheType(message), message.getSender()).map(new Func1<CharSequence, CharSequence>() {
                    @Override
                    public CharSequence call(CharSequence charSequence) {
                        // Falls back to the raw sender id when the cache returns an empty name,
                        // then appends a full-width colon.
                        String name=message.getSender();
                        if(!TextUtils.isEmpty(charSequence)){
                            name=charSequence.toString();
                        }
                        return name+"："; // TODO 需提出
                    }
                }),
                getContentSummary(context, message, emotionSize),
                new Func2<CharSequence, Pair<Boolean,CharSequence>, CharSequence>() {
                    @Override
                    public CharSequence call(CharSequence name, Pair<Boolean,CharSequence> messageContent) {
                        SpannableStringBuilder ssb=new SpannableStringBuilder();
                        ssb.append(name);
                        ssb.append(messageContent.second);
                        return ssb;
                    }
                }
        );
    }

    /**
     * Recent-conversation row: a recalled message yields its notice with flag true; otherwise the
     * @-prefix, the group sender name and the summary are joined into one spannable.
     */
    @Override
    public Observable<Pair<Boolean, CharSequence>> getContentForRecentConversationObservable(final Context context, final ISDPMessage message, final int emotionSize) {
        return getRecallMessageContentObservable(context, message)
                .switchIfEmpty(Observable.combineLatest(
                        getAtContentObservable(context, message),
                        getSenderNameForRecentConversation(message),
                        getContentSummary(context, message, emotionSize),
                        new Func3<CharSequence, CharSequence, Pair<Boolean,CharSequence>, Pair<Boolean,CharSequence>>() {
                            @Override
                            public Pair<Boolean, CharSequence> call(CharSequence at, CharSequence senderName, Pair<Boolean,CharSequence> messageContent) {
                                SpannableStringBuilder ssb = new SpannableStringBuilder();
                                boolean isLast = messageContent.first;
                                // A non-empty @-prefix forces the flag to false whatever the
                                // content reported; the content's flag survives only when the
                                // prefix is empty.
                                if(!TextUtils.isEmpty(at)){
                                    isLast = false;
                                }
                                // The @-prefix is HTML carrying a font colour, so Html.fromHtml
                                // turns it into a coloured span; the empty string from emptyChar
                                // adds nothing.
                                ssb.append(Html.fromHtml(at.toString()));
                                ssb.append(senderName);
                                ssb.append(messageContent.second);
                                return Pair.create(isLast, (CharSequence)ssb);
                            }
                        }
                ));
    }

    /**
     * Shared summary pipeline: subclass content, then multi-language replacement, then flattening
     * to one line with emotion codes decoded at emotionSize for both width and height.
     */
    private Observable<Pair<Boolean,CharSequence>> getContentSummary(final Context context, final ISDPMessage message, final int emotionSize) {
        return getContentObservable(context, message)
                .flatMap(new Func1<Pair<Boolean,CharSequence>, Observable<Pair<Boolean,CharSequence>>>() {
                    @Override
                    public Observable<Pair<Boolean,CharSequence>> call(final Pair<Boolean, CharSequence> booleanCharSequencePair) {
                        // Captured so the final flag is true only when both the subclass and the
                        // replacement step report true; true with false gives false.
                        final boolean last = booleanCharSequencePair.first;
                        return MultiLanguageItemPresenter.getReplaceObservable(message, booleanCharSequencePair.second).map(new Func1<Pair<Boolean, CharSequence>, Pair<Boolean,CharSequence>>() {
                            @Override
                            public Pair<Boolean, CharSequence> call(Pair<Boolean, CharSequence> booleanCharSequencePair) {
                                return Pair.create(last && booleanCharSequencePair.first, booleanCharSequencePair.second);
                            }
                        });
                    }
                })
                .map(new Func1<Pair<Boolean,CharSequence>, Pair<Boolean,CharSequence>>() {
                    @Override
                    public Pair<Boolean, CharSequence> call(Pair<Boolean, CharSequence> booleanCharSequencePair) {
                        try{
                            CharSequence summary = booleanCharSequencePair.second;
                            if(summary instanceof Spanned){
                                //转成html再转回来，可以把图片的文字描述转回来。
                                String html=android.text.Html.toHtml((Spanned)summary).replaceAll("\n"," ");
                                // A whitelist that allows only the font tag with its color
                                // attribute, so Jsoup.clean keeps the text of every other tag but
                                // drops its markup, and colour survives the round trip.
                                Whitelist whiteList=new Whitelist();
                                whiteList.addAttributes("font", "color");
                                String cleanHtml= Jsoup.clean(html,whiteList);
                                Spanned text= android.text.Html.fromHtml(cleanHtml);
                                // Newlines become spaces in both branches, so the decoded summary
                                // stays on a single line.
                                CharSequence result=  EmotionManager.getInstance().decode(text,emotionSize,emotionSize);
                                booleanCharSequencePair= Pair.create(booleanCharSequencePair.first,result);
                            }
                            else {
                                CharSequence result=  EmotionManager.getInstance().decode(summary.toString().replaceAll("\n"," "),emotionSize,emotionSize);
                                booleanCharSequencePair= Pair.create(booleanCharSequencePair.first,result);
                            }
                        }
                        catch(Exception e){};
                        // If any step above throws, the exception is swallowed and the pair from
                        // the multi-language step is returned as it came in.
                        return booleanCharSequencePair;
                    }
                });
    }

    /**
     * Notification text: the recall notice as is, or else the @-prefix, sender name and content
     * joined as a plain String, which drops any spans. Only that non-recall branch is passed
     * through decodeToText.
     */
    @Override
    public Observable<CharSequence> getContentForNotificationObservable(final Context context, final ISDPMessage message) {
        return getRecallMessageContentObservable(context, message)
                .map(new Func1<Pair<Boolean,CharSequence>, CharSequence>() {
                    @Override
                    public CharSequence call(Pair<Boolean, CharSequence> booleanCharSequencePair) {
                        return booleanCharSequencePair.second;
                    }
                })
                .switchIfEmpty(Observable.combineLatest(
                        getAtContentObservable(context, message),
                        getMessageSenderNameObservable(message),
                        getContentObservable(context, message).flatMap(new Func1<Pair<Boolean,CharSequence>, Observable<Pair<Boolean,CharSequence>>>() {
                            @Override
                            public Observable<Pair<Boolean,CharSequence>> call(final Pair<Boolean, CharSequence> booleanCharSequencePair) {
                                final boolean last = booleanCharSequencePair.first;
                                return MultiLanguageItemPresenter.getReplaceObservable(message, booleanCharSequencePair.second).map(new Func1<Pair<Boolean, CharSequence>, Pair<Boolean,CharSequence>>() {
                                    @Override
                                    public Pair<Boolean, CharSequence> call(Pair<Boolean, CharSequence> booleanCharSequencePair) {
                                        return Pair.create(last&&booleanCharSequencePair.first, booleanCharSequencePair.second);
                                    }
                                });
                            }
                        })
                            .filter(new Func1<Pair<Boolean,CharSequence>, Boolean>() {
                                @Override
                                public Boolean call(Pair<Boolean, CharSequence> booleanCharSequencePair) {
                                    // Only content flagged true passes; if none does,
                                    // combineLatest never emits, so no notification text is
                                    // produced for this message.
                                    return booleanCharSequencePair.first;
                                }
                            })
                            .map(new Func1<Pair<Boolean,CharSequence>, CharSequence>() {
                                @Override
                                public CharSequence call(Pair<Boolean, CharSequence> booleanCharSequencePair) {
                                    return booleanCharSequencePair.second;
                                }
                            }),
                        new Func3<CharSequence, CharSequence, CharSequence, CharSequence>() {
                            @Override
                            public CharSequence call(CharSequence at, CharSequence messageName, CharSequence content) {
                                // at and messageName are empty strings when absent, so the result
                                // can be the content alone.
                                return at.toString()+ messageName.toString() + content;
                            }
                        }
                ) .map(new Func1<CharSequence, CharSequence>() {
                    @Override
                    public CharSequence call(CharSequence charSequence) {
                       return EmotionManager.getInstance().decodeToText(context, charSequence.toString());
                    }
                }));
    }

    /**
     * Builds the @-mention prefix for unread group messages, coloured with im_chat_someone_at_you.
     * Every other case emits an empty string: read or non-group messages, a missing conversation,
     * a missing AtMeConversation extension, or an empty mention list.
     */
    @NonNull
    public Observable<CharSequence> getAtContentObservable(@NonNull final Context context, @NonNull ISDPMessage message) {
        Observable<CharSequence> ret;
        if (MessageUtils.isGroupMessage(message) && !message.isRead()) {
            Conversation conv = _IMManager.instance.getConversation(message.getConversationId());
            if (null == conv) {
                ret = emptyChar();
            } else {
                AtMeConversation atConv = conv.getExtension(AtMeConversation.class);
                if (atConv == null){
                    ret = emptyChar();
                } else {

                    ArrayList<AtMeInfo> atMsgList = atConv.getAtMeInfos();
                    if (atMsgList.size() > 0) {
                        // Checks whether every mention comes from one sender: the first uid is
                        // recorded, and any later uid not yet recorded clears bSingleAt. For
                        // senders a, a, b the loop stops at b with false; for a, a it stays true.
                        boolean bSingleAt = true;
                        List<String> senderList = new ArrayList<String>();
                        for (AtMeInfo atMsg : atMsgList) {
                            if (senderList.size() > 0) {
                                if (!senderList.contains(atMsg.getSenderUid())) {
                                    bSingleAt = false;
                                    break;
                                }
                            }
                            senderList.add(atMsg.getSenderUid());
                        }
                        int colorValue = ContextCompat.getColor(context, R.color.im_chat_someone_at_you);
                        // Masks off the alpha byte and formats the RGB as six hex digits for the
                        // HTML font colour; for example 0xFF3366CC becomes #3366CC.
                        final String color=String.format("#%06X",0xFFFFFF & colorValue);;
                        if (bSingleAt) {
                            // With a single sender the prefix names them, falling back to the uid
                            // when no display name is cached; with several senders a generic
                            // string with the same colour is used.
                            final String uid = atMsgList.get(0).getSenderUid();
                            ret=ContactCacheManager.getInstance().getDisplayNameExceptKey(getContactCacheType(message),uid).map(new Func1<CharSequence, CharSequence>() {
                                @Override
                                public CharSequence call(CharSequence charSequence) {
                                    String name=uid;
                                    if(!TextUtils.isEmpty(charSequence)){
                                        name=charSequence.toString();
                                    }
                                    return context.getString(R.string.im_chat_user_at_you,color,name);
                                }
                            });
                        } else {
                            ret= Observable.just(context.getString(R.string.im_chat_someone_at_you,color));
                        }
                    } else {
                        ret=emptyChar();
                    }
                }
            }
        } else {
            ret=emptyChar();
        }
        return ret;
    }

    private Observable<CharSequence> getSenderNameForRecentConversation(ISDPMessage message) {
        // The sender name appears in the recent-conversation row only for group messages.
        return MessageUtils.isGroupMessage(message)?getMessageSenderNameObservable(message):emptyChar();
    }

    private Observable<CharSequence> getMessageSenderNameObservable(ISDPMessage pMessage) {
        // Empty for a null message, a self-sent message, a message recalled on receipt, or a
        // sender that is not PERSON, so agents and public numbers get no name prefix; otherwise
        // the cached name or raw id is followed by a full-width colon.
        if (pMessage == null) {
            return emptyChar();
        } else if (pMessage.isFromSelf()) {
           return emptyChar();
        } else if (pMessage.getRecallFlag() == RecallFlag.RECALL_RECEIVED.getValue()){
           return emptyChar();
        } else {
            final String sender = pMessage.getSender();
            MessageEntity type = MessageEntity.getType(sender,false);
            if(type!=MessageEntity.PERSON){
                return emptyChar();
            }
            return ContactCacheManager.getInstance().getDisplayNameExceptKey(getContactCacheType(pMessage), sender).map(new Func1<CharSequence, CharSequence>() {
                @Override
                public CharSequence call(CharSequence charSequence) {
                    String name=sender;
                    if(!TextUtils.isEmpty(charSequence)){
                        name=charSequence.toString();
                    }
                    return name+ "："; // TODO 需提出
                }
            });
        }
    }

    @NonNull
    private Observable<Pair<Boolean,CharSequence>> getRecallMessageContentObservable(final Context ctx, final ISDPMessage message) {
        // Completes empty for non-recalled messages, which lets the callers' switchIfEmpty fall
        // through to normal content; a recall emits a single pair with flag true.
        if(!MessageUtils.isRecalledMessage(message)){
            return Observable.empty();
        }
        else if(message.isFromSelf()){
            return Observable.just(Pair.create(true, (CharSequence) ctx.getString(R.string.im_chat_recall_self)));
        }
        else{
            // Uses getDisplayName rather than getDisplayNameExceptKey, with the sender id as the
            // fallback when the name is empty.
            return ContactCacheManager.getInstance().getDisplayName(getContactCacheType(message), message.getSender()).map(new Func1<CharSequence, Pair<Boolean,CharSequence>>() {
                @Override
                public Pair<Boolean, CharSequence> call(CharSequence charSequence) {
                    String name=message.getSender();
                    if(!TextUtils.isEmpty(charSequence)){
                        name=charSequence.toString();
                    }
                    return Pair.create(true, (CharSequence) ctx.getString(R.string.im_chat_recall_other,name));
                }
            });
        }
    }

    /**
     * Chooses the contact cache from the sender's entity type: persons and groups use USER, the
     * agent kinds and the file assistant use AGENT, and public numbers use PSP; any entity value
     * not listed keeps USER.
     */
    public static ContactCacheType getContactCacheType(ISDPMessage message) {
        ContactCacheType type=ContactCacheType.USER;
        MessageEntity entity = MessageEntity.getType(message.getSender(), MessageUtils.isGroupMessage(message));
        switch(entity){
            case PERSON:
            case GROUP:
                type=ContactCacheType.USER;
                break;
            case FRIEND_AGENT:
            case GROUP_AGENT:
            case PSP_AGENT:
            case FILE_ASSISTANT:
            case APP_AGENT:
                type=ContactCacheType.AGENT;
                break;
            case PUBLIC_NUMBER:
                type=ContactCacheType.PSP;
                break;
        }
        return type;
    }

    /**
     * Emits one empty string rather than completing empty, because combineLatest emits only after
     * every source has emitted at least once.
     */
    private static Observable<CharSequence> emptyChar(){
        return Observable.<CharSequence>just("");
    }

    /**
     * 获取显示内容
     *
     * @return 显示内容
     */
    protected abstract CharSequence getContent(Context context ,ISDPMessage message);

    /**
     * The pair's flag is ANDed with the multi-language step's flag, becomes the flag of the
     * recent-conversation result, and decides whether a notification is produced.
     */
    protected abstract Observable<Pair<Boolean,CharSequence>> getContentObservable(Context context , ISDPMessage message);
}
