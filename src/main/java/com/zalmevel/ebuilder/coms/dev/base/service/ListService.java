package com.zalmevel.ebuilder.coms.dev.base.service;

import com.zalmevel.ebuilder.coms.dev.base.dto.ListParamsDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.form.entity.view.list.ViewPersonalFilterDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

/**
 * 列表组件(List)Service
 */
public interface ListService {
    /**
     * 获得列表页组件列表
     * @param userId 用户id
     * @param pageId 列表页id
     * @param isFilter 是否使用上层自定义条件过滤 1:是 0:否
     * @param numInfo 分页信息[当前页]
     * @param pageSize 每页的大小
     * @param orderInfo 排序信息
     * @return 获得的数据和分页信息
     */
    Map<String, Object> getData(Long userId, String pageId, int numInfo, int pageSize, String isFilter, String orderInfo);

    /**
     * 获得列表页组件列表
     * @param userId 用户id
     * @param tableKey 列表页id
     * @param isFilter 是否使用上层自定义条件过滤 1:是 0:否
     * @param numInfo 分页信息[当前页]
     * @param orderInfo 排序信息
     * @param search 搜索条件
     * @param count 仅仅过滤 0:分页 1:过滤所有信息
     * @return 获得的数据和分页信息
     */
    Map<String, Object> getData(Long userId, String mainId, String isFilter, int numInfo, int diffType, String tableKey, String orderInfo, String search, String chartSearch,
                              String selectIds, String definedSearch, boolean count, String totalType, String flowReport, String param_leaderId);

    /**
     * Each overload adds one trailing parameter to the one before it, so positional arguments must
     * stay in this order.
     */
    Map<String, Object> getData(Long userId, String mainId, String isFilter, int numInfo, int diffType, String tableKey, String orderInfo, String search, String chartSearch,
                              String selectIds, String definedSearch, boolean count, String totalType, String flowReport, String param_leaderId, String searchId);

    /**
     * The same as the form above, with projectId appended at the end.
     */
    Map<String, Object> getData(Long userId, String mainId, String isFilter, int numInfo, int diffType, String tableKey, String orderInfo, String search, String chartSearch,
                              String selectIds, String definedSearch, boolean count, String totalType, String flowReport, String param_leaderId, String searchId, String projectId);

    /**
     * isTopId is a boxed Boolean, so null can be passed and is a separate state from false.
     */
    Map<String, Object> getData(Long userId, String mainId, String isFilter, int numInfo, int diffType, String tableKey, String orderInfo, String search, String chartSearch,
                                String selectIds, String definedSearch, boolean count, String totalType, String flowReport, String param_leaderId, String searchId, String projectId, Boolean isTopId);

    /**
     * freeMenu is also a boxed Boolean, so null is a possible value distinct from true and false.
     */
    Map<String, Object> getData(Long userId, String mainId, String isFilter, int numInfo, int diffType, String tableKey, String orderInfo, String search, String chartSearch,
                              String selectIds, String definedSearch, boolean count, String totalType, String flowReport, String param_leaderId, String searchId, String projectId, Boolean isTopId, Boolean freeMenu);
    /**
     * 获得列表页组件搜索后数据,搜索框搜索、统计图穿透跳转后调用
     * @param datasetInfo 数据集信息
     * @param isFilter 是否使用上层自定义条件过滤 1:是 0:否
     * @param selectIds 选中的条件
     * @param numInfo 分页信息[当前页]
     * @param pageSize 每页的大小
     * @param singleSearch 组件查询信息
     * @param orderInfo 排序字段信息
     * @return 获得的数据和分页信息
     */
    Map<String, Object> getData(Map<String, Object> datasetInfo, int numInfo, int pageSize, String isFilter, String selectIds, String singleSearch,
                              String orderInfo);

