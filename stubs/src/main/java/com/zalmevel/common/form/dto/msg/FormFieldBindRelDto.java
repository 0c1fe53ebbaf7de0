// Stand-in for FormFieldBindRelDto of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.dto.msg;

import lombok.Data;
import com.alibaba.fastjson.JSONObject;

@Data
public class FormFieldBindRelDto {
    private String module;
    private Long fieldId;
    private JSONObject fieldConfig;
    private Long formId;
}
