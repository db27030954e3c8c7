/*
 * Persists multi-language resource entries and templates in the IM database through the ORM, in
 * the tables LanguageResourceInfo and LanguageTemplate. Each method checks its input and the
 * database handle first and prints any DbException. Instead of throwing, it returns a fallback of
 * 0, an empty list, false or null. LanguageResolver sits on top and keeps in-memory caches in
 * front of these queries.
 */
package nd.sdp.android.im.core.multilanguage;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.core.orm.frame.DbUtils;
import nd.sdp.android.im.core.orm.frame.exception.DbException;
import nd.sdp.android.im.core.orm.frame.sqlite.Selector;
import nd.sdp.android.im.core.orm.frame.sqlite.WhereBuilder;
import nd.sdp.android.im.sdk.multiLanguage.LanguageResourceInfo;
import nd.sdp.android.im.sdk.multiLanguage.LanguageTemplate;

/**
 * 多语言存储DB类
 */

public class LanguageDao {
    /**
     * 批量保存资源信息
     *
     * @param infoList 资源信息列表
     * @return 保存成功的个数
     */
    public static int saveResourceInfos(List<LanguageResourceInfo> infoList) {
        // Stays 0 when the list is null or empty, the database is missing, or the save throws.
        int count = 0;
        if (infoList != null && infoList.size() != 0) {
            DbUtils dbUtils = ImDbUtils.getImDb();
            if (dbUtils != null) {
                try {
                    // The returned count is whatever saveOrUpdateAll reports for the whole batch.
                    count = dbUtils.saveOrUpdateAll(infoList, "LanguageResourceInfo");
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
        return count;
    }

    /**
     * 根据指定的语言与资源ID列表获取资源列表
     *
     * @param language 指定的语言
     * @param resId 资源ID数组
     * @return 资源列表
     */
    @NonNull
    public static List<LanguageResourceInfo> queryResourceInfos(String language, String[] resId) {
        // Starts as an empty list, so every early exit and a DbException still return a non-null
        // list as @NonNull promises.
        List<LanguageResourceInfo> resultList = new ArrayList<>();
        if (!TextUtils.isEmpty(language) && resId != null && resId.length != 0) {
            DbUtils dbUtils = ImDbUtils.getImDb();
            if (dbUtils != null) {
                try {
                    // Matches rows in the given language whose resId is any element of the array;
                    // language "en" with {"a","b"} selects resId in (a, b).
                    Selector selector = Selector.from(LanguageResourceInfo.class)
                            .where("language", "=", language).and("resId", "in", resId);

                    resultList = dbUtils.findAll(selector, "LanguageResourceInfo");
                    // A null result from findAll is replaced, so callers can iterate without a
                    // check.
                    if (resultList == null) {
                        resultList = new ArrayList<>();
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultList;
    }

    /**
     * 根据指定的语言获取可用的模板列表
     *
     * @param language 指定的语言
     * @return 可用的模板列表
     */
    public static List<LanguageTemplate> queryTemplates(String language) {
        // Empty list for an empty language, a missing database or a DbException;
        // LanguageResolver.loadTemplates iterates the result with no null check.
        List<LanguageTemplate> resultList = new ArrayList<>();
        if (!TextUtils.isEmpty(language)) {
            DbUtils dbUtils = ImDbUtils.getImDb();
            if (dbUtils != null) {
                try {
                    // queryTemplates 设置查询条件 start
                    WhereBuilder eq = WhereBuilder.create("language", "=", language);
                    // queryTemplates 设置查询条件 end

                    Selector selector = Selector.from(LanguageTemplate.class).where(eq);

                    resultList = dbUtils.findAll(selector, "LanguageTemplate");
                    if (resultList == null) {
                        resultList = new ArrayList<>();
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultList;
    }

    /**
     * 保存模板列表
     *
     * @param templateList 需要保存的资源列表
     * @return 成功返回true
     */
    public static boolean saveTemplates(List<LanguageTemplate> templateList) {
        boolean result = false;
        // Only null is rejected: an empty list still reaches saveOrUpdateAll and, if nothing
        // throws, yields true.
        if (templateList != null) {
            DbUtils dbUtils = ImDbUtils.getImDb();
            if (dbUtils != null) {
                try {
                    dbUtils.saveOrUpdateAll(templateList, "LanguageTemplate");
                    // Reached only when saveOrUpdateAll did not throw; its returned count is not
                    // looked at.
                    result = true;
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 根据指定的语言获取指定的模板
     *
     * @param templateId 模版ID
     * @param language 指定的语言
     * @return 指定的语言模板
     */
    public static LanguageTemplate queryTemplate(String templateId, String language) {
        LanguageTemplate template = null;
        // Both the template id and the language are required; if either is empty the result is
        // null.
        if (!TextUtils.isEmpty(templateId) && !TextUtils.isEmpty(language)) {
            DbUtils dbUtils = ImDbUtils.getImDb();
            if (dbUtils != null) {
                try {
                    // queryTemplate 设置查询条件 start
                    WhereBuilder eq = WhereBuilder
                            .create("template_id", "=", templateId)
                            .and("language", "=", language);
                    // queryTemplate 设置查询条件 end

                    Selector selector = Selector.from(LanguageTemplate.class).where(eq);

                    template = dbUtils.findFirst(selector, "LanguageTemplate");
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
        return template;
    }
}
