package com.zalmevel.ebuilder.form.client.service.data;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.form.data.FormDataMultiLangSet;
import com.zalmevel.common.form.dto.data.FormDataMultiLangSetDto;
import com.zalmevel.common.hrm.entity.BrowserData;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.list.SimpleItem;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.entity.EbGetOccupyResourceReq;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.SearchFilterEntity;
import com.zalmevel.ebuilder.form.entity.view.occupy.EbuilderData;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

/**
 * 表单数据远程服务
 */

public interface EbuilderDataRemoteService {

    /**
     * 根据ids查询自定义选择框已选择项数据集
     *
     * @param sFormId   自定义表单ID
     * @param ebuilderIds  表单数据ID列表
     * @param user 当前用户
     * @param formParam 表单参数
     * @return 自定义项实体列表
     */
    List<SimpleItem> getListByIds(Long sFormId, List<Long> ebuilderIds, SimpleEmployee user, JSONObject formParam);

    /**
     * 根据名称查询自定义选择框已选择项数据集
     *
     * @param sFormId   自定义表单ID
     * @param ebuilderNames  表单数据名称列表
     * @param user 当前用户
     * @param formParam 表单参数
     * @return 自定义项实体列表
     */
    List<SimpleItem> getListByNames(Long sFormId, List<String> ebuilderNames, SimpleEmployee user, JSONObject formParam);

    /**
     * 根据ID获取自定义表单
     * @param objId 表单ID
     * @param user 当前用户
     * @return 自定义表单实体
     */
    Obj getObjById(Long objId, SimpleEmployee user);

    /**
     * 根据表单ID获取虚拟表单
     * @param objId 表单id
     * @param user 当前登录人
     * @return 虚拟表单
     */
    Virtualform getVirtualformByObjId(Long objId, SimpleEmployee user);

    /**
     * 查询自定义字段
     * @param objIds 自定义表单ID
     * @param fieldIds 过滤的自定义字段
     * @param user 当前登录人
     * @return 字段列表
     */
    List<Field> getFieldsByObjIds(List<Long> objIds, List<Long> fieldIds, SimpleEmployee user);

    /**
     * 获取sql中的from语句
     * @param objId 自定义表单ID
     * @param tenantKey 租户
     * @param employeeId 当前用户ID
     * @param tableName 表名
     * @return sql语句中from语句
     */
    String getSqlFrom(Long objId, String tenantKey, Long employeeId, String tableName);

    /**
     * 获取虚拟表单sql语句中from语句
     * @param tenantKey 租户
     * @param employeeId 当前用户ID
     * @param virtualform 虚拟表单
     * @param forFilter 过滤条件
     * @return sql语句中from语句
     */
    String getVirtualFormSqlFrom(String tenantKey, Long employeeId, Virtualform virtualform, String forFilter);

    /**
     * 获取字段选项
     * @param objId 表单ID
     * @param page 分页参数
     * @param searchValue 搜索值
     * @param fieldId 字段ID
     * @param tenantKey 租户
     * @param employeeId 当前用户ID
     * @return 选项集合
     */
    List<BrowserData> getRemoteOptions(Long objId, Page<Map<String, Object>> page, String searchValue, Long fieldId, String tenantKey, Long employeeId);

    /**
     * 分页查询字段值
     * @param resourceField 自定义选择框字段
     * @param objId 自定义表单ID
     * @param showFieldIds 显示字段ID
     * @param searchParamData 搜索条件
     * @param user 当前用户信息
     * @param mainComboSelectFields 主表联动字段
     * @param isPhysical 是否物理表
     * @param otherParams 其他查询参数
     * @param page 分页参数
     * @param searchFilterEntity 搜索参数
     * @return 分页结果
     */
    Page<EbuilderData> getEbuilderValues(Field resourceField, Long objId, List<String> showFieldIds, Map<String, Object> searchParamData, SimpleEmployee user, List<ListField> mainComboSelectFields, boolean isPhysical, Map<String, Object> otherParams, Page<EbuilderData> page, SearchFilterEntity searchFilterEntity);

    /**
     * Unpaged variant of the paged searchParamData query: it takes the same filters without a Page
     * argument and returns a plain list.
     */
    List<EbuilderData> getEbuilderValues(Field resourceField, Long objId, List<String> showFieldIds, Map<String, Object> searchParamData, SimpleEmployee user, List<ListField> mainComboSelectFields, boolean isPhysical, Map<String, Object> otherParams, SearchFilterEntity searchFilterEntity);

