// Stand-in for FormStatus of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.base;

public enum FormStatus {
    enable("启用"), disable("停用"), delete("删除");

    private final String description;

    FormStatus(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
