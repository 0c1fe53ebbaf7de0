/*
 * Holds one set of list settings as a mutable JSON data object that only stores and returns
 * values. Every field is private and has a plain getter and setter that pass the value through
 * unchanged, with no validation, copying or defaults, so a field that is never set reads back as
 * null. Jackson builds its output from the getters. The @JsonSerialize annotations on some fields
 * replace the writer for that one property, using either Jackson's ToStringSerializer or the
 * project's StringToLongSerializer. @ApiModel only exposes the class to Swagger's model
 * documentation and changes nothing at runtime.
 */
package com.zalmevel.ebuilder.form.view.list.request;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.base.utils.std.StringToLongSerializer;

import io.swagger.annotations.ApiModel;

/**
 * There is no explicit constructor, so the implicit no-argument one lets Jackson create an
 * instance and fill it through the setters.
 */
@ApiModel
public class EbCommonListBaseInfoRequestMul {
    /**
     * ToStringSerializer writes the value through toString(), so an id of 1234567890123456789 goes
     * out as the JSON string "1234567890123456789". As a JSON number it would exceed 2^53 and lose
     * its last digits in clients that parse numbers as doubles. The annotation affects only
     * writing, and reading still goes through setId.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;
    /**
     * Typed as Object, so any JSON value can be bound here: a string arrives as a String, a JSON
     * object as a Map and an array as a List, and it is written back in the same shape. Callers
     * must check the runtime type before casting.
     */
    private Object name;
    private Integer openChildList;
    private Integer expandLevel;
    private Integer expandNumLimit;
    /**
     * Rendered as a string in the same way as id. A null supField is written as JSON null, because
     * Jackson does not pass null values to the field's serializer.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long supField;
    private String listModeType;
    private Integer gridRow;
    private Integer gridCol;
    private String gridWidthType;
    private Integer gridWidth;
    private Integer gridHeight;
    /**
     * Written by the project's StringToLongSerializer instead of Jackson's default String
     * handling. The same serializer is also declared on the Integer fields isNoPermissionList,
     * readState and hideCheckbox, so any change to it affects both String and Integer values.
     */
    @JsonSerialize(using = StringToLongSerializer.class)
    private String isShowFollow;
    @JsonSerialize(using = StringToLongSerializer.class)
    private Integer isNoPermissionList;
    private Integer setTop;
    private String setTopType;
    private String setTopRule;
    @JsonSerialize(using = StringToLongSerializer.class)
    private Integer readState;
    private Boolean enableGroup;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long groupField;
    private Long listId;
    @JsonSerialize(using = StringToLongSerializer.class)
    private Integer hideCheckbox;
    private Integer batchEdit;
    private String batchEditFields;
    private Integer batchAdd;
    private String batchAddFields;
    private Integer batchEditValue;
    private Integer pageSize;
    private Integer batchEditButton;
    private Integer associatedApproval;
    private Integer operatColumnFixation;
    private Integer subFormMain;
    /**
     * The Boolean fields enableGroup, physical and enableMyModule are boxed, so each has three
     * states: true, false, and null when absent from the input.
     */
    private Boolean physical;
    private Integer showTitle;
    private Long objId;
    private Integer dataRangeType;
    private Integer thirdPartyFlag;
    private Boolean enableMyModule;
    private String gridHeightType;
    /**
     * A value of 1 is written as the string "1" rather than the number 1, so clients comparing it
     * with a number must allow for the type; manualFilter is annotated the same way.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Integer searchRelationEnable;
    private Integer enablePrefixColumn;
    private String defaultDisplayEditModalPermission;
    private Integer defaultDisplayEditModal;
    private Integer enableSpreadTop;
    @JsonSerialize(using = ToStringSerializer.class)
    private Integer manualFilter;
    private String multiTables;
    private Integer fieldChooseWidthFixation;
    private Integer maxExpandNumLimit;
    private String expandPageType;
    private Integer groupEnableCount;


    /**
     * Returns the boxed value as stored. Unboxing a null result into an int throws
     * NullPointerException, and the same holds for every Integer getter in this class.
     */
    public Integer getReadState() {
        return readState;
    }

    public void setReadState(Integer readState) {
        this.readState = readState;
    }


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

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public Integer getBatchEditValue() {
        return batchEditValue;
    }

    public void setBatchEditValue(Integer batchEditValue) {
        this.batchEditValue = batchEditValue;
    }

    /**
     * Jackson strips the get prefix, so the JSON property is isNoPermissionList, which matches the
     * field; getIsShowFollow maps to isShowFollow the same way.
     */
    public Integer getIsNoPermissionList() {
        return isNoPermissionList;
    }

    public void setIsNoPermissionList(Integer isNoPermissionList) {
        this.isNoPermissionList = isNoPermissionList;
    }

    public String getIsShowFollow() {
        return isShowFollow;
    }

    public void setIsShowFollow(String isShowFollow) {
        this.isShowFollow = isShowFollow;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Object getName() {
        return name;
    }

    public void setName(Object name) {
        this.name = name;
    }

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

    public Long getSupField() {
        return supField;
    }

    public void setSupField(Long supField) {
        this.supField = supField;
    }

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
     * Named getSetTop and setSetTop because the field itself is called setTop. Jackson derives the
     * property name setTop from both, so the JSON key stays setTop.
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

    /**
     * Uses the get prefix because JavaBeans recognizes the is prefix only for primitive boolean,
     * not for the boxed Boolean returned here.
     */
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

    public Integer getSubFormMain() {
        return subFormMain;
    }

    public void setSubFormMain(Integer subFormMain) {
        this.subFormMain = subFormMain;
    }

    public Boolean getPhysical() {
        return physical;
    }

    public void setPhysical(Boolean physical) {
        this.physical = physical;
    }

    public Integer getShowTitle() {
        return showTitle;
    }

    public void setShowTitle(Integer showTitle) {
        this.showTitle = showTitle;
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public Integer getDataRangeType() {
        return dataRangeType;
    }

    public void setDataRangeType(Integer dataRangeType) {
        this.dataRangeType = dataRangeType;
    }

    public Integer getThirdPartyFlag() {
        return thirdPartyFlag;
    }

    public void setThirdPartyFlag(Integer thirdPartyFlag) {
        this.thirdPartyFlag = thirdPartyFlag;
    }

    public Boolean getEnableMyModule() {
        return enableMyModule;
    }

    public void setEnableMyModule(Boolean enableMyModule) {
        this.enableMyModule = enableMyModule;
    }

    public String getGridHeightType() {
        return gridHeightType;
    }

    public void setGridHeightType(String gridHeightType) {
        this.gridHeightType = gridHeightType;
    }

    /**
     * Returns the Integer unchanged; the string form exists only in Jackson's output.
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

    public void setEnablePrefixColumn(Integer enablePrefixColumn) {
        this.enablePrefixColumn = enablePrefixColumn;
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

    public String getMultiTables() {
        return multiTables;
    }

    public void setMultiTables(String multiTables) {
        this.multiTables = multiTables;
    }

    /**
     * This class enforces no relation to expandNumLimit, so a value below expandNumLimit is stored
     * as given.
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

    public Integer getGroupEnableCount() {
        return groupEnableCount;
    }

    /**
     * Like every setter here, stores the argument as it is, including null or a negative number,
     * and this class never checks it against enableGroup or groupField.
     */
    public void setGroupEnableCount(Integer groupEnableCount) {
        this.groupEnableCount = groupEnableCount;
    }
}
