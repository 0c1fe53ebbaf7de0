// Stand-in for the workflow server's constants (not in this repository); members as the parts use them.
package com.zalmevel.workflow.common.constant.pathdef.pathnode;

public enum WfpMenuType {
}
