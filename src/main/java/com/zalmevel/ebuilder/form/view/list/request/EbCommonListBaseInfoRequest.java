/*
 * Request bean holding one list's display settings: layout mode and grid size, child-list
 * expansion, grouping, set-top, batch add and edit options, and editing pop-ups. Each field is a
 * plain property read and written through its getter and setter, and setEnablePrefixColumn is the
 * only setter that alters the value it receives. Jackson annotations choose the JSON form: fields
 * marked ToStringSerializer are written as strings, those marked StringToLongSerializer go through
 * that serializer, and the rest keep their natural JSON type.
 */
package com.zalmevel.ebuilder.form.view.list.request;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.base.utils.std.StringToLongSerializer;

import io.swagger.annotations.ApiModel;

import java.io.Serializable;

/**
 * <p>
 * 列表信息表
 * </p>
 *
 */
@ApiModel
public class EbCommonListBaseInfoRequest implements Serializable {


    /**
     * 列表id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;
    /**
     * 列表名称
     */
    private String name;
    
    /**
     * 是否显示子列表
     */
    private Integer openChildList;
    /**
     * 展开层级
     */
    private Integer expandLevel;
    /**
     * 展开列表数据的最大条数限制
     *
     */
    private Integer expandNumLimit;

    /**
     * 展开列表数据的最大条数上限
     *
     */
    private Integer maxExpandNumLimit;
    /**
     * 上级字段
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long supField;

    /**
     * 列表模式 1是列表 2是表格 3是卡片
     */
    private String listModeType;
    /**
     * 栅格行号
     */
    private Integer gridRow;
    /**
     * 栅格列号
     */
    private Integer gridCol;
    /**
     * 定义是栅格宽度类型 auto:自适应 fixed:固定 例如:自适应、固定
     */
    private String gridWidthType;
    /**
     * 栅格宽度
     */
    private Integer gridWidth;
    /**
     * 栅格高度
     */
    private Integer gridHeight;
    /**
     * 是否显示跟踪模块
     */
    @JsonSerialize(using = StringToLongSerializer.class)
    private String isShowFollow;
    /**
     * 是否不需要权限
     */
    @JsonSerialize(using = StringToLongSerializer.class)
    private Integer isNoPermissionList;
    /**
     * 是否置顶
     */
    private Integer setTop;
    /**
     * 置顶方式
     */
    private String setTopType;
    /**
     * 置顶规则
     */
    private String setTopRule;

    /**
     * readState is an Integer yet goes through StringToLongSerializer, the same serializer used on
     * the String isShowFollow.
     */
    @JsonSerialize(using = StringToLongSerializer.class)
    private Integer readState;

    /**
     * Boxed Boolean, so it can be null when the client omits it, which is distinct from false.
     */
    private Boolean enableGroup;

    /**
     * Written as a JSON string like id and supField, so a large field id keeps all its digits in
     * JavaScript.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long groupField;

    /**
     * Separate from id and carries no serializer annotation, so it is written as a JSON number
     * while id is written as a string.
     */
    private Long listId;

    /**
     * Gets the same StringToLongSerializer treatment as readState and isNoPermissionList.
     */
    @JsonSerialize(using = StringToLongSerializer.class)
    private Integer hideCheckbox;

    /**
     * 是否允许批量编辑
     */
    private Integer batchEdit;

    /**
     * 批量编辑字段
     */
    private String batchEditFields;

    /**
     * 是否允许批量新增
     */
    private Integer batchAdd;

    /**
     * 批量新增字段
     */
    private String batchAddFields;

    /**
     * 批量编辑值
     * 0-原值，1-固定值，2-表达式
     */
    private Integer batchEditValue;

    /**
     * 分页数
     */
    private Integer pageSize;

    /**
     * 批量编辑后弹框出发按钮
     */
    private Integer batchEditButton;

    /**
     * 快速关联审批
     */
    private Integer associatedApproval;

    /**
     * 操作栏固定
     */
    private Integer operatColumnFixation;

    /**
     * 是否是主表
     */
    private Integer subFormMain;

    /**
     * 是否显示标题
     */
    private Integer showTitle;

    /**
     * 数据范围 0：仅列表字段内的数据
     * 1:子表所有数据
     */
    private Integer dataRangeType;

    /**
     * 高度类型 1:自适应 2:固定高度
     *
     */
    private String gridHeightType;

