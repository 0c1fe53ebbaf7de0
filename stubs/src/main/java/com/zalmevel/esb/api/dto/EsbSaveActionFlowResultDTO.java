// Stand-in for EsbSaveActionFlowResultDTO of the ESB (integration bus) server (not in this repository); members as the parts use them.
package com.zalmevel.esb.api.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** The id of a saved action flow. */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EsbSaveActionFlowResultDTO {
    private Long id;
}
