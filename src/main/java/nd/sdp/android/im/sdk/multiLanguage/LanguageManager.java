/*
 * Translates templated messages into the current language, using an in-memory cache first and a
 * remote service otherwise. formatMessage checks the message's language headers. When the template
 * and every resource value are cached, it emits one finished text at once. Otherwise it emits the
 * original text first and then the translated text, or the original again on failure. Resource ids
 * from messages formatted within 300 ms are merged into one request through a PublishSubject
 * feeding a shared ConnectableObservable, and the results are saved to one LanguageStore that
 * follows the current language.
 */
package nd.sdp.android.im.sdk.multiLanguage;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.nd.smartcan.core.restful.ResourceException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import nd.sdp.android.im.core.multilanguage.LanguageRemoteApi;
import nd.sdp.android.im.core.multilanguage.LanguageRemoteClient;
import nd.sdp.android.im.core.multilanguage.LanguageResolver;
import nd.sdp.android.im.core.multilanguage.LanguageStore;
import nd.sdp.android.im.sdk.im.message.messageHeader.MessageHeader_LanguageResource;
import nd.sdp.android.im.sdk.im.message.messageHeader.MessageHeader_LanguageTemplate;
import nd.sdp.android.im.sdk.im.message.messageHeader.MessageHeader_SupportLanguage;
import nd.sdp.android.im.sdk.multiLanguage.impl.AcceptLanguageProvider;
import nd.sdp.android.im.sdk.multiLanguage.impl.DollarPlaceholderReplacer;
import nd.sdp.android.im.sdk.multiLanguage.impl.HashPlaceholderReplacer;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.observables.ConnectableObservable;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * 负责各个语言资源的管理工作。
 * <ul>
 * <li>先尝试在内存Map中获取已经缓存的语言资源</li>
 * <li>若内存中无，则先返回原字符串，然后开启网络获取资源信息，获取后发送格式化后的文本</li>
 * <li>如果无语言资源可替换，则返回原始文本</li>
 * </ul>
 */
public final class LanguageManager {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile LanguageManager instance;
    /**
     * Created lazily by getLanguageCache and shared by all languages; only its language setting
     * changes.
     */
    private LanguageStore resourceCache;
    private LanguageRemoteApi resourceService;

    /**
     * Default replacers for the short formatMessage: replacer substitutes translated resource
     * values, and paramReplacer fills in the message's own resource map.
     */
    private TextReplacer replacer;
    private TextReplacer paramReplacer;

    private LocaleProvider localeProvider;

    /**
     * Receives each request's id array; createTranslationObservable replaces this subject and
     * translationObservable together.
     */
    private PublishSubject<String[]> pendingIds;
    private ConnectableObservable<Map<String, String>> translationObservable;

    public static LanguageManager getInstance() {
        if (instance == null) {
            synchronized (LanguageManager.class) {
                if (instance == null) {
                    instance = new LanguageManager();
                }
            }
        }
        return instance;
    }

    public LanguageManager() {
        if (resourceService == null) {
            resourceService = new LanguageRemoteClient();
        }
        replacer = new HashPlaceholderReplacer();
        paramReplacer = new DollarPlaceholderReplacer();

        localeProvider = new AcceptLanguageProvider();
        translationObservable = createTranslationObservable();
    }

    public void setLocaleProvider(LocaleProvider locale) {
        // A null provider is ignored, keeping the AcceptLanguageProvider set in the constructor.
        if (locale != null) {
            localeProvider = locale;
        }
    }

