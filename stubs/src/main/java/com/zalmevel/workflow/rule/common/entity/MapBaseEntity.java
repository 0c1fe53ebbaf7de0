// Stand-in for the workflow server's data type (not in this repository); members as the parts use them.
package com.zalmevel.workflow.rule.common.entity;

public class MapBaseEntity {
}