    /**
     * Search criteria come here as a map, not as separate strings; conditionFormat travels with
     * conditionFormatSql.
     */
    Map<String, Object> getData(Long userId, String mainId, Map<String, Object> searchParams, int numInfo, int diffType, String tableKey, String definedSearch, String singleSearch,
                              String orderInfo, boolean conditionFormat, String totalType, ConditionTreeDto conditionTreeDto,
                              String optionKey, String extraDatasetId, String conditionFormatSql);

    /**
     * Adds a nullable isTopId to the map-based search form.
     */
    Map<String, Object> getData(Long userId, String mainId, Map<String, Object> searchParams, int numInfo, int diffType, String tableKey, String definedSearch, String singleSearch,
                                String orderInfo, boolean conditionFormat, String totalType, ConditionTreeDto conditionTreeDto,
                                String optionKey, String extraDatasetId, String conditionFormatSql,Boolean isTopId);

    /**
     * This form bundles the list query parameters into one ListParamsDto instead of long
     * positional lists.
     */
    Map<String, Object> getData(ListParamsDto dto);

    /**
     * searchParams and searchParamObj are both strings here, while the overloads above take
     * searchParams as a map.
     */
    Map<String, Object> getData(Map<String, Object> datasetInfo, int numInfo, int pageSize, String searchParams, String orderInfo, String searchParamObj, String tableKey, boolean fromRecordGrid, String searchId, ConditionTreeDto conditionTreeDto, String projectId);

    /**
     * The same as the form above, with conditionFormatSql appended.
     */
    Map<String, Object> getData(Map<String, Object> datasetInfo, int numInfo, int pageSize, String searchParams, String orderInfo, String searchParamObj, String tableKey, boolean fromRecordGrid, String searchId, ConditionTreeDto conditionTreeDto, String projectId, String conditionFormatSql);

    /**
     * 获得列表页待办信息
     * @param userId 用户id
     * @param datasetId 数据集id
     * @param numInfo 分页信息
     * @param pageSize 每页的大小
     * @return 获得的数据和分页信息
     */
    Map<String, Object> getApprovalData(Long userId, String datasetId, int numInfo, int pageSize);

    /**
     * The map-based search form of getApprovalData; it takes mainId instead of datasetId.
     */
    Map<String, Object> getApprovalData(Long userId, String mainId, Map<String, Object> searchParams, int numInfo, int pageSize);
    /**
     * 获得记录表格详情信息接口
     * @param userId 用户id
     * @param datasetId 数据集id
     * @param numInfo 分页信息
     * @param pageSize 每页的大小
     * @param tableKey 关联明细表id
     * @param orderInfo 排序字段
     * @param search 查询条件
     * @return 获得的数据和分页信息
     */
    Map<String, Object> getDetailList(Long userId, String datasetId, int numInfo, int pageSize, String tableKey, String orderInfo, String search, String searchId, String isChildTab, String isFilter);

    /**
     * Adds projectId as the last argument of getDetailList.
     */
    Map<String, Object> getDetailList(Long userId, String datasetId, int numInfo, int pageSize, String tableKey, String orderInfo, String search, String searchId, String isChildTab, String isFilter, String projectId);

    /**
     * 获得列表页tab栏个数
     * @param datasetIds 数据集id
     * @return 每一块的个数
     */
    Map<String, Object> getCount(String datasetIds);

    /**
     * Returns a List of Integer, where getCount returns a Map, so callers must handle the two
     * shapes differently.
     */
    List<Integer> batchCount(String datasetId);
    /**
     * Returns a boxed Integer, so callers that unbox it should allow for null.
     */
    Integer getListCount(Long userId, String datasetId, String bottomTab);

    /**
     * 获取指定列表的个人筛选项配置
     */
    ViewPersonalFilterDto getPersonalFilter(Long appId, String mainId, SimpleEmployee employee);

    /**
     * 保存指定列表的个人筛选项配置
     */
    ViewPersonalFilterDto savePersonalFilter(ViewPersonalFilterDto personalFilter, SimpleEmployee employee);

}
