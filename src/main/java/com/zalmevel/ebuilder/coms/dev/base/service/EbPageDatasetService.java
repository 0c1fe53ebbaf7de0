package com.zalmevel.ebuilder.coms.dev.base.service;

import java.util.List;
import java.util.Map;

/**
 * 数据集(EbPageDataset)Service
 */
public interface EbPageDatasetService {
    /**
     * 获得数据集数据
     * @param pageId 发布id
     * @param datasetId 数据集id
     */
    List<Map<String, Object>> getData(Long pageId, Long datasetId);

    /**
     * This form takes only the map, so no page size or search filter applies.
     */
    List<Map<String, Object>> getData(Map<String, Object> datasetInfo);

    /**
     * pageSize is a primitive int, so a missing value becomes 0 and is not treated as "no limit"
     * by this interface.
     */
    List<Map<String, Object>> getData(Map<String, Object> datasetInfo, int pageSize, Map<String, Object> searchParams);

    /**
     * The same as the overload above, with an added order string.
     */
    List<Map<String, Object>> getData(Map<String, Object> datasetInfo, int pageSize, Map<String, Object> searchParams, String orderInfo);

    /**
     * 根据发布数据集id获得数据集字段
     * @param pageId 设计器id
     * @param datasetId 数据集id
     * @return 返回列表结构
     */
    List<Map<String, Object>> getFields(Long pageId, Long datasetId);

    /**
     * 根据给出的消息配置数据源id获得数据
     * @param datasetId 数据集id
     * @param sqlKey 替换成数据集的值使用，预发布id
     */
    List<Map<String, Object>> getSqlData(Long datasetId, String sqlKey);

    /**
     * Every argument is a raw string; dbType picks the source and configId picks the browser
     * configuration.
     */
    Map<String, Object> getBrowserData(String dbType, String search, String configId);
}
