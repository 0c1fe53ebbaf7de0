// Stand-in for the ESB SDK's form data type (not in this repository); members as the parts use them.
package com.zalmevel.esb.common.sdk.businessForm.dto.setting;

import lombok.Data;

import java.util.List;

@Data
public class OutFormDto {
    private List<OutFormTableDto> tableList;
}
