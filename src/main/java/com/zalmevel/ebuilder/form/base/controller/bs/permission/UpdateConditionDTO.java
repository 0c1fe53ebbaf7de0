/*
 * Plain carrier pairing a permission id with its condition data as a string; both fields are read
 * and written only through getters and setters, with no validation or defaults.
 */
package com.zalmevel.ebuilder.form.base.controller.bs.permission;

public class UpdateConditionDTO {
    private Long permissionId;
    private String conditionData;

    public Long getPermissionId() {
        return permissionId;
    }

    public void setPermissionId(Long permissionId) {
        this.permissionId = permissionId;
    }

    public String getConditionData() {
        return conditionData;
    }

    public void setConditionData(String conditionData) {
        this.conditionData = conditionData;
    }
}
