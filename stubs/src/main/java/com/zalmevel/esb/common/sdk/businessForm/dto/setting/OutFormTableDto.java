// Stand-in for the ESB SDK's form data type (not in this repository); members as the parts use them.
package com.zalmevel.esb.common.sdk.businessForm.dto.setting;

import lombok.Data;

import java.util.Map;

@Data
public class OutFormTableDto {
    private Boolean isMain;
    private Object extBasisValue;
    private Map<String, OutFieldValue> extFieldDatas;
}
