// Stand-in for FormDataDetailDto of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.dto.data;

import lombok.Data;
import java.util.List;
import java.util.Map;

@Data
public class FormDataDetailDto {
    private Long fieldId;
    private String content;
    private Long dataIndex;
    private List<FormDataOptionDto> dataOptions;
    private Map<String,String> extendParams;
    private String operate;
    private Boolean matchByName;
    private Boolean needCopy;
    private Long subFormId;
}
