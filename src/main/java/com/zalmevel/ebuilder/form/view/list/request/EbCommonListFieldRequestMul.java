/*
 * Has the same shape as EbCommonListFieldRequest, but the list is an EbCommonListMul, and it adds
 * merged-column data, a display flag and a third-party flag. Unlike that class it has no @ApiModel
 * and does not implement Serializable. Values pass through the accessors unchanged, so unset
 * references read back as null and the primitive booleans as false.
 */
package com.zalmevel.ebuilder.form.view.list.request;

import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.view.list.entity.EbCommonListMul;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Map;

public class EbCommonListFieldRequestMul {

    /**
     * 表单字段数组
     */
    @ApiModelProperty(value = "表单字段数组")
    private List<ListField> listFields;

    /**
     * 移动端表单字段数组
     */
    @ApiModelProperty(value = "移动端表单字段数组")
    private List<ListField> mobileListFields;

    /**
     * 表格
     */
    @ApiModelProperty(value = "表格")
    private EbCommonListMul ebCommonlist;

    private boolean isVirtualForm;

    private String gridFieldsSet;

    private String objName;

    /**
     * mergeColumnInfo and mergeColumnInfoList are separate fields, and nothing in this class keeps
     * them in step, so setting one never updates the other.
     */
    private String mergeColumnInfo;

    private List<Map<String, Object>> mergeColumnInfoList;

    /**
     * Boxed, so it can be null, and nothing here ties its value to whether mergeColumnInfoList is
     * empty or null.
     */
    private Integer hasMerge;

    /**
     * The getter is isDisplayColumn, so the JSON property is displayColumn without a prefix,
     * whereas getIsVirtualForm keeps isVirtualForm as its property name.
     */
    private boolean displayColumn;

    private Integer thirdPartyFlag;

    public List<ListField> getListFields() {
        return listFields;
    }

    public void setListFields(List<ListField> listFields) {
        this.listFields = listFields;
    }

    /**
     * The accessors are named after list while the field is ebCommonlist, so Jackson reads and
     * writes this value under the JSON key list, and the field name never appears in the JSON.
     */
    public EbCommonListMul getList() {
        return ebCommonlist;
    }

    public void setList(EbCommonListMul list) {
        this.ebCommonlist = list;
    }

    public List<ListField> getMobileListFields() {
        return mobileListFields;
    }

    public void setMobileListFields(List<ListField> mobileListFields) {
        this.mobileListFields = mobileListFields;
    }

    /**
     * Fills only listFields and ebCommonlist, leaving every other field at its default.
     */
    public EbCommonListFieldRequestMul(List<ListField> listFields, EbCommonListMul list){
        this.listFields = listFields;
        this.ebCommonlist = list;
    }

    public EbCommonListFieldRequestMul() {}

    public boolean getIsVirtualForm() {
        return isVirtualForm;
    }

    public void setIsVirtualForm(boolean virtualForm) {
        isVirtualForm = virtualForm;
    }

    public String getGridFieldsSet() {
        return gridFieldsSet;
    }

    public void setGridFieldsSet(String gridFieldsSet) {
        this.gridFieldsSet = gridFieldsSet;
    }


    public String getObjName() {
        return objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }

    public String getMergeColumnInfo() {
        return mergeColumnInfo;
    }

    public void setMergeColumnInfo(String mergeColumnInfo) {
        this.mergeColumnInfo = mergeColumnInfo;
    }

    public List<Map<String, Object>> getMergeColumnInfoList() {
        return mergeColumnInfoList;
    }

    public void setMergeColumnInfoList(List<Map<String, Object>> mergeColumnInfoList) {
        this.mergeColumnInfoList = mergeColumnInfoList;
    }

    public Integer getHasMerge() {
        return hasMerge;
    }

    public void setHasMerge(Integer hasMerge) {
        this.hasMerge = hasMerge;
    }

    public boolean isDisplayColumn() {
        return displayColumn;
    }

    public void setDisplayColumn(boolean displayColumn) {
        this.displayColumn = displayColumn;
    }

    public Integer getThirdPartyFlag() {
        return thirdPartyFlag;
    }

    public void setThirdPartyFlag(Integer thirdPartyFlag) {
        this.thirdPartyFlag = thirdPartyFlag;
    }
}
