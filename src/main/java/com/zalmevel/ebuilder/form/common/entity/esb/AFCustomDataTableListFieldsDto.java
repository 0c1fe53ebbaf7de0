/*
 * One parameter of such a table: paramName, paramType, comments, whether it is required or an
 * array, a JSON formulaValue and a showName.
 */
package com.zalmevel.ebuilder.form.common.entity.esb;

import lombok.Data;
import com.alibaba.fastjson.JSONObject;

@Data
public class AFCustomDataTableListFieldsDto {
    private String paramName;

    private Boolean isRequired;

    private String paramType;

    private String fieldComments;

    private JSONObject formulaValue;

    private String showName;

    private Boolean isArray;

    private Long id;
}