    /*-----------合并300ms内的资源请求，批量获取翻译-----------*/
    private ConnectableObservable<Map<String, String>> createTranslationObservable() {
        pendingIds = PublishSubject.create();

        // Collects id arrays in 300 ms windows and drops windows with no requests, so the first
        // non-empty window is the one batch that first() lets through before completing.
        return pendingIds.buffer(300L, TimeUnit.MILLISECONDS)
                         .filter(new Func1<List<String[]>, Boolean>() {
                             @Override
                             public Boolean call(List<String[]> strings) {
                                 return !strings.isEmpty();
                             }
                         })
                         .map(new Func1<List<String[]>, Map<String, String>>() {
                             @Override
                             public Map<String, String> call(List<String[]> strings) {
                                 // The language is read when the batch is processed, not when each
                                 // id was requested, and the results are saved under it.
                                 String language = localeProvider.getLanguage();

                                 /*----------合并并过滤------------*/
                                 ArrayList<String> ids = new ArrayList<>();
                                 // Merges all arrays into one list without duplicates, keeping
                                 // first-seen order; for example [a,b] and [b,c] become [a,b,c].
                                 for (String[] strs : strings) {
                                     for (String s : strs) {
                                         if (!ids.contains(s)) {
                                             ids.add(s);
                                         }
                                     }
                                 }
                                 int size = ids.size();
                                 String[] resIds = new String[size];
                                 for (int i = 0; i < size; i++) {
                                     resIds[i] = ids.get(i);
                                 }

                                 /*---------获取数据------------*/
                                 LanguageResourceResult result = null;
                                 try {
                                     result = fetchResources(resIds);
                                 } catch (ResourceException e) {
                                     e.printStackTrace();
                                 }

                                 /*-----------解析数据--------------*/
                                 if (result == null) {
                                     // A failed fetch emits a null map, which the replacer in
                                     // formatMessage's combineLatest then receives.
                                     return null;
                                 } else {
                                     result.parseItems(language);
                                 }
                                 if (result.getResourceMap() == null || result
                                         .getResourceInfos() == null) {
                                     // This error reaches formatMessage's doOnError, which
                                     // rebuilds the batch pipeline, and the caller gets the
                                     // original text.
                                     throw new LanguageException("parsStringList error");
                                 }

                                 saveResourceInfos(language, result.getResourceInfos());
                                 return result.getResourceMap();
                             }
                         })
                         .first()
                         .publish();
    }

    /**
     * Delegates to resourceService; fetchTemplate below wraps its single id in an array.
     */
    protected LanguageResourceResult fetchResources(String[] resIds) throws ResourceException {
        return resourceService.fetchResources(resIds);
    }

    protected LanguageTemplateResult fetchTemplate(String templateId) throws ResourceException {
        String[] templateIds = new String[]{
            templateId
        };
        return resourceService.fetchTemplates(templateIds);
    }

    public void setServerUrl(String url) {
        resourceService.setBaseUrl(url);
    }

    /**
     * These four helpers go through getLanguageCache, which may switch the shared cache to lan
     * before the call.
     */
    public void saveResourceInfos(String lan, List<LanguageResourceInfo> infoList) {
        getLanguageCache(lan).saveResourceInfos(infoList);
    }

    protected Map<String, String> getResources(String lan, String[] resIds) {
        return getLanguageCache(lan).getResources(resIds);
    }

    protected void saveTemplates(String lan, List<LanguageTemplate> templates) {
        getLanguageCache(lan).saveTemplates(templates);
    }

    protected String getTemplate2(String lan, String resId) {
        return getLanguageCache(lan).getTemplate(resId);
    }


    /**
     * 格式化消息
     *
     * @param templateId  模板ID
     * @param resourceIds 占位符
     * @param source      原文
     * @return RxJava序列</br> 未缓存时先发送原文 后发送格式化后的消息 已缓存时仅发送格式化后的消息
     */
    public Observable<Pair<Boolean, CharSequence>> formatMessage(MessageHeader_LanguageTemplate templateId,
                                                                 CharSequence source,
                                                                 MessageHeader_SupportLanguage supportLanguage,
                                                                 MessageHeader_LanguageResource resourceIds) {
        // Uses the hash and dollar replacers created in the constructor.
        return formatMessage(templateId, source, supportLanguage, resourceIds, replacer, paramReplacer);
    }

