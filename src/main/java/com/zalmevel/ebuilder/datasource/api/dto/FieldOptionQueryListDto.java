/*
 * Wraps a list of field option query entries in one serializable object, so the list travels as a
 * single value; the list may be null.
 */
package com.zalmevel.ebuilder.datasource.api.dto;

import java.io.Serializable;
import java.util.List;

public class FieldOptionQueryListDto implements Serializable {

    List<FieldOptionQueryDto> fieldOptionList;

    public List<FieldOptionQueryDto> getFieldOptionList() {
        return fieldOptionList;
    }

    public void setFieldOptionList(List<FieldOptionQueryDto> fieldOptionList) {
        this.fieldOptionList = fieldOptionList;
    }
}
