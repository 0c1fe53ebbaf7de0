// Stand-in for EsbSaveActionFlowDTO of the ESB (integration bus) server (not in this repository); members as the parts use them.
package com.zalmevel.esb.api.dto;

import lombok.Data;

@Data
public class EsbSaveActionFlowDTO {
}
