// Stand-in for FormDataDtoParam of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.dto.data;

import lombok.Data;
import com.zalmevel.common.form.dto.enums.DataUpdatePolicy;
import java.util.List;
import java.util.Map;

@Data
public class FormDataDtoParam {
    private List<FormDataDto> formDataDtos;
    private Long formId;
    private String module;
    private Boolean getOptionNewName = false;
    private DataUpdatePolicy matchMore;
    private DataUpdatePolicy noMatch;
    private Boolean execIgnoreParam = false;
    private Boolean execMonitor = false;
    private Boolean execRelate = false;
    private Map<Long,SubFormMatchDto> subFormMatchFields;
    private Boolean optionNoFindIgnore = false;
}
