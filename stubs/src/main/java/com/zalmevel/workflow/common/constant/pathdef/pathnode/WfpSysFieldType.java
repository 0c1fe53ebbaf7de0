// Stand-in for WfpSysFieldType of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.common.constant.pathdef.pathnode;

public enum WfpSysFieldType {
    }