    /**
     * 是否开启双向关联搜索
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Integer searchRelationEnable;

    /**
     * 是否启用行首列
     *
     */
    private Integer enablePrefixColumn;
    /**
     * 默认打开编辑弹窗选项
     */

    private String defaultDisplayEditModalPermission;

    /**
     * Kept apart from the String defaultDisplayEditModalPermission above; the two are set
     * independently.
     */
    private Integer defaultDisplayEditModal;

    private Integer enableSpreadTop;

    /**
     * ToStringSerializer on an Integer, so a value of 1 is written as "1" rather than 1, while the
     * getter and setter still take numbers.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Integer manualFilter;

    private Integer fieldChooseWidthFixation;

    private Boolean enableMyModule;

    /**
     * Free-form String; no allowed values are checked in this class.
     */
    private String expandPageType;


    private Integer groupEnableCount;

    /**
     * Returns the raw Integer; the serializer choice applies only when Jackson writes the bean,
     * not to this Java value.
     */
    public Integer getReadState() {
        return readState;
    }

    public void setReadState(Integer readState) {
        this.readState = readState;
    }

    /**
     * Returns a number in Java even though the JSON output shows it quoted.
     */
    public Integer getManualFilter() {
        return manualFilter;
    }

    public void setManualFilter(Integer manualFilter) {
        this.manualFilter = manualFilter;
    }

    public Integer getAssociatedApproval() {
        return associatedApproval;
    }

    public void setAssociatedApproval(Integer associatedApproval) {
        this.associatedApproval = associatedApproval;
    }

    public Integer getBatchEditButton() {
        return batchEditButton;
    }

    public void setBatchEditButton(Integer batchEditButton) {
        this.batchEditButton = batchEditButton;
    }

    /**
     * No default or bounds are applied, so a missing page size stays null.
     */
    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Any Integer, including null or values outside 0 to 2, is stored and returned unchanged.
     */
    public Integer getBatchEditValue() {
        return batchEditValue;
    }

    public void setBatchEditValue(Integer batchEditValue) {
        this.batchEditValue = batchEditValue;
    }

    /**
     * Returns the Integer as set, without the serializer's conversion.
     */
    public Integer getIsNoPermissionList() {
        return isNoPermissionList;
    }

    public void setIsNoPermissionList(Integer isNoPermissionList) {
        this.isNoPermissionList = isNoPermissionList;
    }

    /**
     * Kept as a String, unlike the Integer-typed settings around it.
     */
    public String getIsShowFollow() {
        return isShowFollow;
    }

    public void setIsShowFollow(String isShowFollow) {
        this.isShowFollow = isShowFollow;
    }

    /**
     * Written to JSON as a string, e.g. 1234567890123456789 stays exact on the client.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * openChildList and expandLevel are plain Integers; no range, such as a minimum level, is
     * enforced.
     */
    public Integer getOpenChildList() {
        return openChildList;
    }

    public void setOpenChildList(Integer openChildList) {
        this.openChildList = openChildList;
    }

    public Integer getExpandLevel() {
        return expandLevel;
    }

    public void setExpandLevel(Integer expandLevel) {
        this.expandLevel = expandLevel;
    }

    public Integer getExpandNumLimit() {
        return expandNumLimit;
    }

    public void setExpandNumLimit(Integer expandNumLimit) {
        this.expandNumLimit = expandNumLimit;
    }

    /**
     * supField is written as a JSON string through ToStringSerializer.
     */
    public Long getSupField() {
        return supField;
    }

    public void setSupField(Long supField) {
        this.supField = supField;
    }

    /**
     * Kept as text, so the mode codes arrive as "1", "2" or "3" rather than numbers.
     */
    public String getListModeType() {
        return listModeType;
    }

    public void setListModeType(String listModeType) {
        this.listModeType = listModeType;
    }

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

    /**
     * Values such as auto or fixed are stored as given, with no case or spelling check.
     */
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

    /**
     * setTop, setTopType and setTopRule are only stored here; this bean does not touch the cached
     * set-top entries kept by EbCommonDataSetTopCacheRepository.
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

    public String getSetTopRule() {
        return setTopRule;
    }

    public void setSetTopRule(String setTopRule) {
        this.setTopRule = setTopRule;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public Boolean getEnableGroup() {
        return enableGroup;
    }

    public void setEnableGroup(Boolean enableGroup) {
        this.enableGroup = enableGroup;
    }

    public Long getGroupField() {
        return groupField;
    }

    public void setGroupField(Long groupField) {
        this.groupField = groupField;
    }

    public Integer getHideCheckbox() {
        return hideCheckbox;
    }

    public void setHideCheckbox(Integer hideCheckbox) {
        this.hideCheckbox = hideCheckbox;
    }

    /**
     * batchEdit and batchEditFields are independent values, and batchEditFields is a plain String
     * with no parsing here.
     */
    public Integer getBatchEdit() {
        return batchEdit;
    }

