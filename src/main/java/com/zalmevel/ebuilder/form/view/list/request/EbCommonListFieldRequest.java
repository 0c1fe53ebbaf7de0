/*
 * Carries a list definition together with its desktop and mobile form fields as a mutable
 * Serializable bean. The two-argument constructor fills only listFields and list, leaving
 * mobileListFields, gridFieldsSet and objName null and isVirtualForm false. The no-argument
 * constructor lets Jackson build an instance and fill it through the setters.
 */
package com.zalmevel.ebuilder.form.view.list.request;

import com.zalmevel.ebuilder.form.common.entity.list.ListField;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

@ApiModel
public class EbCommonListFieldRequest implements Serializable {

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
    private com.zalmevel.ebuilder.form.common.entity.list.List list;

    /**
     * Primitive boolean, so it is false when the input omits it. Because the accessors are
     * getIsVirtualForm and setIsVirtualForm, the JSON property name keeps the is prefix:
     * isVirtualForm.
     */
    private boolean isVirtualForm;

    private String gridFieldsSet;

    private String objName;

    public List<ListField> getListFields() {
        return listFields;
    }

    public void setListFields(List<ListField> listFields) {
        this.listFields = listFields;
    }

    /**
     * The type is fully qualified because this project class is also named List and would clash
     * with the imported java.util.List.
     */
    public com.zalmevel.ebuilder.form.common.entity.list.List getList() {
        return list;
    }

    public void setList(com.zalmevel.ebuilder.form.common.entity.list.List list) {
        this.list = list;
    }

    public List<ListField> getMobileListFields() {
        return mobileListFields;
    }

    public void setMobileListFields(List<ListField> mobileListFields) {
        this.mobileListFields = mobileListFields;
    }

    public EbCommonListFieldRequest(List<ListField> listFields, com.zalmevel.ebuilder.form.common.entity.list.List list){
        this.listFields = listFields;
        this.list = list;
    }

    public EbCommonListFieldRequest() {}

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
}
