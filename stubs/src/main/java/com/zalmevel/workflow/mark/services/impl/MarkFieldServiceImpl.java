// Stand-in for MarkFieldServiceImpl of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.services.impl;

import lombok.Data;

@Data
public class MarkFieldServiceImpl {
}
