package com.zalmevel.ebuilder.form.base.dao.plugin.condition;

import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditor;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * @program: ConditionEditorDao
 * @description: 条件管理表
 **/
@Mapper
public interface ConditionEditorDao {
    /**
     * These generated-style methods take the id as BigDecimal, while getById and delete take a
     * Long with a tenantKey. The two groups are not interchangeable for callers.
     */
    int deleteByPrimaryKey(BigDecimal id);

    /**
     * Plain insert of the whole record, unlike insertSelective.
     */
    int insert(ConditionEditor record);

    /**
     * Selective variant of insert, which by the name's convention writes only the fields that are
     * set.
     */
    int insertSelective(ConditionEditor record);

    /**
     * Looks up by id alone, with no tenant filter, unlike getById.
     */
    ConditionEditor selectByPrimaryKey(BigDecimal id);

    /**
     * Selective variant of updateByPrimaryKey, which by the name's convention leaves unset fields
     * unchanged.
     */
    int updateByPrimaryKeySelective(ConditionEditor record);

    /**
     * Full update of the record by primary key with no tenant filter.
     */
    int updateByPrimaryKey(ConditionEditor record);

    /**
     * 根据条件的ID获取条件实体，ID为要获取条件的条件ID
     * @param id
     * @param tenantKey
     * @return
     */
    ConditionEditor getById(@Param("id") Long id, @Param("tenantKey") String tenantKey);