    /**
     * 查询字段值
     * @param resourceField 自定义选择框字段
     * @param objId 自定义表单ID
     * @param showFieldIds 显示字段ID
     * @param searchName 查询名称
     * @param user 当前用户信息
     * @param mainComboSelectFields 主表联动字段
     * @param isPhysical 是否物理表
     * @param otherParams 其他查询参数
     * @return 表单数据集合
     */
    @Deprecated
    List<EbuilderData> getEbuilderValues(Field resourceField, Long objId, List<String> showFieldIds, String searchName, SimpleEmployee user, List<ListField> mainComboSelectFields, boolean isPhysical, Map<String, Object> otherParams);

    /**
     * 分页查询字段值
     * @param resourceField 自定义选择框字段
     * @param objId 自定义表单ID
     * @param showFieldIds 显示字段ID
     * @param searchName 查询名称
     * @param user 当前用户信息
     * @param mainComboSelectFields 主表联动字段
     * @param isPhysical 是否物理表
     * @param otherParams 其他查询参数
     * @param page 分页参数
     * @return 分页结果
     */
    Page<EbuilderData> getEbuilderValues(Field resourceField, Long objId, List<String> showFieldIds, String searchName, SimpleEmployee user, List<ListField> mainComboSelectFields, boolean isPhysical, Map<String, Object> otherParams, Page<EbuilderData> page);

    /**
     * 查询字段值
     * @param resourceField 自定义选择框字段
     * @param objId 自定义表单ID
     * @param showFieldIds 显示字段ID
     * @param searchName 查询名称
     * @param user 当前用户信息
     * @param mainComboSelectFields 主表联动字段
     * @param isPhysical 是否物理表
     * @return 表单数据集合
     */
    @Deprecated
    List<EbuilderData> getEbuilderValues(Field resourceField, Long objId, List<String> showFieldIds, String searchName, SimpleEmployee user, List<ListField> mainComboSelectFields, boolean isPhysical);

    /**
     * 根据ID查询数据
     * @param backFields 返回字段
     * @param ebid 表单标识
     * @param dataIds 数据ID列表
     * @return 表单数据集合
     */
    List<Map<String, Object>> getDatasByIds(List<String> backFields, String ebid, List<Long> dataIds);

    /**
     * 根据数据ID查询物理表信息
     * @param dataId 自定义表单数据Id
     * @return 物理表信息
     */
    Map<String,String> getPhysicalTableInfoByDataId(Long dataId);

    /**
     * 校验是否存在
     * @param tenantKey 租户
     * @param filterId 过滤ID
     * @param name 名称
     * @return 是否存在
     */
    Boolean checkObExists(String tenantKey, Long filterId, String name);

    /**
     * 根据ID查询自定义项
     *
     * @param id 自定义项ID
     * @param user  当前登录人
     * @return {@link Field}自定义项
     */
    Field getFieldById(Long id, SimpleEmployee user);

    /**
     * 查询字段值
     * @param resourceField 自定义选择框字段
     * @param objId 自定义表单ID
     * @param showFieldIds 显示字段ID
     * @param searchParamData 搜索条件
     * @param user 当前用户信息
     * @param mainComboSelectFields 主表联动字段
     * @param isPhysical 是否物理表
     * @param otherParams 其他查询参数
     * @param page 分页参数
     * @param searchFilterEntity 搜索参数
     * @param req 占用资源请求
     * @return 表单查询结果集
     */
    List<EbuilderData> getEbuilderValues(Field resourceField, Long objId, List<String> showFieldIds, Map<String, Object> searchParamData, SimpleEmployee user, List<ListField> mainComboSelectFields, boolean isPhysical, Map<String, Object> otherParams, Page<EbuilderData> page, SearchFilterEntity searchFilterEntity, EbGetOccupyResourceReq req);

    /**
     *  根据多语言id显示多语言字符串
     * @param appId 应用ID
     * @param labelIds 多语言ID列表
     * @param user 当前用户
     * @return java.util.List<com.zalmevel.ebuilder.form.client.entity.list.SimpleItem>
     */
    List<SimpleItem> convertMultiLanguageItems(Long appId, List<Long> labelIds,SimpleEmployee user);

    /**
     * Saves multilingual settings for form data in bulk; the result is typed as a list of
     * FormDataMultiLangSet, and the single-dto overload below returns one FormDataMultiLangSetDto.
     */
    List<FormDataMultiLangSet> saveFormDataMultiLangSet(List<FormDataMultiLangSet> formDataMultiLangSets, SimpleEmployee employee);

    /**
     * 保存表单数据多语言设置
     * @param formDataMultiLangSetDto dto
     * @param user 登录用户
     * @return 多语言实体类
     */
    FormDataMultiLangSetDto saveFormDataMultiLangSet(FormDataMultiLangSetDto formDataMultiLangSetDto, SimpleEmployee user);
}