    /**
     * Checks the memory cache first. On a miss, it fetches and caches the templates for the
     * current language and uses the first one. No template found is an error, which the chain
     * turns into the original text.
     */
    private CharSequence resolveTemplate(String templateId) throws Exception {
        String template = getTemplate2(localeProvider.getLanguage(), templateId);
        if (TextUtils.isEmpty(template)) {
            LanguageTemplateResult result = fetchTemplate(templateId);
            if (result != null) {
                List<LanguageTemplate> list = result.getTemplates(localeProvider.getLanguage());
                saveTemplates(localeProvider.getLanguage(), list);
                if (list.size() > 0) {
                    template = list.get(0).getTemplate();
                }
            }
        }
        if (TextUtils.isEmpty(template)) {
            throw new LanguageException("no template " + templateId);
        }
        return template;
    }

    private Observable<CharSequence> createTemplateObservable(final String templateId) {
        // An empty id emits an empty template. Otherwise the template is resolved on each
        // subscription, and any exception goes to onError.
        return TextUtils.isEmpty(templateId) ? Observable.just("") : Observable.create(new Observable.OnSubscribe<CharSequence>() {
            @Override
            public void call(Subscriber<? super CharSequence> subscriber) {
                try {
                    subscriber.onNext(resolveTemplate(templateId));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }

            }
        });
    }

    public Observable<Pair<Boolean, CharSequence>> formatMessage(MessageHeader_LanguageTemplate templateId,
                                                                 final CharSequence origi,
                                                                 MessageHeader_SupportLanguage supportLan,
                                                                 MessageHeader_LanguageResource defaultRes,
                                                                 final TextReplacer iReplace,
                                                                 final TextReplacer iParamReplace) {
        Observable<Pair<Boolean, CharSequence>> result;
        // Each case in this condition returns the original text as a single final pair: no support
        // header, the current language is the message default, no template id, or the current
        // language is not supported.
        String curString = localeProvider.getLanguage();
        if (supportLan == null
                || supportLan.isDefaultLocale(curString)
                || templateId == null
                || TextUtils.isEmpty(templateId.getValue())
                || !supportLan.isSupportLocal(curString)
                // 无替换器时直接返回原文
                || iReplace == null
                || iParamReplace == null) {
            // The immediate schedulers deliver this pair synchronously on the subscribing thread.
            result = Observable.just(Pair.create(true, origi)).subscribeOn(Schedulers.immediate()).observeOn(Schedulers.immediate());
        } else {

            // A missing resource header is treated as an empty one, so resIds may have length
            // zero.
            MessageHeader_LanguageResource resourceIds = defaultRes == null ? new MessageHeader_LanguageResource() : defaultRes;

            /*----------获取模板ID--------*/
            final String temploateId = templateId.getValue();
            /*------获取模板对应的指定语言------*/
            final String templateFormat = getTemplate2(curString, temploateId);

            /*-------检查内存中是否已经存在目标翻译-----*/
            final String[] resIds = new String[resourceIds.getResIds().size()];
            resourceIds.getResIds().toArray(resIds);
            final Map<String, String> lanRes = getResources(curString, resIds);


            /*----模板和翻译都已存在 -----*/
            if (!TextUtils.isEmpty(templateFormat)
                    && lanRes != null
                    && lanRes.size() == resourceIds.getResIds().size()
                    && !lanRes.containsValue(null)) {
                final MessageHeader_LanguageResource resource = resourceIds;
                // Fills in the message's own resource map first, then substitutes the cached
                // translations, emitting one true pair synchronously.
                result = Observable.just(templateFormat)
                                   .map(new Func1<String, CharSequence>() {
                                       @Override
                                       public CharSequence call(String s) {
                                           return iParamReplace.replace(s, resource.getResourceMap());
                                       }
                                   })
                                   .map(new Func1<CharSequence, CharSequence>() {
                                       @Override
                                       public CharSequence call(CharSequence charSequence) {
                                           return iReplace.replace(charSequence, lanRes);
                                       }
                                   })
                                   .map(new Func1<CharSequence, Pair<Boolean, CharSequence>>() {
                                       @Override
                                       public Pair<Boolean, CharSequence> call(CharSequence charSequence) {
                                           return Pair.create(true, charSequence);
                                       }
                                   })
                                   .subscribeOn(Schedulers.immediate())
                                   .observeOn(Schedulers.immediate());

            } else {
                final MessageHeader_LanguageResource resource = resourceIds;
                // combineLatest waits for both the filled template and the batch translation, and
                // each emits once, so one translated pair results.
                Observable<Pair<Boolean, CharSequence>> translation = Observable
                        /*------下载语言模板------*/
                        .combineLatest(createTemplateObservable(temploateId)
                                               .map(new Func1<CharSequence, CharSequence>() {
                                                   // 填入资源id对应的值
                                                   @Override
                                                   public CharSequence call(CharSequence charSequence) {
                                                       Map<String, String> param = resource.getResourceMap();
                                                       return iParamReplace.replace(charSequence, param);
                                                   }
                                               }),
                                       requestTranslation(resIds),
                                       // 把模板中的资源id值转译成指定语言
                                       new Func2<CharSequence, Map<String, String>, CharSequence>() {
                                           @Override
                                           public CharSequence call(CharSequence charSequence, Map<String, String> stringStringMap) {
                                               return iReplace.replace(charSequence, stringStringMap);
                                           }
                                       })
                        .map(new Func1<CharSequence, Pair<Boolean, CharSequence>>() {
                            @Override
                            public Pair<Boolean, CharSequence> call(CharSequence charSequence) {
                                return Pair.create(true, charSequence);
                            }
                        })
                        .doOnError(new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // An error from the template or the batch completes the current
                                // subject and builds a fresh pipeline, so later requests start a
                                // new batch.
                                pendingIds.onCompleted();
                                translationObservable = createTranslationObservable();

                            }
                        })
                        .onErrorResumeNext(new Func1<Throwable, Observable<? extends Pair<Boolean, CharSequence>>>() {
                            @Override
                            public Observable<? extends Pair<Boolean, CharSequence>> call(Throwable throwable) {
                                return Observable.just(Pair.create(true, origi));
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());

                /*---------首次立即返回原文--------*/
                Observable<Pair<Boolean, CharSequence>> originSent = Observable.just(Pair.create(false, origi));
                // merge emits the false pair first to mark untranslated text, then the true pair
                // from translation, which is the original again if anything failed.
                result = Observable.merge(originSent, translation);
            }
        }
        return result;
    }

