// Stand-in for FormStatus of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.base;

public enum FormStatus {
    enable, disable, delete
}
