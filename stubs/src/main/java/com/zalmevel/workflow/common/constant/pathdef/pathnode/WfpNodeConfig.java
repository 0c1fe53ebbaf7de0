// Stand-in for the workflow server's data type (not in this repository); members as the parts use them.
package com.zalmevel.workflow.common.constant.pathdef.pathnode;

public class WfpNodeConfig {
}
