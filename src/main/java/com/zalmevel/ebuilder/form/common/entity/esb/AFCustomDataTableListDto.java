/*
 * One table of a custom data list: its id, whether it is the main table, orderNum, its fields, a
 * JSON basisValue and a showName.
 */
package com.zalmevel.ebuilder.form.common.entity.esb;

import lombok.Data;
import com.alibaba.fastjson.JSONObject;
import java.util.List;

@Data
public class AFCustomDataTableListDto {
    private Long id;

    private Boolean isMain;

    private Integer orderNum;

    private List<AFCustomDataTableListFieldsDto> fields;

    private JSONObject basisValue;

    private String showName;
}
