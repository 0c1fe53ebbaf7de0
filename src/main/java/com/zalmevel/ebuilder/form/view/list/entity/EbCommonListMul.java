/*
 * Carries one list view's configuration for a form object: identity and owner, paging, default and
 * deletion flags, its saved condition, grouping, card-grid layout, batch edit and add settings,
 * fixed columns, display switches and the list's Field definitions. It has no logic; every method
 * returns or replaces one field, so values pass through unchanged between whoever fills it and
 * Jackson or Java serialization. On JSON output, null fields are left out and the Long ids become
 * strings. On input, unknown properties are skipped instead of failing. The three int instance
 * fields can never be null, so they always appear in the output, as 0 when unset.
 */
package com.zalmevel.ebuilder.form.view.list.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.client.entity.field.Field;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 描述：列表基础表(EB_COMMON_LIST)实体类
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EbCommonListMul implements Serializable {

    /**
     * 主键id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    /**
     * 租户
     */
    private String tenantKey;

    /**
     * 主对象id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;

    /**
     * 名称
     */
    private Object name;

    /**
     * 创建人
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long creator;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 条数
     */
    private Integer pageSize;

    /**
     * 是否默认列表, 是:1, 否: 0
     */
    private String isDefault;

    /**
     * 是否删除, 是:1, 否: 0
     */
    private String isDelete;

    /**
     * 是否分享
     */
    private String isSaved;

    /**
     * 该条件字段存放对应 eb_common_condition 表ID
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long conditionId;

    /**
     * 条件文字描述
     */
    private String conditionText;

    /**
     * 是否开启分组
     */
    private Integer enableGroup;

    /**
     * 主表字段或者控件
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long groupField;

    /**
     * 修改时间
     */
    private Date updateTime;

    /**
     * 删除标识 0是未删除 1是确认删除
     */
    private int deleteType;

    /**
     * 总条数
     */
    private int totalNum = 0;

    /**
     * 是否走新的列表视图，1是0否
     */
    private int processed;

    /**
     * Fixed at 1 so Java serialization does not fall back to a computed class hash. Streams
     * written earlier keep loading after compatible field additions while it stays 1; changing it
     * makes them fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * sups视图
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long supField;

    /**
     * 列表字段集合
     */
    private List<Field> ebuilderFields;

    /**
     * 该列表是否支持通过控件查询
     */
    private Integer hasOldPage;

    /**
     * 是否开启高级查询
     */
    private Integer commonSearch;

    /**
     * 颜色标识展示方式 0关闭，1默认，2 左侧导航
     */
    private Integer colorShowType;

    /**
     * 统计配置
     */
    private String statisticsPosition;

    /**
     * 是否开启子列表
     */
    private Integer openChildList;

    /**
     * 是否显示关注
     */
    private String isShowFollow;

    /**
     * 没有权限时是否展示列表
     */
    private Integer isNoPermissionList;

    /**
     * 是否置顶
     */
    private Integer setTop;

    /**
     * 置顶类型
     */
    private String setTopType;

    /**
     * 列表显示类型，默认是LIST
     */
    private String listModeType;
    /**
     * 行数
     */
    private Integer gridRow;
    /**
     * 列数
     */
    private Integer gridCol;
    /**
     * 宽度
     */
    private String gridWidthType;
    /**
     * 卡片宽度
     */
    private Integer gridWidth;
    /**
     * 卡片高度
     */
    private Integer gridHeight;
    /**
     * 数据展示列id 的列表
     */
    private String gridShowColumn;

    /**
     * 是否已读标记 1：是，0：否
     */
    private Integer readState;

    /**
     * 多选按钮是否隐藏
     */
    private Integer hideCheckbox;

    /**
     * 是否启用批量编辑
     */
    private Integer batchEdit;

    /**
     * 批量编辑可编辑字段ID集合
     */
    private String batchEditFields;

    /**
     * 是否启用批量新增
     */
    private Integer batchAdd;

    /**
     * 批量新增可新增字段ID集合
     */
    private String batchAddFields;

    /**
     * 批量编辑是否保留原值
     */
    private Integer batchEditValue;

    /**
     * 快速查询右侧默认值配置
     */
    private String conditionData;

    /**
     * 操作列是否固定
     */
    private Integer operatColumnFixation;

    /**
     * 子表列表配置信息主表id
     */
    private Integer subFormMain;

    /**
     * 列表描述
     */
    private Object describe;
    /**
     * 第三方流程产生列表标记
     */
    private Integer thirdPartyFlag;
    /**
     * 固定列
     */
    private String fixedCol;
    /**
     * 默认固定列字段个数
     */
    private Integer fixedColCount;

    public String getConditionData() {
        return conditionData;
    }

    public void setConditionData(String conditionData) {
        this.conditionData = conditionData;
    }

    /**
     * Like the other Integer fields here, null means never set and is left out of JSON output,
     * while 0 is written. Code that unboxes the value must check for null first.
     */
    public Integer getBatchEditValue() {
        return batchEditValue;
    }

    public void setBatchEditValue(Integer batchEditValue) {
        this.batchEditValue = batchEditValue;
    }

    /**
     * Because this method is static, Jackson does not treat it as a bean property, and it never
     * appears in the JSON.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public Integer getReadState() {
        return readState;
    }

    public void setReadState(Integer readState) {
        this.readState = readState;
    }

    /**
     * Repeats the field's serializer. Jackson merges the annotations from a property's field,
     * getter and setter, so id is written as a string: 1234567890123456789 becomes
     * "1234567890123456789".
     */
    @JsonSerialize(using = ToStringSerializer.class)
    public Long getId() {
        return id;
    }

    @JsonSerialize(using = ToStringSerializer.class)
    public void setId(Long id) {
        this.id = id;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    /**
     * Returns a primitive that starts at 0 rather than null, so under NON_NULL it is always
     * written. A list whose count was never set reports a total of 0, the same as an empty result.
     */
    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    /**
     * Typed as Object, so the name may be a plain string or a structured value. Jackson writes the
     * stored runtime type as is, and callers must check it before casting.
     */
    public Object getName() {
        return name;
    }

    public void setName(Object name) {
        this.name = name;
    }

    /**
     * Written as a string in JSON, through both the field and this getter annotation.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    /**
     * Returns the stored Date itself. Date is mutable, so calling setTime on the result changes
     * this entity's creation time, and the same holds for getUpdateTime.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Jackson strips only the get prefix, so this pair maps to the JSON property isDefault. The
     * same goes for isDelete, isSaved and isShowFollow, so renaming any of these methods renames
     * its property.
     */
    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * The flag is text, so comparisons must be against a string such as "1".
     * Integer.valueOf(1).equals(getIsDelete()) is false even when the stored value is "1".
     */
    public String getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public String getIsSaved() {
        return isSaved;
    }

    public void setIsSaved(String isSaved) {
        this.isSaved = isSaved;
    }

    public Long getConditionId() {
        return conditionId;
    }

    public void setConditionId(Long conditionId) {
        this.conditionId = conditionId;
    }

    public String getConditionText() {
        return conditionText;
    }

    public void setConditionText(String conditionText) {
        this.conditionText = conditionText;
    }

    public Long getGroupField() {
        return groupField;
    }

    public void setGroupField(Long groupField) {
        this.groupField = groupField;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * A primitive that starts at 0, so an entity built without setting it reads as not deleted
     * under the 0/1 convention in the field comment.
     */
    public int getDeleteType() {
        return deleteType;
    }

    public void setDeleteType(int deleteType) {
        this.deleteType = deleteType;
    }

    public Long getSupField() {
        return supField;
    }

    public void setSupField(Long supField) {
        this.supField = supField;
    }

    /**
     * Returns the stored list, not a copy, so adding or removing Field entries through it alters
     * this entity. It is null until set, and while null it is omitted from JSON.
     */
    public List<Field> getEbuilderFields() {
        return ebuilderFields;
    }

    public void setEbuilderFields(List<Field> ebuilderFields) {
        this.ebuilderFields = ebuilderFields;
    }

    /**
     * A primitive like deleteType, so an unset value is 0, the 'no' value of the field's 1/0
     * convention, and it is always serialized.
     */
    public int getProcessed() {
        return processed;
    }

    public void setProcessed(int processed) {
        this.processed = processed;
    }

    public Integer getCommonSearch() {
        return commonSearch;
    }

    public void setCommonSearch(Integer commonSearch) {
        this.commonSearch = commonSearch;
    }

    public Integer getHasOldPage() {
        return hasOldPage;
    }

    public void setHasOldPage(Integer hasOldPage) {
        this.hasOldPage = hasOldPage;
    }

    public Integer getColorShowType() {
        return colorShowType;
    }

    public void setColorShowType(Integer colorShowType) {
        this.colorShowType = colorShowType;
    }

    public String getStatisticsPosition() {
        return statisticsPosition;
    }

    public void setStatisticsPosition(String statisticsPosition) {
        this.statisticsPosition = statisticsPosition;
    }

    public Integer getOpenChildList() {
        return openChildList;
    }

    public void setOpenChildList(Integer openChildList) {
        this.openChildList = openChildList;
    }

    public String getIsShowFollow() {
        return isShowFollow;
    }

    public void setIsShowFollow(String isShowFollow) {
        this.isShowFollow = isShowFollow;
    }

    public Integer getIsNoPermissionList() {
        return isNoPermissionList;
    }

    public void setIsNoPermissionList(Integer isNoPermissionList) {
        this.isNoPermissionList = isNoPermissionList;
    }

    public String getListModeType() {
        return listModeType;
    }

    public void setListModeType(String listModeType) {
        this.listModeType = listModeType;
    }

    /**
     * Each grid setting is stored on its own with no range check, so 0 or negative rows, columns,
     * widths and heights are kept exactly as given.
     */
    public Integer getGridRow() {
        return gridRow;
    }

    public void setGridRow(Integer gridRow) {
        this.gridRow = gridRow;
    }

    public Integer getGridCol() {
        return gridCol;
    }

    public void setGridCol(Integer gridCol) {
        this.gridCol = gridCol;
    }

    public String getGridWidthType() {
        return gridWidthType;
    }

    public void setGridWidthType(String gridWidthType) {
        this.gridWidthType = gridWidthType;
    }

    public Integer getGridWidth() {
        return gridWidth;
    }

    public void setGridWidth(Integer gridWidth) {
        this.gridWidth = gridWidth;
    }

    public Integer getGridHeight() {
        return gridHeight;
    }

    public void setGridHeight(Integer gridHeight) {
        this.gridHeight = gridHeight;
    }

    public String getGridShowColumn() {
        return gridShowColumn;
    }

    public void setGridShowColumn(String gridShowColumn) {
        this.gridShowColumn = gridShowColumn;
    }

    public Integer getEnableGroup() {
        return enableGroup;
    }

    public void setEnableGroup(Integer enableGroup) {
        this.enableGroup = enableGroup;
    }

    /**
     * Named so that Jackson sees getSetTop and setSetTop as the property setTop, matching the
     * field. setSetTopType likewise maps to setTopType.
     */
    public Integer getSetTop() {
        return setTop;
    }

    public void setSetTop(Integer setTop) {
        this.setTop = setTop;
    }

    public String getSetTopType() {
        return setTopType;
    }

    public void setSetTopType(String setTopType) {
        this.setTopType = setTopType;
    }

    public Integer getHideCheckbox() {
        return hideCheckbox;
    }

    public void setHideCheckbox(Integer hideCheckbox) {
        this.hideCheckbox = hideCheckbox;
    }

    public Integer getBatchEdit() {
        return batchEdit;
    }

    public void setBatchEdit(Integer batchEdit) {
        this.batchEdit = batchEdit;
    }

    /**
     * The ID set is held as a single string and stored as given; this class neither splits nor
     * checks it. batchAddFields is handled the same way.
     */
    public String getBatchEditFields() {
        return batchEditFields;
    }

    public void setBatchEditFields(String batchEditFields) {
        this.batchEditFields = batchEditFields;
    }

    public Integer getBatchAdd() {
        return batchAdd;
    }

    public void setBatchAdd(Integer batchAdd) {
        this.batchAdd = batchAdd;
    }

    public String getBatchAddFields() {
        return batchAddFields;
    }

    public void setBatchAddFields(String batchAddFields) {
        this.batchAddFields = batchAddFields;
    }


    public Integer getOperatColumnFixation() {
        return operatColumnFixation;
    }

    public void setOperatColumnFixation(Integer operatColumnFixation) {
        this.operatColumnFixation = operatColumnFixation;
    }

    public Integer getSubFormMain() {
        return subFormMain;
    }

    public void setSubFormMain(Integer subFormMain) {
        this.subFormMain = subFormMain;
    }

    /**
     * An Object like name, so the description may be any value, and readers must check its runtime
     * type before casting.
     */
    public Object getDescribe() {
        return describe;
    }

    public void setDescribe(Object describe) {
        this.describe = describe;
    }

    public Integer getThirdPartyFlag() {
        return thirdPartyFlag;
    }

    public void setThirdPartyFlag(Integer thirdPartyFlag) {
        this.thirdPartyFlag = thirdPartyFlag;
    }

    public String getFixedCol() {
        return fixedCol;
    }

    public void setFixedCol(String fixedCol) {
        this.fixedCol = fixedCol;
    }

    /**
     * Null means no count was set and is left out of JSON, whereas 0 is written as an explicit
     * count of zero fixed columns.
     */
    public Integer getFixedColCount() {
        return fixedColCount;
    }

    public void setFixedColCount(Integer fixedColCount) {
        this.fixedColCount = fixedColCount;
    }
}
