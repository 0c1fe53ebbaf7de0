/*
 * Names a tip by its id and object, with data ids, field values and free-form parameters held as
 * maps.
 */
package com.zalmevel.ebuilder.form.base.request.tips;

import java.util.Map;

import lombok.Data;

@Data
public class CustomTipsRequest {

    private String dataId;
    private String formDataId;
    private Map<String, Object> formFieldData;
    private Long objId;
    private Map<String, Object> parm;
    private Long tipsId;
}