    public void setBatchEdit(Integer batchEdit) {
        this.batchEdit = batchEdit;
    }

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

    /**
     * subFormMain is stored as sent; no link to dataRangeType is enforced.
     */
    public Integer getSubFormMain() {
        return subFormMain;
    }

    public void setSubFormMain(Integer subFormMain) {
        this.subFormMain = subFormMain;
    }

    public Integer getShowTitle() {
        return showTitle;
    }

    public void setShowTitle(Integer showTitle) {
        this.showTitle = showTitle;
    }

    /**
     * Per the field comment the values are 0 or 1, but other values pass through unchanged.
     */
    public Integer getDataRangeType() {
        return dataRangeType;
    }

    public void setDataRangeType(Integer dataRangeType) {
        this.dataRangeType = dataRangeType;
    }

    public String getGridHeightType() {
        return gridHeightType;
    }

    public void setGridHeightType(String gridHeightType) {
        this.gridHeightType = gridHeightType;
    }

    /**
     * Returned as an Integer, but its ToStringSerializer writes it to JSON as a quoted number.
     */
    public Integer getSearchRelationEnable() {
        return searchRelationEnable;
    }

    public void setSearchRelationEnable(Integer searchRelationEnable) {
        this.searchRelationEnable = searchRelationEnable;
    }

    public Integer getEnablePrefixColumn() {
        return enablePrefixColumn;
    }

    /**
     * A null argument, e.g. an explicit JSON null, is stored as 0, so after this setter runs the
     * getter never returns null; if the setter is never called, as when the property is absent,
     * the field stays null.
     */
    public void setEnablePrefixColumn(Integer enablePrefixColumn) {
        if (enablePrefixColumn == null) {
            this.enablePrefixColumn = 0;
        } else {
            this.enablePrefixColumn = enablePrefixColumn;
        }
    }

    public String getDefaultDisplayEditModalPermission() {
        return defaultDisplayEditModalPermission;
    }

    public void setDefaultDisplayEditModalPermission(String defaultDisplayEditModalPermission) {
        this.defaultDisplayEditModalPermission = defaultDisplayEditModalPermission;
    }

    public Integer getDefaultDisplayEditModal() {
        return defaultDisplayEditModal;
    }

    public void setDefaultDisplayEditModal(Integer defaultDisplayEditModal) {
        this.defaultDisplayEditModal = defaultDisplayEditModal;
    }

    public Integer getEnableSpreadTop() {
        return enableSpreadTop;
    }

    public void setEnableSpreadTop(Integer enableSpreadTop) {
        this.enableSpreadTop = enableSpreadTop;
    }

    public Integer getFieldChooseWidthFixation() {
        return fieldChooseWidthFixation;
    }

    public void setFieldChooseWidthFixation(Integer fieldChooseWidthFixation) {
        this.fieldChooseWidthFixation = fieldChooseWidthFixation;
    }

    /**
     * One of two Boolean settings here, along with enableGroup; the others are Integer, Long or
     * String.
     */
    public Boolean getEnableMyModule() {
        return enableMyModule;
    }

    public void setEnableMyModule(Boolean enableMyModule) {
        this.enableMyModule = enableMyModule;
    }

    /**
     * Held apart from expandNumLimit as its own value; no check is made that expandNumLimit stays
     * within it.
     */
    public Integer getMaxExpandNumLimit() {
        return maxExpandNumLimit;
    }

    public void setMaxExpandNumLimit(Integer maxExpandNumLimit) {
        this.maxExpandNumLimit = maxExpandNumLimit;
    }

    public String getExpandPageType() {
        return expandPageType;
    }

    public void setExpandPageType(String expandPageType) {
        this.expandPageType = expandPageType;
    }

    /**
     * groupEnableCount has no annotation and is written as a JSON number, unlike groupField, which
     * is written as a string.
     */
    public Integer getGroupEnableCount() {
        return groupEnableCount;
    }

    public void setGroupEnableCount(Integer groupEnableCount) {
        this.groupEnableCount = groupEnableCount;
    }
}