    /**
     * 根据条件的ID获取条件实体，ID为要获取条件的条件ID
     * @param ids
     * @param tenantKey
     * @return
     */
    List<ConditionEditor> getByIds(@Param("ids") List<Long> ids, @Param("tenantKey") String tenantKey);
    /**
     * 根据条件的ID获取条件实体，ID为要获取条件的条件ID
     * @param objId
     * @param tenantKey
     * @return
     */
    List<Map<String, Object>> getTargetFields(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    /**
     * 获取明细字段，属性为条件编辑器关联字段
     *
     * @param formId
     * @param tenantKey
     * @return
     */
    List<Map<String, Object>> getDetailTargetFields(@Param("formId") Long formId, @Param("tenantKey") String tenantKey);

    /**
     * 根据模块和字段ID获取该字段的选项值
     * @param objId
     * @param fieldId
     * @param tenantKey
     * @return
     */
    List<Map<String, Object>> getSelectFieldOptions(@Param("objId") Long objId, @Param("fieldId") String fieldId, @Param("tenantKey")String tenantKey);

    /**
     * 添加条件
     * @param conditionEditor
     */
    void add(@Param("conditionEditor") ConditionEditor conditionEditor);

    /**
     * 更新条件
     * @param conditionEditor
     */
    void update(@Param("conditionEditor")ConditionEditor conditionEditor);

    /**
     * 删除条件
     * @param id
     * @param tenantKey
     */
    void delete(@Param("id") Long id, @Param("tenantKey")String tenantKey);

    /**
     * 更新单据提交前后条件ID
     * @param conditionId
     * @param moduleId
     * @param tenantKey
     */
    void updateConditionId(@Param("conditionId")Long conditionId, @Param("moduleId")Long moduleId, @Param("tenantKey")String tenantKey);

    /**
     * 更新单据日程条件ID
     * @param conditionId
     * @param moduleId
     * @param tenantKey
     */
    void updateCalendarConditionId(@Param("conditionId")Long conditionId, @Param("moduleId")Long moduleId, @Param("tenantKey")String tenantKey);

    /**
     * 更新单据甘特图条件ID
     * @param conditionId
     * @param moduleId
     * @param tenantKey
     * @deprecated
     */
    @Deprecated
    void updateGanttConditionId(@Param("conditionId")Long conditionId, @Param("moduleId")Long moduleId, @Param("tenantKey")String tenantKey);

    /**
     * 更新单据思维导图条件ID
     * @param conditionId
     * @param moduleId
     * @param tenantKey
     */
    void updateMindMapConditionId(@Param("conditionId")Long conditionId, @Param("moduleId")Long moduleId, @Param("tenantKey")String tenantKey);

    /**
     * 更新单据看板条件ID
     * @param conditionId
     * @param moduleId
     * @param tenantKey
     */
    void updateBoardConditionId(@Param("conditionId")Long conditionId, @Param("moduleId")Long moduleId, @Param("tenantKey")String tenantKey);


    /**
     * 更新单据仅数据普通更新条件ID
     * @param conditionId
     * @param moduleId
     * @param tenantKey
     */
    void updateDataRightConditionId(@Param("conditionId")Long conditionId, @Param("moduleId")Long moduleId, @Param("tenantKey")String tenantKey);

    /**
     * 更新US单据仅数据普通更新条件ID
     * @param conditionId
     * @param moduleId
     * @param tenantKey
     */
    void updateUsDataRightConditionId(@Param("conditionId")Long conditionId, @Param("moduleId")Long moduleId, @Param("tenantKey")String tenantKey);


    /**
     * 更新单据仅数据关联更新条件ID
     * @param conditionId
     * @param moduleId
     * @param tenantKey
     */
    void updateDataAssociateConditionId(@Param("conditionId")Long conditionId, @Param("moduleId")Long moduleId, @Param("tenantKey")String tenantKey);


    /**
     * 更新单据仅数据按钮权限更新条件ID
     * @param conditionId
     * @param moduleId
     * @param tenantKey
     */
    void updateAssociatePermissionConditionId(@Param("conditionId")Long conditionId, @Param("moduleId")Long moduleId, @Param("tenantKey")String tenantKey);


    /**
     * 更新US单据仅数据按钮权限更新条件ID
     * @param conditionId
     * @param moduleId
     * @param tenantKey
     */
    void updateUsAssociatePermissionConditionId(@Param("conditionId")Long conditionId, @Param("moduleId")Long moduleId, @Param("tenantKey")String tenantKey);

    /**
     * 更新仅数据按钮权限更新条件ID
     * @param conditionId
     * @param moduleId
     * @param tenantKey
     */
    void updateButtonPermissionConditionId(@Param("conditionId")Long conditionId, @Param("moduleId")Long moduleId, @Param("tenantKey")String tenantKey);

    /**
     * 更新仅数据按钮权限更新条件ID
     * @param conditionId
     * @param moduleId
     * @param tenantKey
     */
    void updateUsButtonPermissionConditionId(@Param("conditionId")Long conditionId, @Param("moduleId")Long moduleId, @Param("tenantKey")String tenantKey);
    /**
     * 数据源接口sql查询
     * @param sql
     * @return
     */
    List<Map<String, Object>> executeSelect(String sql);

    /**
     * 根据hrmId动态获取人员详情
     * @param hrmid
     * @return
     */
    Map<String, Object> executeHrmSql(@Param("hrmid")Long hrmid);

    /**
     * 根据部门动态获取人员
     * @param tenantKey 租户
     * @param hrmid
     * @return
     */
    List<Map<String, Object>> executeHrmDeptSql(@Param("tenantKey")String tenantKey,@Param("departmentId")String hrmid);

    /**
     * 更新统计分析配置
     * @param conditionId
     * @param moduleId
     * @param tenantKey
     */
    void updateStatisticsConditionId(@Param("conditionId")Long conditionId, @Param("moduleId")Long moduleId, @Param("tenantKey")String tenantKey);


    /**
     * 批量新增条件
     * @param list
     */
    int insertList(@Param("list") List<ConditionEditor> list);

    /**
     * 新旧对比
     * @param id
     * @param conditionFieldName
     * @param tableName
     */
    Long getOldConditionId(@Param("id") Long id,@Param("conditionFieldName")String conditionFieldName,@Param("tableName")String tableName);

    /**
     * 更新条件新数据
     * @param id
     * @param conditionFieldName
     * @param tableName
     */
    void updateNewCondition(@Param("id")Long id,@Param("conditionFieldName")String conditionFieldName,@Param("tableName")String tableName,@Param("conditionData")String conditionData);

    /**
     * 更新条件新数据
     * @param id
     * @param conditionFieldName
     * @param tableName
     * @param isShowRebuild
     */
    void updateNewConditionV2(@Param("id")Long id,@Param("conditionFieldName")String conditionFieldName,@Param("tableName")String tableName,@Param("conditionData")String conditionData, @Param("isShowRebuild")int isShowRebuild);
    /**
     * 获取最新的条件值
     * @param id
     * @param tableName
     * @return
     */
    String getNewConditionData(@Param("id") Long id,@Param("tableName") String tableName);
}
