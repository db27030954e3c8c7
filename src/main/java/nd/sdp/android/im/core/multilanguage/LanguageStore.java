package nd.sdp.android.im.core.multilanguage;

import java.util.List;
import java.util.Map;

import nd.sdp.android.im.sdk.multiLanguage.LanguageResourceInfo;
import nd.sdp.android.im.sdk.multiLanguage.LanguageTemplate;

/**
 * 多语言存储类
 */

public interface LanguageStore {

    /**
     * 批量保存资源信息
     *
     * @param infoList 资源信息列表
     * @return 保存成功的个数
     */
    int saveResourceInfos(List<LanguageResourceInfo> infoList);

    /**
     * 获取当前使用的语言
     *
     * @return 当前使用的语言
     */
    String getLanguage();

    /**
     * 根据资源ID获取资源内容
     *
     * 资源内容为null一般表示根据资源ID未找到有效的资源内容
     *
     * @param resIds 资源ID数组
     * @return Map&lt;资源ID, 资源内容&gt;
     */
    Map<String, String> getResources(String[] resIds);

    /**
     * 切换当前的语言
     *
     * @param language 配置的语言
     */
    void setLanguage(String language);

    /**
     * 根据模板ID获取模板内容
     *
     * @param templateId 模板ID
     * @return 模板内容
     */
    String getTemplate(String templateId);

    /**
     * 更新多语言模板
     *
     * @param templateList 存储模板的List
     * @return 更新成功，返回true
     */

    boolean saveTemplates(List<LanguageTemplate> templateList);
}
