// Stand-in for DataSearchCountResultDto of the BPM engine server (not in this repository); members as the parts use them.
package com.zalmevel.bpm.engine.api.dto.datastatistic;

import lombok.Data;

@Data
public class DataSearchCountResultDto {
}
