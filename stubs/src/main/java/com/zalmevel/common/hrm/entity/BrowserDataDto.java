/*
 * Stand-in for the HRM server (employee/department/position directory): BrowserDataDto, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.entity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A browser entry of an HRM type (employee, department, group...) with its avatar.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BrowserDataDto extends BrowserData {

    private static final long serialVersionUID = 1L;

    private String type;
    private HrmAvatarInfos avatar;
}
