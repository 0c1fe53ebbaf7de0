/*
 * Bundles the choices a client needs to add a list statistics item: the form name plus option
 * lists for position, form type, statistics type, field, sub-form and display format. Four of the
 * option lists hold enum constants and two hold field and sub-form entities. It is a plain bean
 * with no logic.
 */
package com.zalmevel.ebuilder.form.base.entity.list;

import com.zalmevel.ebuilder.form.common.entity.list.enums.ListStatisticsFormTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.list.enums.ListStatisticsPositionEnum;
import com.zalmevel.ebuilder.form.common.entity.list.enums.ListStatisticsShowFormatEnum;
import com.zalmevel.ebuilder.form.common.entity.list.enums.ListStatisticsTypeEnum;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class ListStatisticsOptionsForAddEntity implements Serializable {
    /**
     * 表单名称
     */
    private String formName;
    /**
     * 统计位置
     */
    private List<ListStatisticsPositionEnum> positionOptions = Collections.emptyList();
    /**
     * 表单类型
     */
    private List<ListStatisticsFormTypeEnum> formTypeOptions = Collections.emptyList();
    /**
     * 统计类型
     */
    private List<ListStatisticsTypeEnum> typeOptions = Collections.emptyList();
    /**
     * 字段
     */
    private List<ListStatisticsFieldEntity> fieldOptions = Collections.emptyList();

    /**
     * 子表
     */
    private List<ListStatisticsSubFormEntity> subFormOptions = Collections.emptyList();

    /**
     * 展示格式
     */
    private List<ListStatisticsShowFormatEnum> showFormatOptions = Collections.emptyList();

    /**
     * Each option list defaults to Collections.emptyList(), so a response built without calling a
     * setter carries empty arrays rather than nulls. These defaults are immutable, so add options
     * by setting a mutable list first; a setter given null puts null back.
     */
    public List<ListStatisticsPositionEnum> getPositionOptions() {
        return positionOptions;
    }

    public void setPositionOptions(List<ListStatisticsPositionEnum> positionOptions) {
        this.positionOptions = positionOptions;
    }

    public List<ListStatisticsFormTypeEnum> getFormTypeOptions() {
        return formTypeOptions;
    }

    public void setFormTypeOptions(List<ListStatisticsFormTypeEnum> formTypeOptions) {
        this.formTypeOptions = formTypeOptions;
    }

    public List<ListStatisticsTypeEnum> getTypeOptions() {
        return typeOptions;
    }

    public void setTypeOptions(List<ListStatisticsTypeEnum> typeOptions) {
        this.typeOptions = typeOptions;
    }

    public List<ListStatisticsFieldEntity> getFieldOptions() {
        return fieldOptions;
    }

    public void setFieldOptions(List<ListStatisticsFieldEntity> fieldOptions) {
        this.fieldOptions = fieldOptions;
    }

    /**
     * Unlike the option lists, the form name has no default and stays null until set.
     */
    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public List<ListStatisticsSubFormEntity> getSubFormOptions() {
        return subFormOptions;
    }

    public void setSubFormOptions(List<ListStatisticsSubFormEntity> subFormOptions) {
        this.subFormOptions = subFormOptions;
    }

    public List<ListStatisticsShowFormatEnum> getShowFormatOptions() {
        return showFormatOptions;
    }

    public void setShowFormatOptions(List<ListStatisticsShowFormatEnum> showFormatOptions) {
        this.showFormatOptions = showFormatOptions;
    }
}
