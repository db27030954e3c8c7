/*
 * Serves multi-language resource texts and templates for one current language, with in-memory maps
 * in front of LanguageDao. Lookups try the map first and fall back to the database, caching any
 * non-empty text found; saves update the map and then write through to the database. Templates are
 * loaded in full when a language is set, while resources are cached lazily as they are requested
 * or saved. Changing the language empties both maps and reloads templates.
 */
package nd.sdp.android.im.core.multilanguage;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nd.sdp.android.im.sdk.multiLanguage.LanguageResourceInfo;
import nd.sdp.android.im.sdk.multiLanguage.LanguageTemplate;

/**
 * 多语言解析器
 */

public class LanguageResolver implements LanguageStore {
    private String language;
    protected Map<String, String> resourceCache;
    protected ConcurrentHashMap<String, String> templateCache;

    public LanguageResolver(String language) {
        this.resourceCache = new HashMap<>();
        this.templateCache = new ConcurrentHashMap<>();
        this.language = language;
        // Eagerly fills templateCache from the database for this language.
        loadTemplates(language);
    }

    protected void loadTemplates(String language) {
        List<LanguageTemplate> templateList = LanguageDao.queryTemplates(language);
        for (LanguageTemplate template : templateList) {
            this.templateCache.put(template.getTemplateId(), template.getTemplate());
        }
    }

    /**
     * 根据资源ID获取资源内容
     * <p>
     * 资源内容为null一般表示根据资源ID未找到有效的资源内容
     *
     * @param resIds 资源ID数组
     * @return Map&lt;资源ID, 资源内容&gt;
     */
    @Override
    public Map<String, String> getResources(String[] resIds) {
        Map<String, String> resultMap = new HashMap<>();
        if (resIds != null && resIds.length != 0) {
            // First pass puts cached texts straight into resultMap, enters other ids with null and
            // returns them for the database pass. For ids {"r1","r2"} with only r1 cached as "Hi",
            // resultMap becomes {r1=Hi, r2=null} and notMatched is {r2}.
            String[] notMatched = matchCachedResources(resIds, resultMap);
            fetchMissingResources(resultMap, notMatched);
        }

        return resultMap;
    }

    protected String[] matchCachedResources(String[] resIds, Map<String, String> resultMap) {
        String[] notMatchIds = new String[0];
        if (resIds == null || resultMap == null || resIds.length == 0) {
            return notMatchIds;
        }

        List<String> notMatched = new ArrayList<>();
        for (String resId : resIds) {
            // Null or empty ids are skipped entirely and do not appear in resultMap.
            if (!TextUtils.isEmpty(resId)) {
                String src = resourceCache.get(resId);
                // A cached empty string counts as a miss, same as an absent entry.
                if (TextUtils.isEmpty(src)) {
                    resultMap.put(String.valueOf(resId), null);
                    notMatched.add(resId);
                } else {
                    resultMap.put(String.valueOf(resId), src);
                }

                notMatchIds = new String[notMatched.size()];
                notMatched.toArray(notMatchIds);
            }
        }

        return notMatchIds;
    }

    protected void fetchMissingResources(Map<String, String> resultMap, String[] notMatched) {
        if (resultMap == null || notMatched == null || notMatched.length <= 0) {
            return;
        }
        //从本地数据库匹配并保存匹配结果
        List<LanguageResourceInfo> infoList = LanguageDao.queryResourceInfos(this.language, notMatched);
        // Ids the database lacks keep their null from the first pass; an empty src also maps to
        // null and is not cached, so it is queried again on the next call.
        for (LanguageResourceInfo info : infoList) {
            if (TextUtils.isEmpty(info.getSrc())) {
                resultMap.put(info.getResId(), null);
            } else {
                resultMap.put(info.getResId(), info.getSrc());
                resourceCache.put(info.getResId(), info.getSrc());
            }
        }
    }

    @Override
    public int saveResourceInfos(List<LanguageResourceInfo> infoList) {
        int result = 0;
        if (infoList == null || infoList.size() == 0) {
            return result;
        }
        List<LanguageResourceInfo> temp = new ArrayList<>();
        for (LanguageResourceInfo info : infoList) {
            // Drops entries with an empty id, and duplicates as judged by
            // LanguageResourceInfo.equals; if none remain, nothing is saved and 0 is returned.
            if (!TextUtils.isEmpty(info.getId()) && !temp.contains(info)) {
                temp.add(info);
            }
        }
        if (temp.size() == 0) {
            return result;
        } else {
            for (LanguageResourceInfo info : temp) {
                // Only entries in the current language enter the cache, but every kept entry is
                // written to the database.
                if (this.language.equals(info.getLanguage())) {
                    resourceCache.put(info.getResId(), info.getSrc());
                }
            }
        }
        result = LanguageDao.saveResourceInfos(temp);
        return result;
    }

    @Override
    public String getLanguage() {
        return this.language;
    }

    @Override
    public void setLanguage(String language) {
        if (!TextUtils.isEmpty(language)) {
            // An empty or unchanged language leaves both caches as they are.
            if (!language.equals(this.language)) {
                this.language = language;
                this.resourceCache.clear();
                this.templateCache.clear();
                loadTemplates(this.language);
            }
        }

    }

    @Override
    public String getTemplate(String templateId) {
        String result = null;
        if (!TextUtils.isEmpty(templateId)) {
            result = this.templateCache.get(templateId);
            // A miss, or a cached empty text, falls back to the database; a found template is
            // cached under the id its row carries.
            if (TextUtils.isEmpty(result)) {
                LanguageTemplate template = LanguageDao.queryTemplate(templateId, this.language);
                if (template != null) {
                    this.templateCache.put(template.getTemplateId(), template.getTemplate());
                    result = template.getTemplate();
                }
            }
        }
        return result;
    }

    @Override
    public boolean saveTemplates(List<LanguageTemplate> templateList) {
        // A null or empty list returns false without touching the database.
        if (templateList == null || templateList.isEmpty()) {
            return false;
        }
        for (LanguageTemplate template : templateList) {
            // A template saved again replaces the cached text, as it does in the database.
            this.templateCache.put(template.getTemplateId(), template.getTemplate());
        }
        return LanguageDao.saveTemplates(templateList);
    }

}
