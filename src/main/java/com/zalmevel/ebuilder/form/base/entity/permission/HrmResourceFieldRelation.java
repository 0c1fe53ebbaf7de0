/*
 * Holds a mutable Lombok bean with the current user's id and the ids of the departments,
 * sub-companies, roles, posts, groups and organizations tied to that user, plus external-contact
 * ids and match-data identifiers.
 */
package com.zalmevel.ebuilder.form.base.entity.permission;

import lombok.Data;

import java.util.List;

/**
 * HrmResource字段相关参数
 *
 */
@Data
public class HrmResourceFieldRelation {
    /**
     * Defaults to -1 instead of null, while every list below stays null until it is set.
     */
    private Long currentUserId = -1L;//用户id
    private List<Long> currentDepartmentIds;//部门id
    private List<Long> currentSubCompanyIds;//分部id
    private List<Long> currentRoleIds;//角色id
    private List<Long> currentPostIds;//岗位id
    private List<Long> currentHrmGroupIds;//用户组id
    private List<Long> currentOrgIds;//所有虚拟组织id，对应各类组(用户组、部门、分部、角色、岗位...）
    private List<Long> currentPrivilegedAdministratorIds;//特权管理员
    /**外部联系参数*/
    private List<Long> externalContactorIds;//外部联系人id
    private List<String> allUserOrAllExternalUserMatchDataIds;//所有数据权限标识符(在对应后缀字段表)，范围是所有内部用户&所有外部联系人
    private List<String> allUserMatchDataIds;//所有数据权限标识符(在对应后缀字段表)，范围是所有内部用户
}
