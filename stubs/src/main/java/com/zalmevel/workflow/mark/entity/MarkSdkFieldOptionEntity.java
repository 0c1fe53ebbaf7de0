// Stand-in for MarkSdkFieldOptionEntity of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.entity;

import lombok.Data;

@Data
public class MarkSdkFieldOptionEntity {
}
