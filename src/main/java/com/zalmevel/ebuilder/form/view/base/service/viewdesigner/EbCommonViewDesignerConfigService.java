package com.zalmevel.ebuilder.form.view.base.service.viewdesigner;

import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

/**
 * Each view type has a pair of methods: one builds the component map for a page, the other returns
 * the default config as a string in Chinese or another language according to isChinese.
 */
public interface EbCommonViewDesignerConfigService{

    /**
	 * 日历视图
	 *
	 * @param pageId
	 * @param tenantKey
	 * @param locale
	 * @param isOpen
	 * @param md5
	 * @return
	 */
    Map<String, Object> generateCalendarComps(Long pageId, String tenantKey, String locale, boolean isOpen, String md5);

    /**
     * 生成日历组件配置
     */
    String generateCalendarConfig(boolean isChinese);

    /**
	 * 资源占用视图
	 *
	 * @param pageId
	 * @param tenantKey
	 * @param locale
	 * @param isOpen
	 * @return
	 */
    Map<String, Object> generateResourceUsageComps(Long pageId, String tenantKey, String locale, boolean isOpen, String md5);

    /**
     * 生成资源占用组件配置
     */
    String generateResourceUsageConfig(boolean isChinese);

    /**
     * 思维导图
     * @param pageId
     * @param tenantKey
     * @param locale
     * @param isOpen
     * @param md5
     * @return
     */
    Map<String, Object> generateMindMapComps(Long pageId, String tenantKey, String locale, boolean isOpen, String md5);

    /**
     * 生成思维导图组件配置
     */
    String generateMindMapConfig(boolean isChinese);

    /**
	 * 看板视图
	 *
	 * @param pageId
	 * @param tenantKey
	 * @param locale
	 * @param isOpen
	 * @return
	 */
    Map<String, Object> generateKanbanComps(Long pageId, String tenantKey, String locale, boolean isOpen, String md5, SimpleEmployee opUser);

    /**
     * 生成看板视图组件配置
     */
    String generateKanbanConfig(boolean isChinese);

    /**
	 * 甘特图
	 *
	 * @param pageId
	 * @param tenantKey
	 * @param locale
	 * @param isOpen
	 * @return
	 */
    Map<String, Object> generateGanttComps(Long pageId, String tenantKey, String locale, boolean isOpen, String md5, String dateViewType, SimpleEmployee opUser);

    /**
     * 生成甘特图组件配置
     */
    String generateGanttConfig(boolean isChinese);


    /**
     * The overload without viewType takes only the data type; the other also selects defaults by
     * view type.
     */
    Map<String, Object> getDefaultConfigMap(boolean isChinese, String dataType);

    Map<String, Object> getDefaultConfigMap(boolean isChinese, String dataType, String viewType);
}
