// Stand-in for BatchPDFMessage of the platform common library (common.batch) (not in this repository); members as the parts use them.
package com.zalmevel.common.batch.entity;

import lombok.Data;

@Data
public class BatchPDFMessage {
}
