// Stand-in for FormDataStatus of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.data;

public enum FormDataStatus {
    submit;
}