    private Observable<Map<String, String>> requestTranslation(final String[] toTranslate) {
        // Connecting before onNext makes sure the buffer is subscribed when the ids arrive, since
        // a PublishSubject drops items sent with no subscriber; both wait for the subscription,
        // so that the batch's result cannot go out before its subscriber is there.
        final ConnectableObservable<Map<String, String>> batch = translationObservable;
        return batch.doOnSubscribe(new Action0() {
            @Override
            public void call() {
                batch.connect();
                pendingIds.onNext(toTranslate);
            }
        });
    }

    @NonNull
    protected LanguageStore getLanguageCache(String currentLanguage) {
        // An empty language falls back to Locale.CHINA's code "zh"; for example, a call with ""
        // after "en" switches the shared cache to zh.
        String defaultLanguage = Locale.CHINA.getLanguage();
        if (!TextUtils.isEmpty(currentLanguage)) {
            defaultLanguage = currentLanguage;
        }
        if (resourceCache == null) {
            resourceCache = new LanguageResolver(defaultLanguage);
        } else {
            // 如果现在的语言与设置的语言不一致，则更新为现在设置的语言缓存
            if (!defaultLanguage.equals(resourceCache.getLanguage())) {
                resourceCache.setLanguage(defaultLanguage);
            }
        }
        return resourceCache;
    }


    /**
     * Unchecked so it can be thrown from inside RxJava functions; both throw sites end in
     * onErrorResumeNext, which returns the original text.
     */
    public static class LanguageException extends RuntimeException {

        public LanguageException(String detailMessage) {
            super(detailMessage);
        }
    }

}
