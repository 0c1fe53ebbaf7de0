/*
 * Groups the five form fields that describe one booking: the resource selector, plus the date and
 * time fields for each end of the period. Each field can be set through the full constructor or
 * one by one with setters. An unset field stays null.
 */
package com.zalmevel.ebuilder.form.view.occupy.entity;

import com.zalmevel.ebuilder.form.client.entity.field.Field;

/**
 * 资源选择
 * 开始时间
 * 开始日期
 * 结束日期
 * 结束时间
 *
 */
public class EbCommonResourceRelationField {

    private Field resourceField;
    private Field startDateField;
    private Field startTimeField;
    private Field endDateField;
    private Field endTimeField;

    public Field getResourceField() {
        return resourceField;
    }

    public void setResourceField(Field resourceField) {
        this.resourceField = resourceField;
    }

    public Field getStartDateField() {
        return startDateField;
    }

    public void setStartDateField(Field startDateField) {
        this.startDateField = startDateField;
    }

    public Field getStartTimeField() {
        return startTimeField;
    }

    public void setStartTimeField(Field startTimeField) {
        this.startTimeField = startTimeField;
    }

    public Field getEndDateField() {
        return endDateField;
    }

    public void setEndDateField(Field endDateField) {
        this.endDateField = endDateField;
    }

    public Field getEndTimeField() {
        return endTimeField;
    }

    public void setEndTimeField(Field endTimeField) {
        this.endTimeField = endTimeField;
    }

    /**
     * Arguments follow the field order resource, start date, start time, end date, end time. This
     * differs from the order listed in the class comment, so callers should match by name.
     */
    public EbCommonResourceRelationField(Field resourceField, Field startDateField, Field startTimeField,
            Field endDateField, Field endTimeField) {
        this.resourceField = resourceField;
        this.startDateField = startDateField;
        this.startTimeField = startTimeField;
        this.endDateField = endDateField;
        this.endTimeField = endTimeField;
    }

    public EbCommonResourceRelationField() {
    }

}
